/*
 * Thin wrappers over android.util.Log: the one-argument forms log under the shared tag, and the
 * others log under the caller's tag.
 */
package com.zalletia.saas.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

    /**
     * The shared tag lets d(String) and e(String) messages be filtered together.
     */
    private static final String TAG = "SaaS";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
