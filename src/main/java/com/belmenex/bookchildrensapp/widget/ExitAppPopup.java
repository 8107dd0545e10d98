/*
 * Shows a full-screen popup with a QR code image and two buttons: one closes the popup, and the
 * other finishes the given activity and ends the process. The constructor takes an Activity
 * because the exit path casts the stored context back to Activity. anchorView is only stored for
 * callers, and nothing here shows the popup.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.belmenex.bookchildrensapp.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ExitAppPopup extends PopupWindow implements View.OnClickListener {

    private Context context = null;

    /**
     * 退出应用界面的布局
     */
    private View contentView = null;

    /**
     * 声明的父控件
     */
    public View anchorView = null;

    /**
     * 查看按钮，点击后关闭弹窗
     */
    private ImageButton lookButton = null;

    /**
     * 退出按钮
     */
    private ImageButton exitButton = null;

    /**
     * 二维码图片
     */
    private SimpleDraweeView qrCodeImage = null;

    public ExitAppPopup(Activity context, View anchor) {
        this.context = context;
        this.anchorView = anchor;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_exit_application_layout, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        // The background drawable goes together with setOutsideTouchable. On older Android
        // versions a PopupWindow needs a non-null background to be dismissed by an outside touch
        // or the back key.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.BuyPopupAnimation);
        update();

        qrCodeImage = (SimpleDraweeView) contentView.findViewById(R.id.app_er_code_imageview);
        lookButton = (ImageButton) contentView.findViewById(R.id.look_img_btn);
        exitButton = (ImageButton) contentView.findViewById(R.id.exit_img_btn);

        // The QR image comes from a bundled resource, so showing it needs no network.
        qrCodeImage.setImageResource(R.mipmap.er_code_image);

        lookButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.look_img_btn:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.exit_img_btn:
                //确认退出的时候，调用系统的方法，退出应用程序
                ((Activity) context).finish();
                // finish() runs first, then System.exit(0) ends the whole process, so any other
                // activities of the app end with it.
                System.exit(0);
                break;
        }
    }
}
