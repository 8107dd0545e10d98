/*
 * Checks the collection screen, opened from position 1 of the home sort grid, by saving rows
 * straight into the BookCollection table before the screen opens. The tests check that collected
 * books are listed newest first and that a click plays one. They also check that the edit menu's
 * first entry turns clicks into single removals and its second entry removes everything after a
 * confirm dialog. Empty-collection toasts are covered too. Each expected toast is read at index 0
 * of AppHost.toastTexts() right after the step that shows it.
 */
package com.belmenex.bookchildrensapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.db.ProgramTable;
import com.belmenex.bookchildrensapp.widget.DeleteCollectionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import apphost.AppHost;
import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class CollectionActivityTest {

    /**
     * Kept so collected books can point their record URLs at this server's base URL.
     */
    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start();
        AppHost.prepareDevice();
    }

    /**
     * Saves a minimal book whose record URL is /epg/records with its id on this server. Tests call
     * it before openCollection so the screen finds the rows when it loads.
     */
    private void collect(int id, String name) {
        ProgramInfoData book = MainActivityTest.book(id, name);
        book.setPictureBookRecordUrl(server.baseUrl() + "/epg/records?bookId=" + id);
        new ProgramTable(AppHost.app(), "BookCollection").save(book);
    }

    private static Activity openCollection() {
        Activity collection = MainActivityTest.openFromSortGrid(MainActivityTest.openHome(), 1);
        // Waits longer than the 500 ms fill delay so grid reads see the saved rows.
        AppHost.idle(1000); // the grid fills after 500 ms
        return collection;
    }

    private static String name(GridView grid, int position) {
        return ((ProgramInfoData) grid.getAdapter().getItem(position)).getProgramName();
    }

    /**
     * Clicks an edit-menu entry. The tests use position 0 for edit mode and 1 for remove-all, then
     * idle 300 ms so the resulting toast or dialog has appeared.
     */
    private static void menu(Activity collection, int position) {
        ListView menu = collection.findViewById(R.id.edit_menu_listview);
        menu.performItemClick(menu.getChildAt(position), position, position);
        AppHost.idle(300);
    }

    @Test
    public void showsTheCollectedBooksNewestFirstAndPlaysOne() {
        // Saved in the order 101 then 102, so newest first puts "Bear Goes Fishing" at index 0 and
        // a click on index 1 plays "The Little Red Hen".
        collect(101, "The Little Red Hen");
        collect(102, "Bear Goes Fishing");
        Activity collection = openCollection();
        GridView grid = collection.findViewById(R.id.collection_program_gridview);
        assertEquals(2, grid.getCount());
        assertEquals("Bear Goes Fishing", name(grid, 0));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent play = shadowOf(collection).getNextStartedActivity();
        assertEquals(BookPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("The Little Red Hen",
                ((List<ProgramInfoData>) play.getSerializableExtra("programInfoData")).get(0).getProgramName());
    }

    @Test
    public void editModeRemovesOneThenAllAfterTheConfirmDialog() {
        collect(101, "The Little Red Hen");
        collect(102, "Bear Goes Fishing");
        collect(103, "The Moon and the Cat");
        Activity collection = openCollection();
        GridView grid = collection.findViewById(R.id.collection_program_gridview);
        AppHost.press(collection, KeyEvent.KEYCODE_DPAD_LEFT); // from the grid's first column to the menu
        // Edit mode has to be entered before a grid click removes a book instead of playing it.
        menu(collection, 0);
        assertEquals(collection.getString(R.string.enter_edit_mode), AppHost.toastTexts().get(0));

        // In edit mode the click deletes the first book: the table and the grid both go from 3
        // rows to 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ProgramTable table = new ProgramTable(collection, "BookCollection");
        assertEquals(2, table.loadAll().size());
        assertEquals(2, grid.getCount());

        menu(collection, 1);
        // The cast relies on the remove-all entry having just shown a DeleteCollectionDialog. Its
        // confirm button then empties the table and shows the no-result view.
        DeleteCollectionDialog dialog = (DeleteCollectionDialog) ShadowDialog.getLatestDialog();
        dialog.confirmButton.performClick();
        assertEquals(0, table.loadAll().size());
        assertTrue(collection.findViewById(R.id.ll_no_result).isShown());
        assertEquals(collection.getString(R.string.cancel_all), AppHost.toastTexts().get(0));
    }

    @Test
    public void anEmptyCollectionSaysThereIsNothingToEditOrRemove() {
        Activity collection = openCollection();
        assertTrue(collection.findViewById(R.id.ll_no_result).isShown());
        // With nothing saved, both menu entries answer with a toast: no_collection for edit and
        // no_cancel_collection for remove-all.
        menu(collection, 0);
        assertEquals(collection.getString(R.string.no_collection), AppHost.toastTexts().get(0));
        menu(collection, 1);
        assertEquals(collection.getString(R.string.no_cancel_collection), AppHost.toastTexts().get(0));
    }
}
