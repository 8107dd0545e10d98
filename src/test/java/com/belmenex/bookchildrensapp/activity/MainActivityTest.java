/*
 * Covers the home screen and supplies the helpers the other screen tests open it with. book builds
 * a minimal ProgramInfoData. openHome launches the app and waits until both grids have loaded.
 * openFromSortGrid and openFromBottomBar click an entry and follow to the activity it starts. The
 * tests check the clock, the three recent books and their reordering by ProgramInfoHolder events
 * posted on the EventBus, the sort grid's icons and focus scaling, paging of the books grid, the
 * MENU bottom bar, and exiting. Exits are checked by letting ExitTrap turn the exit into a caught
 * ExitCalled.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.ExitTrap;
import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.datas.SortData;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.f.ProgramInfoHolder;
import com.belmenex.bookchildrensapp.widget.HotKeyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import bookserver.BookServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its bottom bar and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        BookServer.start();
        AppHost.prepareDevice();
    }

    /**
     * Only id and name are set; every other field keeps its default, which these table saves and
     * event posts accept.
     */
    static ProgramInfoData book(int id, String name) {
        ProgramInfoData book = new ProgramInfoData();
        book.setProgramId(id);
        book.setProgramName(name);
        return book;
    }

    static MainActivity openHome() {
        // Follows from the launched activity to the home screen, allowing up to 20 s.
        MainActivity home = (MainActivity) AppHost.follow(AppHost.launch(), 20000);
        GridView sort = home.findViewById(R.id.grid_sort);
        GridView books = home.findViewById(R.id.grid_more_book);
        // Home counts as ready only once the books grid has items and the sort grid has more than
        // two entries.
        AppHost.idleUntil(() -> books.getCount() > 0 && sort.getCount() > 2, 20000);
        return home;
    }

    /** Clicks an entry of the home screen's sort grid and returns the screen it opens. */
    static Activity openFromSortGrid(MainActivity home, int position) {
        GridView sort = home.findViewById(R.id.grid_sort);
        // Item id equals position; AppHost.follow then returns the activity this click started,
        // waiting up to 5 s.
        sort.performItemClick(sort.getChildAt(position), position, position);
        return AppHost.follow(home, 5000);
    }

    /** Opens the bottom bar with MENU, clicks one of its icons and returns the screen it opens. */
    static Activity openFromBottomBar(MainActivity home, int icon) {
        AppHost.press(home, KeyEvent.KEYCODE_MENU);
        // MENU shows the bottom bar as the HotKeyDialog fragment, found by its tag; the icon is
        // then clicked inside that fragment's view.
        AppHost.click(home.getFragmentManager().findFragmentByTag(HotKeyDialog.TAG).getView().findViewById(icon));
        return AppHost.follow(home, 5000);
    }

    static String recentName(MainActivity home, int position) {
        GridView recent = home.findViewById(R.id.grid_history_record);
        return ((ProgramInfoData) recent.getAdapter().getItem(position)).getProgramName();
    }

    @Test
    public void homeShowsClockRecentBooksSortGridAndTheFirstPageOfBooks() {
        // Four books are saved, but the recent grid shows only three with "Read 4" first, and the
        // more-history image is visible.
        ProgramTable history = new ProgramTable(AppHost.app(), "BookHistory");
        for (int i = 1; i <= 4; i++) {
            history.save(book(i, "Read " + i));
        }
        MainActivity home = openHome();

        String clock = ((TextView) home.findViewById(R.id.time_time)).getText().toString();
        // The clock must read as two digits, a colon and two digits; the text itself is the
        // failure message.
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
        assertEquals(3, ((GridView) home.findViewById(R.id.grid_history_record)).getCount());
        assertEquals("Read 4", recentName(home, 0));
        assertTrue(home.findViewById(R.id.more_history_img).isShown());

        GridView sort = home.findViewById(R.id.grid_sort);
        // Expected icon order of the sort grid. It matches the positions other tests click: 0
        // search, 1 collection, 3 English.
        int[] icons = {R.mipmap.home_icon_search, R.mipmap.home_icon_collection, R.mipmap.home_icon_chinese,
                R.mipmap.home_icon_english, R.mipmap.home_icon_role};
        assertEquals(icons.length, sort.getCount());
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], ((SortData) sort.getAdapter().getItem(i)).getmIconId());
        }
        // The first page of the books grid holds 25 books.
        assertEquals(25, ((GridView) home.findViewById(R.id.grid_more_book)).getCount());
    }

    @Test
    public void leftMovesFocusToTheSortGridWhichEnlargesItsFocusedItem() {
        MainActivity home = openHome();
        AppHost.press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        GridView sort = home.findViewById(R.id.grid_sort);
        assertTrue(sort.hasFocus());
        // Draws the whole window into a 960×540 bitmap, the size of the configured qualifier,
        // before the item scales are read.
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)));
        assertEquals(1.15f, sort.getSelectedView().getScaleX(), 0.001f);
        // Picks a child that is not the selected one: child 1 when the selection is at 0,
        // otherwise child 0.
        assertEquals(1.05f, sort.getChildAt(sort.getSelectedItemPosition() == 0 ? 1 : 0).getScaleX(), 0.001f);
    }

    @Test
    public void aPlayedBookMovesToTheFrontOfAtMostThreeRecentBooks() {
        ProgramTable history = new ProgramTable(AppHost.app(), "BookHistory");
        for (int i = 1; i <= 3; i++) {
            history.save(book(i, "Read " + i));
        }
        MainActivity home = openHome();

        // The recent list starts as Read 3, Read 2, Read 1. Posting Read 1 moves it to the front
        // (Read 1, Read 3, Read 2). Posting New one pushes Read 2 out, giving New one, Read 1,
        // Read 3.
        EventBus.getDefault().post(new ProgramInfoHolder(book(1, "Read 1")));
        EventBus.getDefault().post(new ProgramInfoHolder(book(9, "New one")));

        assertEquals(3, ((GridView) home.findViewById(R.id.grid_history_record)).getCount());
        assertEquals("New one", recentName(home, 0));
        assertEquals("Read 1", recentName(home, 1));
        assertEquals("Read 3", recentName(home, 2));
    }

    @Test
    public void downOnTheLastRowLoadsTheNextPageThenSaysNoMore() {
        MainActivity home = openHome();
        GridView books = home.findViewById(R.id.grid_more_book);
        // Five DOWN presses reach the last row of the 25 books and load the next page; the total
        // becomes 30, so that page adds 5.
        for (int i = 0; i < 5; i++) {
            AppHost.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        AppHost.idleUntil(() -> books.getCount() == 30, 20000);

        AppHost.press(home, KeyEvent.KEYCODE_DPAD_DOWN); // to the new last row
        // DOWN on the last row with no pages left keeps the count at 30 and shows not_have_more.
        AppHost.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(30, books.getCount());
        assertEquals(home.getString(R.string.not_have_more), AppHost.toastTexts().get(0));
    }

    @Test
    public void menuOpensTheBottomBarWhoseIconsOpenTheirScreens() {
        MainActivity home = openHome();
        AppHost.press(home, KeyEvent.KEYCODE_MENU);
        Fragment bar = home.getFragmentManager().findFragmentByTag(HotKeyDialog.TAG);
        assertTrue(bar.isVisible());

        int[] icons = {R.id.iv_search, R.id.iv_collection, R.id.iv_history, R.id.iv_about};
        Class<?>[] screens = {SearchActivity.class, CollectionActivity.class, HistoryActivity.class, AboutActivity.class};
        // Icons and screens are paired by index. getNextStartedActivity takes the next started
        // intent off the queue, so each pass checks only its own click.
        for (int i = 0; i < icons.length; i++) {
            bar.getView().findViewById(icons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void backOpensTheExitPopupWhoseLookClosesItAndExitEndsTheApp() {
        MainActivity home = openHome();
        AppHost.press(home, KeyEvent.KEYCODE_BACK); // the books grid has focus: BACK moves it to the sort grid
        AppHost.press(home, KeyEvent.KEYCODE_BACK);
        // The popup is taken as the latest one shown in the application. Its look button hides it,
        // and a further BACK shows it again.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.look_img_btn).performClick();
        assertFalse(popup.isShowing());

        AppHost.press(home, KeyEvent.KEYCODE_BACK);
        assertTrue(popup.isShowing());
        // The trap is installed only around the exit click and removed in finally. fail is reached
        // only if no ExitCalled was thrown.
        ExitTrap.install();
        try {
            popup.getContentView().findViewById(R.id.exit_img_btn).performClick();
            fail("the app did not exit");
        } catch (ExitTrap.ExitCalled expected) {
            assertTrue(home.isFinishing());
        } finally {
            ExitTrap.remove();
        }
    }

    @Test
    public void homeKeyEndsTheApp() {
        MainActivity home = openHome();
        ExitTrap.install();
        try {
            // A close-system-dialogs broadcast with reason "homekey" stands for the home key; the
            // short idle lets the receiver run and call exit.
            AppHost.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            AppHost.idle(100);
            fail("the app did not exit");
        } catch (ExitTrap.ExitCalled expected) {
            assertTrue(home.isFinishing());
        } finally {
            ExitTrap.remove();
        }
    }
}
