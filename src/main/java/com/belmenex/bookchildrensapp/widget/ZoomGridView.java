/*
 * GridView that rescales every child on each draw pass, using focusScale for the selected item
 * while the grid holds focus and unfocusScale for the rest. It then draws an optional selector
 * drawable around the enlarged item, after the children so the box sits on top. Both scales
 * default to 1.0, which leaves items at normal size.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 焦点项放大并绘制高亮框的GridView：焦点项按focusScale缩放，其余项按unfocusScale缩放
 */
public class ZoomGridView extends GridView {

    public float focusScale = 1.0f;

    public float unfocusScale = 1.0f;

    private Drawable mySelector = null;

    public ZoomGridView(Context context) {
        super(context);
    }

    public ZoomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置焦点项的高亮框
     */
    public void setMySelector(int resId) {
        // invalidate forces a redraw so the new box appears without waiting for a focus change.
        mySelector = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only a focused grid has a focused item; without focus every item uses unfocusScale.
        View focused = hasFocus() ? getSelectedView() : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float scale = child == focused ? focusScale : unfocusScale;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        super.dispatchDraw(canvas);
        if (focused != null && mySelector != null) {
            // The box follows the scaled item, which grows around its centre.
            int dw = (int) (focused.getWidth() * (focusScale - 1) / 2);
            int dh = (int) (focused.getHeight() * (focusScale - 1) / 2);
            mySelector.setBounds(focused.getLeft() - dw, focused.getTop() - dh,
                    focused.getRight() + dw, focused.getBottom() + dh);
            mySelector.draw(canvas);
        }
    }
}
