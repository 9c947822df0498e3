/*
 * Declares an empty class with no fields or methods.
 */
package com.zalletia.saas.saasutil;

public class LoadGroupImageUtil {
}
