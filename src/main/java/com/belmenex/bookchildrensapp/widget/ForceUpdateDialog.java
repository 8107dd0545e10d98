/*
 * Dialog styled with ForceUpdateDialogTheme, plus a Builder that only holds the title, message,
 * button texts, click listeners, icon and content gravity as public fields. PositiveClickAdapter
 * and NegativeClickAdapter read the listeners from the Builder when a button is clicked.
 */
package com.belmenex.bookchildrensapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belmenex.bookchildrensapp.R;

public final class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Context context) {
        super(context, R.style.ForceUpdateDialogTheme);
    }

    /**
     * The Builder only holds values. Nothing here creates or shows the dialog from them, and
     * iconResId and contentGravity default to 0.
     */
    public static final class Builder {

        public Context context = null;

        /**
         * 提示信息的标题
         */
        public String title = null;

        /**
         * 提示的消息
         */
        public String message = null;

        /**
         * 肯定按钮显示的文字
         */
        public String positiveButtonText = null;

        /**
         * 否定按钮显示的文字
         */
        public String negativeButtonText = null;

        /**
         * 肯定按钮的监听事件
         */
        public DialogInterface.OnClickListener positiveListener = null;

        /**
         * 否定按钮的监听事件
         */
        public DialogInterface.OnClickListener negativeListener = null;

        /**
         * 图标的ID值
         */
        public int iconResId = 0;

        /**
         * 消息提示内容的位置
         */
        public int contentGravity = 0;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
