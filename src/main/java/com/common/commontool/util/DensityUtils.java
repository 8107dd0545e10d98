/*
 * Converts dp to pixels using the current display density.
 */
package com.common.commontool.util;

import android.content.Context;

/**
 * 屏幕密度换算工具<br>
 */
public final class DensityUtils {

    /**
     * dp 换算成像素<br>
     *
     * @param context
     *        Context
     * @param dp
     *        dp 值
     * @return 像素值(四舍五入)
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * density + 0.5f);
    }
}
