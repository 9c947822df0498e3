/*
 * Empty interface declaring no methods, so implementing it requires nothing.
 */
package com.zalletia.saas.view;

public interface OnGesture {
}
