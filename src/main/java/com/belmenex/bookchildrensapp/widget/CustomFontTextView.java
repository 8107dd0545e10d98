/*
 * TextView that applies the application-wide typeface from ProApplication in every constructor, so
 * views inflated from XML and views created in code share the same font.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.ProApplication;

public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context) {
        super(context);
        applyFont();
    }
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }
    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }
    private void applyFont() {
        // Reads customFont at construction, so ProApplication must be initialised first, and a
        // later change to the font does not affect existing views.
        this.setTypeface(ProApplication.getInstance().customFont);
    }
}
