// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (native map engine, vendor key): nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context appContext) {
    }
}
