/*
 * Process-wide handler for uncaught exceptions. init records the previous default handler and
 * installs this singleton in its place. Each crash is then logged, written as a stack trace to a
 * timestamped file under files/crash, and passed on to the previous handler. init must run first,
 * because saveCrashInfo needs mContext.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局未捕获异常处理：把异常写入日志文件后交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 设为程序默认的未捕获异常处理器
     */
    public void init(Context context) {
        mContext = context;
        // The previous handler is captured before being replaced, so it still runs after each
        // crash has been saved.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        saveCrashInfo(ex);
        // If no handler existed before init, the exception ends here once it has been logged and
        // saved.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 异常信息保存在 files/crash 目录，每次崩溃一个文件
     */
    private void saveCrashInfo(Throwable ex) {
        // Any failure while saving, including a null mContext, is only logged, so the crash still
        // reaches the previous handler.
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // Names have one-second resolution, so two crashes within the same second share a file
            // name, and FileWriter overwrites the earlier file.
            String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log";
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, name)));
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Log.e(TAG, "save crash info failed", e);
        }
    }
}
