/*
 * GridView that changes how it reports touch mode on KitKat and newer platform versions.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isInTouchMode() {
        // On API 19 and above it reports touch mode whenever the grid lacks focus. A focused grid
        // defers to the system value, and older versions are unchanged.
        return Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT ? !hasFocus()|| super.isInTouchMode() : super.isInTouchMode();
    }
}
