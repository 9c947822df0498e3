// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (cloud crash reporting): sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context appContext) {
    }
}
