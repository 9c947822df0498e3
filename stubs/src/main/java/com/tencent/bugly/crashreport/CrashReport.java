// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (cloud crash reporting): records the start, sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static Context context;

    public static void initCrashReport(Context appContext) {
        context = appContext;
    }
}
