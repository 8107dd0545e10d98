/*
 * Checks the play-history screen, opened through the home screen's bottom bar. Rows saved straight
 * into the BookHistory table show newest first, a click starts the player with that book, and an
 * empty table shows the no-result view. With no @Before, each test starts the server and prepares
 * the device itself; openHistory is also used by SeriesTest.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.db.ProgramTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play history (a series in it: SeriesTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HistoryActivityTest {

    /**
     * Opens home and then the history icon of the bottom bar. Callers must have started the server
     * and prepared the device first.
     */
    static Activity openHistory() {
        Activity history = MainActivityTest.openFromBottomBar(MainActivityTest.openHome(), R.id.iv_history);
        // The 1000 ms wait covers the grid's 500 ms fill delay.
        AppHost.idle(1000); // the grid fills after 500 ms
        return history;
    }

    @Test
    public void showsThePlayedBooksNewestFirstAndPlaysOne() throws Exception {
        BookServer server = BookServer.start();
        AppHost.prepareDevice();
        // Ids 101 and 102 are saved in that order, so "Book 102" is newest and comes first, and
        // index 1 plays "Book 101".
        for (int id = 101; id <= 102; id++) {
            ProgramInfoData book = MainActivityTest.book(id, "Book " + id);
            book.setPictureBookRecordUrl(server.baseUrl() + "/epg/records?bookId=" + id);
            new ProgramTable(AppHost.app(), "BookHistory").save(book);
        }
        Activity history = openHistory();
        GridView grid = history.findViewById(R.id.history_program_gridview);
        assertEquals(2, grid.getCount());
        assertEquals("Book 102", ((ProgramInfoData) grid.getAdapter().getItem(0)).getProgramName());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals(BookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Book 101", ((List<ProgramInfoData>) play.getSerializableExtra("programInfoData")).get(0).getProgramName());
    }

    @Test
    public void anEmptyHistoryShowsTheNoResultView() throws Exception {
        BookServer.start();
        AppHost.prepareDevice();
        // With an empty BookHistory table the screen still opens and shows ll_no_result.
        assertTrue(openHistory().findViewById(R.id.ll_no_result).isShown());
    }
}
