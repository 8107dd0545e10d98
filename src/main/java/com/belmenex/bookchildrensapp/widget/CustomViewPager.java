/*
 * ViewPager whose page-change scroll lasts a fixed 300 ms with linear motion, and whose swiping
 * can be turned off through scrollEnabled or setScroll.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.belmenex.bookchildrensapp.f.FixedDurationScroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
    public boolean  scrollEnabled= true;
    private Context context = null;

    public CustomViewPager(Context context) {
        super(context);
        // Stored before initScroller, because the replacement scroller is built from this context.
        this.context=context;
        initScroller();
    }


    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initScroller();
    }

    private void initScroller() {
        try {
            // Replaces ViewPager's private mScroller by reflection. If the field cannot be
            // accessed, the stack trace is printed and the default scroller stays.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(context, new LinearInterpolator());
            f.set(this, scroller);
            // Sets the duration on the installed scroller, so page changes animate for 300 ms.
            scroller.duration = 300;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, both touch methods return false, so the pager neither intercepts nor
        // consumes touches and drags never move pages.
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }


    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }
}
