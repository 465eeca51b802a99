/*
 * Checks that stored searches pick the right rows for sites, sampling points, areas and positions.
 * Each test inserts rows, then stores criteria rows for a view with criteria. It then calls
 * select, which builds that view on the Swing event thread, runs its selection silently and reads
 * one key column from every row. The stored criteria must exist before select runs, because the
 * selection reads them then. All rows use high key numbers (3007xx) that no other test uses. The
 * folder tests store each name criterion and its ...Nr criterion as a pair, with the number row
 * left at a null enabled flag.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The stored searches of sites, areas, positions and sampling points select by their criteria. */
class SucheTest {

    @Test
    void sitesOfFolderInNetwork() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (300701, 'Mappe S', 1)");
        db.update("insert into GEW_MST (MST_NR, NAME) values (300731, 'S1'), (300732, 'S2'), (300733, 'S3')");
        db.update("insert into GEW_ZT_MST_MAPPE_MST values (300701, 300731, 1), (300701, 300733, 2)");
        db.update("insert into GEW_MESSNETZ (MESSNETZ_NR, KURZNAME, LANGNAME, JAHR) values (300705, 'N', 'Netz S', 2022)");
        db.update("insert into GEW_ZT_MESSNETZ_MST (MESSNETZ_NR, MST_NR) values (300705, 300732), (300705, 300733)");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (300741, 300731), (300742, 300732), (300743, 300733)");
        // The folder holds S1 and S3, and the network holds S2 and S3. With both criteria enabled,
        // the selection must return the sites in both sets, which here is only S3 (300733).
        criteria("GEW_MST_AUSWAHL", "start.mstMappe", "Mappe S", 1, "start.mstMappeNr", "300701", null,
                "start.messnetz", "Netz S", 1, "start.messnetzNr", "300705", null);
        assertEquals(List.of(300733L), select("GEW_MST_AUSWAHL", "MST_NR"));
        // Only the folder criterion is set, so the sampling points of S1 and S3 (300741 and
        // 300743) are selected, and 300742 of S2 is not.
        criteria("GEW_PNST_AUSWAHL", "start.mstMappe", "Mappe S", 1, "start.mstMappeNr", "300701", null);
        assertEquals(List.of(300741L, 300743L), select("GEW_PNST_AUSWAHL", "PNST_NR"));
    }

    @Test
    void areasOfAreaFolder() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (300702, 'Gebiete S', 1)");
        db.update("insert into GEW_GEBIET values (300711, 'Nord'), (300712, 'Süd')");
        db.update("insert into GEW_ZT_MAPPE_GEBIET values (300702, 300712)");
        // Only Süd (300712) is linked to the area folder, so Nord (300711) must not appear.
        criteria("GEW_GEBIET_AUSWAHL", "start.gebMappe", "Gebiete S", 1, "start.gebMappeNr", "300702", 1);
        assertEquals(List.of(300712L), select("GEW_GEBIET_AUSWAHL", "GEBIET_NR"));
    }

    @Test
    void positionsAroundAPoint() throws Exception {
        TestHost.jdbc().update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (300721, 4500000, 5300000),"
                + " (300722, 4500400, 5300100), (300723, 4502000, 5300000)");
        // No hw4 criterion is stored. Measured from rw4 4500100, the positions lie 100, 300 and
        // 1900 away in RW, so only the first two are within 500.
        criteria("GEW_POSITION_UMGEBUNG", "umgebung.rw4", "4500100", 1, "umgebung.rw4Abstand", "500", 1);
        assertEquals(List.of(300721L, 300722L), select("GEW_POSITION_UMGEBUNG", "POSITION_NR"));
    }

    /** Stores criteria of the view: name, value, enabled, repeated. */
    private static void criteria(String view, Object... c) throws Exception {
        // c is read in triples of name, value and enabled. A length that is not a multiple of
        // three makes c[i + 1] or c[i + 2] throw ArrayIndexOutOfBoundsException. CONTEXT_NR is not
        // set, so these criteria belong to no stored selection.
        for (int i = 0; i < c.length; i += 3) {
            TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                    + " values (?, ?, ?, ?)", view, c[i], c[i + 1], c[i + 2]);
        }
    }

    private static List<Object> select(String view, String column) throws Exception {
        List<Object> selected = new ArrayList<>();
        // The list is filled inside the event-thread block and returned afterwards, so the result
        // relies on onEdt having run the block before it returns.
        TestHost.onEdt(() -> {
            // With noData() the frame opens without loading rows, so the rows read below are those
            // of silentSelection with the stored criteria.
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).noData().generateViewFrame()
                    .getViewPanel();
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            for (int r = 0; r < model.getRowCount(); r++) {
                // The assertions compare with Long values, so the key columns are expected back
                // from the model as Long.
                selected.add(model.getValueAt(r, model.findColumn(column)));
            }
        });
        return selected;
    }
}
