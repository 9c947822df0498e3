/*
 * Opens the system package installer on an apk file by sending a VIEW intent for its file Uri with
 * the apk MIME type.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装下载好的 apk
 */
public class AutoInstall {

    /**
     * 打开系统安装界面安装 filePath 处的 apk
     */
    public static void install(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // The new-task flag lets this start an activity from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
