/*
 * Dialog shown over PermissionActivity to explain a refused permission. The settings button
 * dismisses it and calls activity.openSettings. The cancel button and the Back key both go through
 * Dialog cancel, which reaches cancelListener if one is set. moveFocus records which button should
 * take focus, and show applies that choice after the window appears.
 */
package com.common.commontool.permisssion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.common.commontool.R;

/**
 * 权限说明对话框: "设置"打开本应用的权限设置, "取消"按拒绝处理(cancelListener)
 */
public final class PermissionDialog extends Dialog {

    /**
     * 显示时获得焦点的按钮
     */
    public enum FocusTarget {
        /**
         * The only target; a null focusTarget leaves the window's default focus untouched.
         */
        FOCUS_SETTING
    }

    /**
     * 对话框取消(取消按钮或返回键)回调
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * 取消回调, 可在 show() 之后设置
     */
    public CancelListener cancelListener = null;
    private PermissionActivity activity = null;
    private Button settingButton = null;
    private Button cancelButton = null;
    private FocusTarget focusTarget = null;

    public PermissionDialog(PermissionActivity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_dialog);
        settingButton = (Button) findViewById(R.id.permission_setting_button);
        cancelButton = (Button) findViewById(R.id.permission_cancel_button);

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss rather than cancel, so the cancel listener does not report a denial
                // while the settings screen opens.
                dismiss();
                PermissionDialog.this.activity.openSettings();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The field is read at the moment of cancelling, so whichever listener is set then
                // is called; with none set, cancelling just closes the dialog.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * 设置显示时获得焦点的按钮, 在 show() 之前调用<br>
     *
     * @param target
     *        FocusTarget
     */
    public final void moveFocus(FocusTarget target) {
        // The target is only stored here, and show reads it, so a call after show takes effect at
        // the next show.
        focusTarget = target;
    }

    @Override
    public void show() {
        super.show();
        if (focusTarget == FocusTarget.FOCUS_SETTING) {
            // Posted: it runs once the window is laid out and has given its default focus.
            settingButton.post(new Runnable() {
                @Override
                public void run() {
                    settingButton.requestFocus();
                }
            });
        }
    }
}
