/*
 * Drives the category screen, which opens from the home screen's sort grid, against a freshly
 * started book server. The tests check which category row is highlighted, how the book grid
 * reloads when the selection in the category list moves, and what a book click hands to the
 * player. They also check the toast at the end of the books and that the screen refuses to open
 * when offline. Every test reaches the screen through MainActivityTest's helpers, so each one
 * needs the server and device set up by setUp.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The category screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class BookSecondActivityTest {

    /**
     * Runs before every test, so each test opens home against a newly started server and a freshly
     * prepared device.
     */
    @Before
    public void setUp() throws Exception {
        BookServer.start();
        AppHost.prepareDevice();
    }

    /**
     * Reads the name of the BookPageList at that adapter position; the cast fails if the grid's
     * adapter holds another item type.
     */
    private static String bookName(GridView books, int position) {
        return ((BookPageList) books.getAdapter().getItem(position)).getName();
    }

    @Test
    public void opensOnTheChosenCategoryMovesBetweenCategoriesAndPlaysABook() {
        MainActivity home = MainActivityTest.openHome();
        Activity screen = MainActivityTest.openFromSortGrid(home, 3); // English Books

        ListView categories = screen.findViewById(R.id.book_sort_list);
        GridView books = screen.findViewById(R.id.book_second_grid);
        // The list has three categories with English at index 1, so the Chinese entry that the UP
        // presses reach is index 0.
        assertEquals(3, categories.getCount());
        assertEquals(screen.getString(R.string.english_book), ((CategoryDatas) categories.getItemAtPosition(1)).getName());
        // The book grid fills after the screen is shown, so the test waits up to 20 s for all 8
        // English books before reading them.
        AppHost.idleUntil(() -> books.getCount() == 8, 20000);
        assertEquals("Rabbit's Big Day", bookName(books, 0));
        // Highlighting is checked by the resource each row background was created from: the
        // selected row uses the _sel bitmap and the others use the plain one.
        assertEquals(R.mipmap.submenu_left_list_bg_sel, shadowOf(categories.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.submenu_left_list_bg, shadowOf(categories.getChildAt(0).getBackground()).getCreatedFromResId());

        // Under Robolectric the list's first key only shows its selection; on a TV it moves it.
        AppHost.press(screen, KeyEvent.KEYCODE_DPAD_UP);
        // Moving the selection from index 1 to index 0 replaces the grid's content, which is why
        // the next line waits for the count to change from 8 to 7.
        AppHost.press(screen, KeyEvent.KEYCODE_DPAD_UP); // to Chinese Books
        AppHost.idleUntil(() -> books.getCount() == 7, 20000);
        assertEquals("The Little Red Hen", bookName(books, 0));

        // Item id equals position. The started intent carries a serialized list whose first entry
        // is the clicked book.
        books.performItemClick(books.getChildAt(1), 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookPlayActivity.class.getName(), play.getComponent().getClassName());
        // Unchecked cast of the serialized extra. It holds only if the screen put a
        // List<ProgramInfoData> under "programInfoData".
        List<ProgramInfoData> programs = (List<ProgramInfoData>) play.getSerializableExtra("programInfoData");
        assertEquals("The Moon and the Cat", programs.get(0).getProgramName());
    }

    @Test
    public void downOnTheLastRowOfTheCategorySaysNoMore() {
        Activity screen = MainActivityTest.openFromSortGrid(MainActivityTest.openHome(), 3);
        GridView books = screen.findViewById(R.id.book_second_grid);
        AppHost.idleUntil(() -> books.getCount() == 8, 20000);
        // DOWN presses go to the grid, so focus is moved there first.
        books.requestFocus(); // the system's focus search, RIGHT from the categories
        for (int i = 0; i < 3; i++) { // down to the second, last row, then once more
            AppHost.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // The count is still 8 after the extra DOWN, so no further page was loaded. The
        // not_have_more toast appears instead.
        assertEquals(8, books.getCount());
        assertEquals(screen.getString(R.string.not_have_more), AppHost.toastTexts().get(0));
    }

    @Test
    public void offlineTheCategoryScreenDoesNotOpen() {
        MainActivity home = MainActivityTest.openHome();
        // Connectivity is turned off only after home has loaded its grids. A sort-grid click at
        // position 2 must then start no activity and show network_invalid.
        AppHost.setOnline(false, false);
        GridView sort = home.findViewById(R.id.grid_sort);
        sort.performItemClick(sort.getChildAt(2), 2, 2);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.network_invalid), AppHost.toastTexts().get(0));
    }
}
