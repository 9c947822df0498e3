/*
 * Opens a URL with an ACTION_VIEW intent, so the system picks a browser or whichever activity
 * declares the URL's scheme.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 启动其它应用
 */
public class IntentUtil {

    /**
     * 打开 url：网页交给浏览器，应用自己的 scheme 交给声明它的界面
     */
    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
