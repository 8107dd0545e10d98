/*
 * Follows the storage-permission check between picking a book on the home screen and
 * BookPlayActivity. setUp denies WRITE_EXTERNAL_STORAGE, launches to home, clicks the sixth book
 * once the grid has items, follows into PermissionActivity and checks that it requested that
 * permission. Each test answers through AppHost.answerPermissions and ends in one of two checks.
 * In assertPlays the asking activity finishes and home starts the player; in assertDenied it
 * finishes with the permission_failed toast.
 */
package com.common.commontool.permisssion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.activity.BookPlayActivity;
import com.belmenex.bookchildrensapp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The storage permission asked before a book plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PermissionFlowTest {

    private MainActivity home;
    private PermissionActivity asking;

    @Before
    public void setUp() throws Exception {
        BookServer.start();
        AppHost.prepareDevice();
        // Undoes prepareDevice's grant, so the book click has to ask.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = (MainActivity) AppHost.follow(AppHost.launch(), 20000);
        GridView books = home.findViewById(R.id.grid_more_book);
        AppHost.idleUntil(() -> books.getCount() > 0, 20000);
        // Position 5 assumes the first load lays out at least six books, while the wait above only
        // needs one.
        books.performItemClick(books.getChildAt(5), 5, 5);
        asking = (PermissionActivity) AppHost.follow(home, 5000);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
    }

    private void assertPlays() {
        assertTrue(asking.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BookPlayActivity.class.getName(), next.getComponent().getClassName());
    }

    private void assertDenied() {
        assertTrue(asking.isFinishing());
        Intent last = shadowOf(home).getNextStartedActivity(); // the system's permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", last.getAction());
        assertEquals(home.getString(R.string.permission_title_permission_failed), AppHost.toastTexts().get(0));
    }

    @Test
    public void grantedGoesOnToPlay() {
        AppHost.answerPermissions(asking, true, false);
        assertPlays();
    }

    @Test
    public void deniedReportsBack() {
        AppHost.answerPermissions(asking, false, false);
        assertDenied();
    }

    @Test
    public void rationaleFocusesSettingsWhichOpensTheMakersPermissionSettings() {
        // The maker chooses which vendor settings screen the settings button opens; for oppo that
        // is a com.coloros.safecenter activity.
        ShadowBuild.setManufacturer("oppo");
        AppHost.answerPermissions(asking, false, true);
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The device is never in touch mode, so focus decides what the remote's OK presses, and
        // settings must have it first.
        assertTrue(dialog.findViewById(R.id.permission_setting_button).hasFocus());

        dialog.findViewById(R.id.permission_setting_button).performClick();
        Intent settings = shadowOf(asking).getNextStartedActivity();
        assertEquals("com.coloros.safecenter", settings.getComponent().getPackageName());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // granted there
        // Coming back, the activity is expected to find the permission granted and go on to play.
        AppHost.awayAndBack(asking);
        assertPlays();
    }

    @Test
    public void cancellingTheRationaleReportsDenied() {
        AppHost.answerPermissions(asking, false, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_cancel_button).performClick();
        // Lets the looper run what the cancel posted before asserting.
        AppHost.idle(100);
        assertDenied();
    }
}
