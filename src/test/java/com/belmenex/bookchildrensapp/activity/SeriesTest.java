/*
 * Checks book series, which open in BookProgramDialog from the home books grid and in
 * ProgramListDialog from the history screen. Both dialogs list their books in
 * book_program_gridview. The tests check collecting a series under its own id, playing on to the
 * next book when one finishes, and the BookHistory and BookSeriesHistory rows this leaves behind.
 * They also check that the dialog selection follows the last book played, paging a long series,
 * and that playback is refused offline. One test enlarges the server's series data in place and
 * shrinks it back in finally.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.widget.BookProgramDialog;
import com.belmenex.bookchildrensapp.widget.ProgramListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Series, opened from a grid (BookProgramDialog) and from the history (ProgramListDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SeriesTest {

    /**
     * Kept for its base URL and for direct access to its series data.
     */
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
    }

    private static GridView grid(DialogFragment dialog) {
        return dialog.getView().findViewById(R.id.book_program_gridview);
    }

    /**
     * The played book is read from the intent that started the player, not from its views.
     */
    private static String playingName(Activity play) {
        return ((List<ProgramInfoData>) play.getIntent().getSerializableExtra("programInfoData")).get(0).getProgramName();
    }

    @Test
    public void seriesFromTheHomeGridIsCollectedAndPlaysOnFromTheChosenBook() {
        MainActivity home = MainActivityTest.openHome();
        GridView books = home.findViewById(R.id.grid_more_book);
        books.performItemClick(books.getChildAt(14), 14, 14); // Bear Family, 3 books
        // The dialog is looked up by tag after a short idle, and its grid is then awaited until
        // the series' three books are in.
        AppHost.idle(500);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag(BookProgramDialog.TAG);
        AppHost.idleUntil(() -> grid(dialog).getCount() == 3, 20000);

        View collect = dialog.getView().findViewById(R.id.album_collection);
        collect.requestFocus();
        AppHost.click(collect);
        // The collection row is stored under 901, the series id, not under the id of any of its
        // books.
        assertTrue(new ProgramTable(home, "BookCollection").existsProgram(901));

        grid(dialog).performItemClick(grid(dialog).getChildAt(1), 1, 1);
        BookPlayActivity play = (BookPlayActivity) AppHost.follow(home, 5000);
        assertEquals("Baby Bear's Bath", playingName(play));
        // Waits up to 30 s for the popup shown when the book ends; its next button moves on to the
        // following book of the series.
        AppHost.idleUntil(() -> shadowOf(AppHost.app()).getLatestPopupWindow() != null
                && shadowOf(AppHost.app()).getLatestPopupWindow().isShowing(), 30000);
        PopupWindow complete = shadowOf(AppHost.app()).getLatestPopupWindow();
        complete.getContentView().findViewById(R.id.next_img_btn).performClick();
        assertEquals("Baby Bear's Bedtime", ((android.widget.TextView) play.findViewById(R.id.title_textview)).getText().toString());
        BookPlayActivityTest.waitForPage(play, "1/2");

        AppHost.press(play, KeyEvent.KEYCODE_BACK);
        AppHost.returnTo(home, play);
        // After BACK and the return to home, the dialog's selection is on index 2, the last book
        // played. BookHistory starts with the series 901, and BookSeriesHistory holds the two
        // books played under it.
        assertEquals(2, grid(dialog).getSelectedItemPosition());
        assertEquals(901, new ProgramTable(home, "BookHistory").loadAll().get(0).getProgramId());
        assertEquals(2, new ProgramTable(home, "BookSeriesHistory").loadByCompilation(901).size());
    }

    @Test
    public void downOnTheLastRowLoadsALongSeriesToItsEnd() {
        List<Integer> books = server.data.series.get(0).books; // Bear Family
        // A copy of the original book ids, used both to fill the list and to know how far to trim
        // it in finally.
        List<Integer> bears = new ArrayList<>(books);
        try {
            while (books.size() < 95) {
                // Fills the live list to 95 ids by cycling the original ones: with 3 books, index
                // 3 takes bears[0], index 4 takes bears[1], and so on.
                books.add(bears.get(books.size() % bears.size()));
            }
            MainActivity home = MainActivityTest.openHome();
            GridView series = home.findViewById(R.id.grid_more_book);
            series.performItemClick(series.getChildAt(14), 14, 14);
            AppHost.idle(500);
            DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag(BookProgramDialog.TAG);
            // Books load in pages of 30: 30, 60, 90 and finally the last 5. DOWN on the last item
            // of each page asks for the next page, and after 95 it gives not_have_more.
            for (int loaded : new int[] {30, 60, 90, 95}) {
                AppHost.idleUntil(() -> grid(dialog).getCount() == loaded, 20000);
                grid(dialog).requestFocus();
                // Selecting the last loaded item puts the selection on the last row. The idle lets
                // the selection settle before DOWN is sent to the dialog.
                grid(dialog).setSelection(loaded - 1);
                AppHost.idle(500);
                dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            }
            assertEquals(home.getString(R.string.not_have_more), AppHost.toastTexts().get(0));
        } finally {
            // Removes everything past the original ids even if an assertion failed, so the series
            // returns to its original books.
            books.subList(bears.size(), books.size()).clear();
        }
    }

    @Test
    public void offlineABookOfTheSeriesDoesNotPlay() {
        MainActivity home = MainActivityTest.openHome();
        GridView books = home.findViewById(R.id.grid_more_book);
        books.performItemClick(books.getChildAt(14), 14, 14);
        AppHost.idle(500);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag(BookProgramDialog.TAG);
        AppHost.idleUntil(() -> grid(dialog).getCount() == 3, 20000);
        // The series grid is already loaded, so only the play step meets the offline state.
        AppHost.setOnline(false, false);
        grid(dialog).performItemClick(grid(dialog).getChildAt(0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.network_invalid), AppHost.toastTexts().get(0));
    }

    @Test
    public void seriesFromTheHistoryListsItsPlayedBooksAndPlaysFromTheChosenOne() {
        // A series history entry carries the series id 901 as both program and compilation id,
        // with programtype set to 1.
        ProgramInfoData series = new ProgramInfoData();
        series.setProgramId(901);
        series.setProgramName("Bear Family");
        series.setCompilationId(901);
        series.setCompilationName("Bear Family");
        series.setProgramtype(1);
        String[] names = {"Baby Bear's Breakfast", "Baby Bear's Bath"};
        for (int i = 0; i < names.length; i++) {
            ProgramInfoData book = new ProgramInfoData();
            // Ids 131 and 132 are saved in order under compilation 901, so "Baby Bear's Bath"
            // (132) is the newest.
            book.setProgramId(131 + i);
            book.setProgramName(names[i]);
            book.setCompilationId(901);
            book.setPictureBookRecordUrl(server.baseUrl() + "/epg/records?bookId=" + (131 + i));
            new ProgramTable(AppHost.app(), "BookSeriesHistory").save(book);
        }
        new ProgramTable(AppHost.app(), "BookHistory").save(series);

        Activity history = HistoryActivityTest.openHistory();
        GridView played = history.findViewById(R.id.history_program_gridview);
        assertEquals(1, played.getCount());
        played.performItemClick(played.getChildAt(0), 0, 0);
        AppHost.idle(500);

        DialogFragment dialog = (DialogFragment) history.getFragmentManager().findFragmentByTag(ProgramListDialog.TAG);
        AppHost.idleUntil(() -> grid(dialog).getCount() == 2, 5000); // newest first
        // Newest first puts "Baby Bear's Bath" at index 0, so clicking index 1 plays "Baby Bear's
        // Breakfast".
        grid(dialog).performItemClick(grid(dialog).getChildAt(1), 1, 1);
        BookPlayActivity play = (BookPlayActivity) AppHost.follow(history, 5000);
        assertEquals("Baby Bear's Breakfast", playingName(play));
        BookPlayActivityTest.waitForPage(play, "1/2");

        AppHost.press(play, KeyEvent.KEYCODE_BACK);
        AppHost.returnTo(history, play);
        // After returning from the player, the dialog's selection stays on index 1, the book that
        // was played.
        assertEquals(1, grid(dialog).getSelectedItemPosition());
    }
}
