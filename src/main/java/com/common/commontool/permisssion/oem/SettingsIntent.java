/*
 * Opens a screen where the user can change this app's permissions. It picks a
 * manufacturer-specific PermissionIntentBuilder by the upper-cased Build.MANUFACTURER. If there is
 * no builder, or starting its intent throws, it falls back to the standard application details
 * screen.
 */
package com.common.commontool.permisssion.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * 按手机厂商打开本应用的权限设置界面, 没有厂商界面时打开系统的应用详情
 */
public final class SettingsIntent {

    /**
     * 获取厂商名(大写)<br>
     *
     * @return Build.MANUFACTURER 的大写形式
     */
    public static String getManufacturer() {
        // Locale.US keeps the upper-casing independent of the device language, such as the Turkish
        // dotted capital I, so the name comparisons below match.
        return Build.MANUFACTURER.toUpperCase(Locale.US);
    }

    /**
     * 打开权限设置界面: 厂商界面打不开时退回系统的应用详情<br>
     *
     * @param context
     *        Context
     */
    public static void open(Context context) {
        PermissionIntentBuilder builder = null;
        String manufacturer = getManufacturer();
        if ("OPPO".equals(manufacturer)) {
            builder = new ColorOsPermissionIntent(context);
        } else if ("VIVO".equals(manufacturer)) {
            builder = new IqooPermissionIntent(context);
        } else if ("MEIZU".equals(manufacturer)) {
            builder = new MeizuPermissionIntent(context);
        }
        if (builder != null) {
            try {
                context.startActivity(builder.buildIntent());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
