// Stand-in for Tencent push's com.tencent.android.tpush.logging.Logger: writes to the Android log.
package com.tencent.android.tpush.logging;

import android.util.Log;

public class Logger {
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
