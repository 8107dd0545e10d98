/*
 * Static helpers that read this app's own package name, versionCode and versionName. The two
 * version lookups catch NameNotFoundException, print it, and return -1 or null in place of
 * throwing.
 */
package com.common.commontool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用信息工具<br>
 */
public final class AppInfoUtils {

    /**
     * 获取当前应用包名<br>
     *
     * @param context
     *        Context
     * @return 包名
     */
    public static String getPackageName(Context context) {
        // The same value the version lookups below pass as their package key.
        return context.getPackageName();
    }

    /**
     * 获取当前应用版本号<br>
     *
     * @param context
     *        Context
     * @return versionCode, 取不到时为 -1
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            // Flags 0 asks for only the basic PackageInfo, which already holds versionCode and
            // versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前应用版本名<br>
     *
     * @param context
     *        Context
     * @return versionName, 取不到时为 null
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
