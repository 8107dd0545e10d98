package com.belmenex.bookchildrensapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts as Android starts it: the application from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStartTest {

    @Test
    public void launcherActivityShowsLoadingText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ProApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(WelcomeActivity.class, launcher);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        String text = ((TextView) splash.findViewById(R.id.start_loading_textview)).getText().toString();
        assertTrue(text, text.startsWith(app.getString(R.string.start_loading)));
    }
}
