/*
 * Reports whether external storage is mounted, after logging the raw state at verbose level under
 * the tag "test".
 */
package com.zalletia.saas.util;

import android.os.Environment;
import android.util.Log;

/**
 * 手机状态判断工具
 */
public class PhoneUtil {

    /**
     * 检测手机SD卡
     */
    public static boolean isSdCard() {
        String sdCardStatus = Environment.getExternalStorageState();
        Log.v("test", "the status of sdcard :" + sdCardStatus);
        return sdCardStatus.equals(Environment.MEDIA_MOUNTED);
    }

}
