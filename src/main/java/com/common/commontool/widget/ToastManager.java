/*
 * Keeps one shared Toast with a custom layout, so each new message replaces the text of the same
 * toast instead of stacking new ones. getInstance builds it lazily, once, under a class lock, and
 * showText and showResource set the message and show it again.
 */
package com.common.commontool.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.commontool.R;

/**
 * 吐司管理容器，只弹出一个吐司窗口，用来显示最新的吐司显示信息
 *
 */
public class ToastManager {
    /**
     * 吐司信息弹出框实例
     */
    private static ToastManager instance = null;
    /**
     * 吐司显示控件对象
     */
    private Toast toast = null;
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 吐司显示的控件
     */
    private TextView messageView = null;
    /**
     * 视图
     */
    private View toastView = null;

    /**
     * 私有化构造函数
     *
     * @param context 上下文
     */
    private ToastManager(Context context) {
        // 保存应用上下文
        this.context = context.getApplicationContext();
        // Only the application context is kept, and the context passed on later getInstance calls
        // is ignored.
        toastView = LayoutInflater.from(this.context).inflate(R.layout.custom_toast_layout, null);
        messageView = (TextView) toastView.findViewById(R.id.toast_textView);
        toast = new Toast(this.context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    /**
     * 获取唯一实例对象
     *
     * @param context 上下文
     * @return 唯一实例对象
     */
    public static ToastManager getInstance(Context context) {
        // The first call creates the instance inside the lock; later calls return the same object.
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 显示弹框
     *
     * @param message 要显示的信息
     */
    public final void showText(String message) {
        if (toast != null) {
            messageView.setText(message);
            toast.show();
        }
    }

    /**
     * 根据资源id显示弹框信息
     *
     * @param id 资源id
     */
    public final void showResource(int id) {
        if (toast != null) {
            // setText(int) looks up the string resource.
            messageView.setText(id);
            toast.show();
        }
    }

    /**
     * 取消吐司显示
     */
    public final void cancel() {
        if (toast != null) {
            // Hides the toast currently showing.
            toast.cancel();
        }
    }
}
