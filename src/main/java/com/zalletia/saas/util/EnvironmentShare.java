/*
 * Builds app folder paths under the external storage root, fixed when the class loads, and creates
 * the temp folder with any missing parents on demand.
 */
package com.zalletia.saas.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnvironmentShare {

    /**
     * Formatted once when the class loads, so it keeps that day's date for the life of the
     * process.
     */
    static String path = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    public static final String ICHAT = EnvironmentShare.getSdCardAbsolutePath() + File.separator + "com.zalletia.saas";

    public static final String FILE = ICHAT + File.separator + "file";
    // 临时文件夹
    public static final String TEMP_URL = ICHAT + "/temp";

    public static String getSdCardAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static File getFileTemp() {
        File filePath = new File(EnvironmentShare.TEMP_URL);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        return filePath;
    }


}
