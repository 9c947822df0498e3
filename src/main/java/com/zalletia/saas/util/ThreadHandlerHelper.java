/*
 * Delivers a message with the given what to the listener on the main thread, after a round trip
 * through a short-lived background thread. The callback therefore runs later and never inside the
 * caller's current call, even when the caller is on the main thread.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 由一个新线程发出消息，回调在主线程的 Handler 上执行，所以回调里可以直接操作界面；
 * 调用方当前的处理结束后回调才会执行
 */
public class ThreadHandlerHelper {

    public interface ThreadHandlerListener {
        void handlerMessageCallback(Message androidmsg);
    }

    /**
     * @param context 调用方
     * @param what    交给回调的消息号
     */
    public static void ThreadHandler(Context context, final int what, final ThreadHandlerListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                listener.handlerMessageCallback(msg);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // sendEmptyMessage sets only what; arg1, arg2 and obj keep their defaults.
                handler.sendEmptyMessage(what);
            }
        }).start();
    }
}
