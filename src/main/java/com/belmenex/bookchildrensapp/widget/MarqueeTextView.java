/*
 * TextView that passes only focus gains to TextView. Losing view focus or window focus is never
 * forwarded, so focus-dependent behaviour such as a marquee is not stopped when focus leaves.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A focus loss is dropped here, so TextView never runs its focus-lost handling.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // The same rule holds for window focus: only a gain reaches TextView.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
