// Stand-in for Umeng's MobclickAgent (the served analytics SDK cannot run here): the four calls
// the app makes, reporting nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
