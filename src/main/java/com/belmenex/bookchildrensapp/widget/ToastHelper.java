/*
 * Shows a guide image in one shared, centred, long-duration Toast with a custom layout.
 * getInstance builds the single instance under a class lock, and showGuide changes only the image
 * before showing the same Toast again.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belmenex.bookchildrensapp.R;

public final class ToastHelper {

    private static ToastHelper instance = null;

    public Toast toast = null;

    private Context context = null;

    private ImageView guideImage = null;

    /**
     * 布局的视图
     */
    private View guideView = null;

    private ToastHelper(Context ctx) {
        //使用ApplicationContext加载布局
        context = ctx.getApplicationContext();
        guideView = LayoutInflater.from(context).inflate(R.layout.guide_toast_layout, null);
        guideImage = (ImageView) guideView.findViewById(R.id.guide_image);

        // The toast is built with the application context. Later getInstance calls ignore their
        // argument.
        toast = new Toast(context);
        toast.setView(guideView);
        //居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still create only one instance.
     */
    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper(context);
                }
            }
        }
        return instance;
    }

    public final void showGuide(int iconId) {
        // Each call reuses the one Toast and its view and changes only the image, so the toast
        // always shows the icon from the latest call.
        if (toast != null) {
            guideImage.setImageResource(iconId);
            toast.show();
        }
    }
}
