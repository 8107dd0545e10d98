/*
 * Robolectric tests of BookPlayActivity against a fresh BookServer. Each test opens the home
 * screen, starts a book by its grid position and waits on the page counter text, such as "1/3".
 * Together they cover automatic page turning up to the play-complete popup, closing when sent away
 * and refusing to open offline. They also cover the control panel's mute, manual-flip and pause
 * buttons, collecting and the buy QR popup, D-pad page turns, and the popup's replay and back
 * buttons.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.widget.BugPopupWindow;
import com.belmenex.bookchildrensapp.widget.PlayCompletePopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class BookPlayActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
    }

    /** Opens the home screen and plays the book at that position of its grid. */
    static BookPlayActivity play(MainActivity home, int position) {
        GridView books = home.findViewById(R.id.grid_more_book);
        // position is passed as both the position and id arguments, and getChildAt expects that
        // item to be on screen.
        books.performItemClick(books.getChildAt(position), position, position);
        return (BookPlayActivity) AppHost.follow(home, 5000);
    }

    static void waitForPage(Activity play, String page) {
        TextView pageNumber = play.findViewById(R.id.page_num_textview);
        // The counter must be both visible and showing exactly this text, so the page has really
        // been reached.
        AppHost.idleUntil(() -> pageNumber.isShown() && page.contentEquals(pageNumber.getText()), 20000);
    }

    private static PopupWindow popup() {
        // Returns the latest popup the application showed, whichever window owns it.
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    private static void click(Activity activity, int id) {
        AppHost.click(activity.findViewById(id));
    }

    @Test
    public void playsABookPageByPageToThePlayCompletePopup() {
        MainActivity home = MainActivityTest.openHome();
        BookPlayActivity play = play(home, 5); // Goodnight Little Bear: 3 pages, the second without audio

        waitForPage(play, "1/3");
        // The book id 106 names its picture folder, and all three pages are on disk by the time
        // page one shows.
        assertEquals(3, new File(StoragePaths.PIC_PATH + "106").list().length);
        // The media source must come from the test server's /files/ path, and the URI itself is
        // the failure message.
        Uri clip = shadowOf(play.mediaPlayer).getSourceUri();
        assertTrue(String.valueOf(clip), String.valueOf(clip).startsWith(server.baseUrl() + "/files/"));

        waitForPage(play, "2/3"); // turned after the clip
        waitForPage(play, "3/3"); // turned after the bundled silent clip of a page without audio
        AppHost.idleUntil(() -> popup() instanceof PlayCompletePopup && popup().isShowing(), 20000);

        // After playback, the newest play log, the history table's first row and the home screen's
        // first recent entry all point at this book.
        assertEquals("1061", server.playLogs.get(server.playLogs.size() - 1).recordId);
        assertEquals(106, new ProgramTable(play, "BookHistory").loadAll().get(0).getProgramId());
        assertEquals("Goodnight Little Bear", MainActivityTest.recentName(home, 0));
    }

    @Test
    public void leavingTheBookForAnotherScreenClosesIt() {
        BookPlayActivity play = play(MainActivityTest.openHome(), 4);
        waitForPage(play, "1/2");
        // After awayAndBack the activity must be finishing, so leaving the book does not resume
        // it.
        AppHost.awayAndBack(play);
        assertTrue(play.isFinishing());
    }

    @Test
    public void offlineABookDoesNotOpen() {
        MainActivity home = MainActivityTest.openHome();
        AppHost.setOnline(false, false);
        GridView books = home.findViewById(R.id.grid_more_book);
        books.performItemClick(books.getChildAt(0), 0, 0);
        // Offline, the click starts no activity and a toast gives the reason.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.network_invalid), AppHost.toastTexts().get(0));
    }

    @Test
    public void controlPanelMutesSwitchesToManualAndPauses() {
        BookPlayActivity play = play(MainActivityTest.openHome(), 6); // The Hungry Fox, 4 pages
        waitForPage(play, "1/4");
        AppHost.press(play, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(play.findViewById(R.id.play_control_root_layout).isShown());
        assertTrue(play.findViewById(R.id.play_pause_img_btn).hasFocus());

        AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
        click(play, R.id.voice_img_btn);
        // The first voice press mutes the music stream to 0, and a second restores a volume above
        // 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(play.getString(R.string.close_volume), AppHost.toastTexts().get(0));
        click(play, R.id.voice_img_btn);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        click(play, R.id.auto_page_img_btn);
        assertEquals(play.getString(R.string.close_auto_flip), AppHost.toastTexts().get(0));
        // With auto flip off, idling for more than one clip plus 2000 must leave the counter at
        // 1/4.
        AppHost.idle(AppHost.CLIP_MILLIS + 2000);
        assertEquals("1/4", ((TextView) play.findViewById(R.id.page_num_textview)).getText().toString());

        AppHost.press(play, KeyEvent.KEYCODE_DPAD_RIGHT); // manual: the next page, and its clip plays
        waitForPage(play, "2/4");
        // The test waits until playback has advanced before pausing, so the pause is checked
        // against a clip that is really playing.
        AppHost.idleUntil(() -> play.mediaPlayer.isPlaying() && play.currentPosition > 0, 5000);
        click(play, R.id.play_pause_img_btn);
        assertFalse(play.mediaPlayer.isPlaying());
        assertEquals(play.getString(R.string.pause), AppHost.toastTexts().get(0));
    }

    @Test
    public void collectAndBuyAQrCodeOfTheMallAddress() {
        BookPlayActivity play = play(MainActivityTest.openHome(), 0); // The Little Red Hen, sold in the mall
        waitForPage(play, "1/3");
        click(play, R.id.collection_img_btn);
        // Collecting writes program id 101 into the BookCollection table.
        assertTrue(new ProgramTable(play, "BookCollection").existsProgram(101));

        File qr = new File(BugPopupWindow.getStorageDir(play), "buy_qr.jpg");
        click(play, R.id.buy_img_btn);
        assertTrue(popup() instanceof BugPopupWindow && popup().isShowing());
        // The QR image appears later, so the test passes once buy_qr.jpg exists in the popup's
        // storage folder.
        AppHost.idleUntil(qr::exists, 10000);
    }

    @Test
    public void leftAndRightTurnPagesWhileThePanelShows() {
        BookPlayActivity play = play(MainActivityTest.openHome(), 6);
        waitForPage(play, "1/4");
        AppHost.press(play, KeyEvent.KEYCODE_DPAD_CENTER);
        // Right and left still turn pages while the panel is open.
        AppHost.press(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitForPage(play, "2/4");
        AppHost.press(play, KeyEvent.KEYCODE_DPAD_LEFT);
        waitForPage(play, "1/4");
    }

    @Test
    public void playCompletePopupReplaysOrGoesBackWithThePlayedBook() {
        BookPlayActivity play = play(MainActivityTest.openHome(), 4); // A Train to the Sea, 2 pages
        AppHost.idleUntil(() -> popup() instanceof PlayCompletePopup && popup().isShowing(), 20000);
        popup().getContentView().findViewById(R.id.replay_img_btn).performClick();
        waitForPage(play, "1/2");

        // Replay restarts at page 1 of 2, and the popup returns after the second playthrough.
        AppHost.idleUntil(() -> popup().isShowing(), 20000);
        popup().getContentView().findViewById(R.id.back_img_btn).performClick();
        AppHost.idleUntil(play::isFinishing, 5000);
        // Back finishes with result code 3 and puts the played book's id, 105, in the
        // "currentProgremId" extra for the caller.
        assertEquals(3, shadowOf(play).getResultCode());
        assertEquals(105, shadowOf(play).getResultIntent().getIntExtra("currentProgremId", 0));
    }
}
