/*
 * Robolectric test on a 960x540 dp landscape device. It checks that the application object is
 * ProApplication and that the launcher activity is WelcomeActivity showing the loading text.
 */
package com.belmenex.bookchildrensapp;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apphost.AppHost;

import static org.junit.Assert.assertTrue;

/** The app starts as Android starts it: the application from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStartTest {

    @Test
    public void launcherActivityShowsLoadingText() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ProApplication);
        AppHost.prepareDevice();
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof WelcomeActivity);
        // Idling lets queued work run, so the splash has set its text before the test reads it.
        AppHost.idle(500);

        String text = ((TextView) splash.findViewById(R.id.start_loading_textview)).getText().toString();
        // startsWith rather than equals allows more text after the loading string, and the actual
        // text becomes the failure message.
        assertTrue(text, text.startsWith(splash.getString(R.string.start_loading)));
        // Its login, if a server answers, ends here rather than in the next test.
        AppHost.destroy(splash);
    }
}
