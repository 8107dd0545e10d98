/*
 * Returns the display width in pixels from DisplayMetrics, which follows the current orientation,
 * so in landscape it is the longer side.
 */
package com.common.commontool.util;

import android.content.Context;

/**
 * 屏幕尺寸工具<br>
 */
public final class ScreenUtils {

    /**
     * 获取屏幕宽度<br>
     *
     * @param context
     *        Context
     * @return 屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
