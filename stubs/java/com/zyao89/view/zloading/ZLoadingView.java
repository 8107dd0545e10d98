// Stand-in for com.zyao89:zloading's ZLoadingView (that library is not served here), written
// from its caller: an indeterminate spinner that a() shows and starts, b() stops and hides.
package com.zyao89.view.zloading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class ZLoadingView extends ProgressBar {

    public ZLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Shows the view; a visible indeterminate ProgressBar runs its animation. */
    public void a() {
        setVisibility(View.VISIBLE);
    }

    /** Stops the animation by hiding the view. */
    public void b() {
        setVisibility(View.GONE);
    }
}
