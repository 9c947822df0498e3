/*
 * Reads version data from the package manager. Every public method goes through getPackageInfo,
 * which turns a package that is not installed into null. Each method then picks versionName,
 * lastUpdateTime or simply whether the package is present.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装应用的版本信息
 */
public class EnvironmentUtil {

    /**
     * 本应用的版本名
     */
    public static String getVersion(Context context) {
        return getVersion(context, context.getPackageName());
    }

    /**
     * 指定包的版本名，未安装时为 null
     */
    public static String getVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * 本应用这个版本的安装（更新）时间，毫秒
     */
    public static Long getVersionTime(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Returns a boxed Long so that a missing package can yield null; lastUpdateTime is in
        // epoch milliseconds.
        return info == null ? null : info.lastUpdateTime;
    }

    /**
     * 指定包是否已安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags of 0 request only the basic PackageInfo, which already carries the version
            // name and the update time.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
