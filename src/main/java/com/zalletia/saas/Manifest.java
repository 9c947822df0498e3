/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.zalletia.saas;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalletia.saas.permission.JPUSH_MESSAGE";
    }
}
