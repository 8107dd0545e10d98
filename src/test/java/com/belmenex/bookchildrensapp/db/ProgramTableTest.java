/*
 * Checks ProgramTable's rules on Robolectric's SQLite for the tables named BookCollection and
 * BookHistory, each test building its own table over the app's database. program() builds a
 * minimal ProgramInfoData with an id, a name and a compilation id.
 */
package com.belmenex.bookchildrensapp.db;

import com.belmenex.bookchildrensapp.datas.ProgramInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the history, series history and collection tables. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTableTest {

    private static ProgramInfoData program(int id, int compilationId) {
        ProgramInfoData program = new ProgramInfoData();
        program.setProgramId(id);
        program.setProgramName("Book " + id);
        program.setCompilationId(compilationId);
        return program;
    }

    @Test
    public void saveReplacesByProgramAndPutsItFirst() {
        ProgramTable table = new ProgramTable(RuntimeEnvironment.getApplication(), "BookCollection");
        for (int id = 1; id <= 4; id++) {
            table.save(program(id, -1));
        }
        // Saving id 2 again replaces its row and moves it first: there are still 4 rows, with id 2
        // at index 0.
        table.save(program(2, -1));
        List<ProgramInfoData> all = table.loadAll();
        assertEquals(4, all.size());
        assertEquals(2, all.get(0).getProgramId());
        // loadRecent gives three of the four rows.
        assertEquals(3, table.loadRecent().size());
        table.deleteProgram(2);
        assertFalse(table.existsProgram(2));
    }

    @Test
    public void aDatabaseThatCannotOpenDoesNotStopTheTable() {
        // a folder where the database file belongs
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("bookchildrenDatabase.db").mkdirs());
        // Passes only if the constructor returns without throwing.
        new ProgramTable(RuntimeEnvironment.getApplication(), "BookCollection");
    }

    @Test
    public void historyKeepsTheHundredNewest() {
        ProgramTable table = new ProgramTable(RuntimeEnvironment.getApplication(), "BookHistory");
        for (int id = 1; id <= 101; id++) {
            table.save(program(id, id % 2 == 0 ? 900 : -1));
        }
        List<ProgramInfoData> all = table.loadAll();
        assertEquals(100, all.size());
        // 101 saves against a cap of 100 drop the oldest, id 1, which leaves id 2 last in the
        // newest-first list.
        assertEquals(2, all.get(99).getProgramId());
        // Even ids 2 to 100 carry compilation 900: 50 rows.
        assertEquals(50, table.loadByCompilation(900).size());
    }
}
