// Stand-in for fresco-helper's DensityUtil (that library is not served here), written from the
// app's callers: the display size in pixels.
package com.facebook.fresco.helper.utils;

import android.content.Context;

public class DensityUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
