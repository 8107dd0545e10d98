/*
 * Drives the app's update check under Robolectric against a BookServer started for each test,
 * whose update record (updateMode, versionCode) the tests change to pick the case. Each test opens
 * the home screen, or About through the bottom bar, starts the check and asserts on the dialog,
 * the toast or the install that follows. assertInstalled is the shared ending, which
 * UpdateSampleActivityTest also uses: it waits for the installer intent, compares the downloaded
 * APK byte for byte with the served file, and checks that the process was killed.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.widget.ForceUpdateDialog;
import com.belmenex.bookchildrensapp.widget.VersionUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, on the home screen and in About. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class UpdateTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
    }

    @After
    public void restoreUpdate() {
        // After each test the record goes back to a newer, optional update (code 2, mode 0), since
        // some tests set mode 1 or code 1.
        server.data.update.updateMode = 0;
        server.data.update.versionCode = 2;
    }

    /** Waits for the installer to be started with the downloaded APK, and checks the APK. */
    public static void assertInstalled(Activity activity, BookServer server) throws Exception {
        Intent[] install = new Intent[1];
        // Polls for up to 20 s because the download runs off the main thread;
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // found.
        AppHost.idleUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.belmenex.bookchildrensapp.fileProvider", install[0].getData().getAuthority());
        // prepareDevice empties external storage before each test, so this file can only come from
        // the current download.
        File apk = new File(Environment.getExternalStorageDirectory(), "updateDownload/" + server.data.update.name);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data", server.data.update.file)), Files.readAllBytes(apk.toPath()));
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeShowsTheForcedUpdateWhoseOkDownloadsAndInstalls() throws Exception {
        server.data.update.updateMode = 1;
        MainActivity home = MainActivityTest.openHome();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog, 10000);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.positive_button).performClick(); // VersionUpdateDialog downloads at once
        assertInstalled(home, server);
    }

    @Test
    public void aboutShowsTheVersionAndItsCheckOffersTheNewerFile() throws Exception {
        Activity about = MainActivityTest.openFromBottomBar(MainActivityTest.openHome(), R.id.iv_about);
        String version = ((TextView) about.findViewById(R.id.current_version_text)).getText().toString();
        // The label current_version followed by the version name, 1.0 here.
        assertEquals(about.getString(R.string.current_version) + "1.0", version);

        AppHost.click(about.findViewById(R.id.version_update_image));
        VersionUpdateDialog dialog = (VersionUpdateDialog) ((AboutActivity) about).getSupportFragmentManager()
                .findFragmentByTag(VersionUpdateDialog.TAG);
        assertTrue(dialog.isVisible());
        AppHost.click(dialog.getView().findViewById(R.id.btn_update));
        assertInstalled(about, server);
    }

    @Test
    public void aNetworkChangeBeforeTheUserChoosesStartsNoDownload() throws Exception {
        Activity about = MainActivityTest.openFromBottomBar(MainActivityTest.openHome(), R.id.iv_about);
        AppHost.click(about.findViewById(R.id.version_update_image));
        // Waits for the dialog so that its network receiver is registered before the two
        // broadcasts below reach it.
        AppHost.idleUntil(() -> ((AboutActivity) about).getSupportFragmentManager().findFragmentByTag(VersionUpdateDialog.TAG) != null, 10000);
        AppHost.deliverStickyNetworkBroadcast(); // to the dialog's new receiver
        AppHost.setOnline(true, true);
        // Looper time, then two seconds of real time for any download thread, then looper time
        // again for what that thread posted, before asserting that nothing was installed or saved.
        AppHost.idle(500);
        Thread.sleep(2000);
        AppHost.idle(500);
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "updateDownload/" + server.data.update.name).exists());
    }

    @Test
    public void aboutSaysLatestVersionWithoutANewerFile() {
        // With code 1 the check finds nothing newer and shows the latest_version toast instead of
        // a dialog.
        server.data.update.versionCode = 1;
        Activity about = MainActivityTest.openFromBottomBar(MainActivityTest.openHome(), R.id.iv_about);
        AppHost.click(about.findViewById(R.id.version_update_image));
        assertEquals(about.getString(R.string.latest_version), AppHost.toastTexts().get(0));
    }
}
