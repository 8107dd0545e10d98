/*
 * Checks the search screen, opened from position 0 of the home sort grid. The tests cover typing
 * with the on-screen keyboard and its letter popups, running a search by clicking the search box,
 * and the no-result view. They also cover the hot-words row, which fills the box and searches, and
 * the history panel of played results. key, box, results and search are small helpers. results
 * reads the current grid, so tests call it after waiting for the search to finish.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.BookSearchPageList;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        BookServer.start();
        AppHost.prepareDevice();
    }

    /**
     * The 1000 ms idle gives history and hot words time to arrive before tests read them.
     */
    static Activity openSearch() {
        Activity search = MainActivityTest.openFromSortGrid(MainActivityTest.openHome(), 0);
        AppHost.idle(1000); // history and hot words load
        return search;
    }

    /** A key of the on-screen keyboard, then (for a letter key) a button of its popup. */
    private static void key(Activity search, int position, int popupButton) {
        GridView keyboard = search.findViewById(R.id.grid_keyboard);
        keyboard.performItemClick(keyboard.getChildAt(position), position, position);
        if (popupButton != 0) {
            shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(popupButton).performClick();
        }
    }

    private static String box(Activity search) {
        return ((EditText) search.findViewById(R.id.et_search)).getText().toString();
    }

    private static List<String> results(Activity search) {
        GridView grid = search.findViewById(R.id.grid_search_refresh);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((BookSearchPageList) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Typing into the box does not search by itself; clicking the box starts the search. The wait,
     * up to 10 s, lasts until the remind view is hidden.
     */
    private static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.et_search).performClick();
        AppHost.idleUntil(() -> !search.findViewById(R.id.tv_search_remind).isShown(), 10000);
    }

    @Test
    public void keyboardTypesAKeywordWhoseResultsPlay() {
        Activity search = openSearch();
        key(search, 0, R.id.key_right_btn); // b of 1abc
        key(search, 1, R.id.key_right_btn); // e of 2def
        // b, e and a come from the 1abc and 2def keys. With 0 and then the popup's top digit 1,
        // the box reads "bea01".
        key(search, 0, R.id.key_left_btn);  // a
        key(search, 10, 0);                 // the 0 key
        key(search, 0, R.id.key_top_btn);   // the digit 1
        assertEquals("bea01", box(search));
        // Two deletes remove "01", and r from the 6pqr popup then makes "bear".
        key(search, 11, 0);                 // delete
        key(search, 11, 0);
        key(search, 5, R.id.key_down_btn);  // r of 6pqr
        assertEquals("bear", box(search));

        search.findViewById(R.id.et_search).performClick();
        AppHost.idleUntil(() -> results(search).size() > 0, 10000);
        List<String> found = results(search);
        assertTrue(found.toString(), found.contains("Goodnight Little Bear") && found.contains("Bear Family"));
        // Every result must contain "bear", ignoring case, not just the two expected titles.
        for (String name : found) {
            assertTrue(name, name.toLowerCase().contains("bear"));
        }

        GridView grid = search.findViewById(R.id.grid_search_refresh);
        // The position is looked up by name because the test does not rely on the order of
        // results.
        int position = found.indexOf("Goodnight Little Bear");
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(BookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Goodnight Little Bear",
                ((List<ProgramInfoData>) play.getSerializableExtra("programInfoData")).get(0).getProgramName());

        // Key 9 clears the whole box, leaving it empty.
        key(search, 9, 0); // clear
        assertEquals("", box(search));
    }

    @Test
    public void hotWordsFlowInRowsAndStartASearch() {
        Activity search = openSearch();
        RecyclerView hotWords = search.findViewById(R.id.rv_hot_words);
        // Six hot words are expected. The first two share a top edge and the second starts at or
        // after the first's right edge, so they are laid out left to right in one row.
        AppHost.idleUntil(() -> hotWords.getChildCount() == 6, 10000);
        View first = hotWords.getChildAt(0);
        View second = hotWords.getChildAt(1);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());

        second.performClick(); // Cat
        AppHost.idleUntil(() -> results(search).size() > 0, 10000);
        assertEquals("Cat", box(search));
        assertTrue(results(search).contains("Cat and Dog Stories"));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheNoResultView() {
        Activity search = openSearch();
        search(search, "zzz");
        // A keyword with no matches shows ll_no_result and leaves the results grid empty.
        assertTrue(search.findViewById(R.id.ll_no_result).isShown());
        assertEquals(0, results(search).size());
    }

    @Test
    public void historyKeepsTheEightNewestPlayedResultsAndShowsWhenTheBoxIsEmpty() {
        Activity search = openSearch();
        search(search, "the");
        List<String> found = results(search);
        // At least nine results are needed so nine different ones can be played.
        assertTrue(found.size() >= 9);
        GridView grid = search.findViewById(R.id.grid_search_refresh);
        for (int i = 0; i < 9; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }

        // The panel goes back to history once the box is empty and no results are held.
        search(search, "zzz");
        // Searching "zzz" first removes the held results, so clearing the box afterwards brings
        // back the history panel.
        key(search, 9, 0);
        RecyclerView history = search.findViewById(R.id.rv_history_words);
        AppHost.idleUntil(() -> history.isShown() && history.getChildCount() == 8, 10000);
        // The history keeps the eight newest of the nine played results, newest first. found[8] is
        // child 0, found[1] is child 7, and found[0] has been dropped.
        assertEquals(found.get(8), ((TextView) history.getChildAt(0).findViewById(R.id.tv_hot_words_item)).getText().toString());
        assertEquals(found.get(1), ((TextView) history.getChildAt(7).findViewById(R.id.tv_hot_words_item)).getText().toString());
    }
}
