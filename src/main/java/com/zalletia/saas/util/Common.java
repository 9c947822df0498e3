/*
 * Resolves a named cache folder, preferring external storage and falling back to internal app
 * storage.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Common {
    public static final String SDCARD_DATA = ".yidongyun.data";

    /**
     * @param context
     * @param folder  cache folder
     * @return If sdcard exist,return sdcard folder ,esle return  application cache folder.
     */
    public static File getCacheDir(Context context, String folder) {
        File cachePath;
        // On mounted external storage the path is <root>/.yidongyun.data/yidongyun/<folder>. mkdir
        // makes one level at a time, so each parent is created first, and a failed mkdir is not
        // reported.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = new File(Environment.getExternalStorageDirectory(), SDCARD_DATA);
            if (!cachePath.exists()) {
                cachePath.mkdir();
            }

            File innerPath = new File(cachePath, "yidongyun");
            if (!innerPath.exists()) {
                innerPath.mkdir();
            }
            cachePath = new File(innerPath, folder);
            if (!cachePath.exists()) {
                cachePath.mkdir();
            }
        } else {
            // Otherwise getDir, with mode 0 (private), returns an app-private folder and creates
            // it if absent.
            cachePath = context.getDir(folder, 0);
        }
        return cachePath;
    }
}
