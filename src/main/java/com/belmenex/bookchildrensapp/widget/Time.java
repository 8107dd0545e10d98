/*
 * Clock view that shows the current time as 24-hour HH:mm. A broadcast receiver refreshes it on
 * each minute tick and on time, timezone and configuration changes. A content observer refreshes
 * it when the date-format or 12/24 settings change. release unregisters both and runs
 * automatically when the view detaches.
 */
package com.belmenex.bookchildrensapp.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;

import java.util.Calendar;
import java.util.Date;

public class Time extends LinearLayout {

    private final String tag = getClass().getSimpleName();

    /**
     * Set during field initialisation, after the superclass constructor has run, so it is the
     * context passed to the constructor.
     */
    private Context context = getContext();
    private TextView timeView = null;

    private BroadcastReceiver timeReceiver = null;
    /**
     * The observer's Handler is created on the constructing thread, so onChange runs there.
     */
    private ContentObserver settingsObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean selfChange) {
            updateTime();
        }
    };

    public Time(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time, this);
        timeView = (TextView) findViewById(R.id.time_time);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        timeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                updateTime();
            }
        };
        // Registered on the constructor's context, which is the same object that release
        // unregisters from.
        context.registerReceiver(timeReceiver, filter);
        Uri timeDateFormatUri = Settings.System.getUriFor(Settings.System.DATE_FORMAT);
        Uri timeFormatUri = Settings.System.getUriFor(Settings.System.TIME_12_24);
        this.context.getContentResolver().registerContentObserver(timeDateFormatUri, true, settingsObserver);
        this.context.getContentResolver().registerContentObserver(timeFormatUri, true, settingsObserver);
        updateTime();

    }

    final void updateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Always uses 24-hour format with zero padding, for example 9:05 shows as "09:05",
        // whatever the 12/24 setting; the observer only triggers a refresh.
        timeView.setText(String.format("%02d:%02d",hour,minute));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * The null checks make a second call, for example an explicit release followed by detach, skip
     * unregistering. Afterwards timeView and context are null, so updateTime must not run again.
     */
    public final void release() {

        if (null != timeReceiver) {
            context.unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }

        if (null != settingsObserver) {
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }

        timeView = null;
        context = null;

        System.gc();
    }
}
