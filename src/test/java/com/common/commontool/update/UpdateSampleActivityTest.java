/*
 * Runs commontool's UpdateSampleActivity against a BookServer. The server's update XML address
 * reaches the activity through the update.sample.url system property, set before the activity
 * starts. With updateMode 0 the check shows UpdateDialogFragment, and with 1 it shows
 * ForceUpdateDialog; the tests drive each to the installer, to a failed download, or to the
 * no-network message. Successful runs end in UpdateTest.assertInstalled, so both classes share one
 * set of installer and file checks.
 */
package com.common.commontool.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.activity.UpdateTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** commontool's update sample, pointed at the stand-in server by its setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class UpdateSampleActivityTest {

    private BookServer server;
    private Activity sample;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
        // Set before start so the activity reads the test server's address; tearDown clears it so
        // no other test sees it.
        System.setProperty("update.sample.url", server.baseUrl() + "/bookUpdate/bookUpdate.xml");
        sample = AppHost.start(new Intent(AppHost.app(), UpdateSampleActivity.class));
    }

    @After
    public void tearDown() {
        System.clearProperty("update.sample.url");
        // Back to mode 0 so the next test gets the optional dialog.
        server.data.update.updateMode = 0;
        server.stop(); // the next test starts it afresh
    }

    /** Clicks the sample's check and waits for UpdateDialogFragment (a mode-0 file). */
    private DialogFragment checkAndWaitForTheDialog() {
        AppHost.click(sample.findViewById(R.id.update_button));
        DialogFragment[] dialog = new DialogFragment[1];
        // The one-slot array carries the found fragment out of the lambda; the wait covers the
        // check's network round trip.
        AppHost.idleUntil(() -> (dialog[0] = (DialogFragment) ((UpdateSampleActivity) sample).getSupportFragmentManager()
                .findFragmentByTag(UpdateDialogFragment.TAG)) != null, 10000);
        return dialog[0];
    }

    @Test
    public void checkOffersTheNewerFileThenDownloadsAndInstalls() throws Exception {
        DialogFragment dialog = checkAndWaitForTheDialog();
        assertTrue(dialog.isVisible());
        // The fragment's arguments hold the parsed UpdateInfo under info; its imageUrl joins the
        // server's /files/ path to the record's image name.
        UpdateInfo info = (UpdateInfo) dialog.getArguments().getSerializable("info");
        assertEquals(server.baseUrl() + "/files/" + server.data.update.image, info.imageUrl);
        AppHost.click(dialog.getView().findViewById(R.id.btn_update));
        UpdateTest.assertInstalled(sample, server);
    }

    @Test
    public void aDownloadThatFailsShowsWhy() throws Exception {
        DialogFragment dialog = checkAndWaitForTheDialog();
        // Stopped after the dialog appears, so the check has succeeded and only the download
        // fails.
        server.stop();
        AppHost.click(dialog.getView().findViewById(R.id.btn_update));
        TextView detail = dialog.getView().findViewById(R.id.detail_textview);
        AppHost.idleUntil(() -> detail.isShown(), 10000);
        assertEquals(sample.getString(R.string.download_fail), detail.getText().toString());
    }

    @Test
    public void aForcedUpdateShowsTheForceDialogWhoseOkDownloadsAndInstalls() throws Exception {
        server.data.update.updateMode = 1;
        AppHost.click(sample.findViewById(R.id.update_button));
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog, 10000);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.positive_button).performClick();
        UpdateTest.assertInstalled(sample, server);
    }

    @Test
    public void aForcedUpdateWithoutNetworkSaysSoAndCanBeLeft() {
        server.data.update.updateMode = 1;
        // The network is dropped without a broadcast, before the check. The forced dialog is still
        // expected, and the no-network message comes at the download step.
        AppHost.setOnline(false, false);
        AppHost.click(sample.findViewById(R.id.update_button));
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppHost.idle(500);
        // OK is expected to have added UpdateDialogFragment, whose detail line gives the reason.
        DialogFragment dialog = (DialogFragment) ((UpdateSampleActivity) sample).getSupportFragmentManager()
                .findFragmentByTag(UpdateDialogFragment.TAG);
        TextView detail = dialog.getView().findViewById(R.id.detail_textview);
        assertTrue(detail.isShown());
        assertEquals(sample.getString(R.string.network_invalid), detail.getText().toString());
        AppHost.click(dialog.getView().findViewById(R.id.exit_download_btn));
        // The exit button must remove the fragment.
        assertFalse(dialog.isAdded());
    }
}
