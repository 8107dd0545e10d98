/*
 * GridView that measures itself at full content height, for use inside a scrolling parent, and
 * swallows move events.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ScrollGridView extends GridView {

    public ScrollGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because the top two bits of a MeasureSpec hold the mode.
        // AT_MOST with this very large bound lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Move events return true without being dispatched, so the grid never scrolls itself.
            // Down and up events still pass, so taps keep working.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
