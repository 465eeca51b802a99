/*
 * Seeds two events and two samples, one of them with a layer set by hand, and then sorts the
 * thermal view descending. It picks event 8201 by model row and selects it by its converted view
 * row. After the command runs, the test checks that automatic values were written, that the hand
 * value was kept, and that the other event is untouched.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The stratification of the selected sampling event goes into its samples and the event; values set by hand stay,
 * other events stay untouched, also in a sorted table. */
class CmdPanelGewProbeThermikTest {

    @Test
    void copiesLayersAndDeepestThermoclineKeepingManualValues() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBENAHME (PN_NR) values (8201), (8202)");
        // Sample 8201 has no layer yet, while 8202 holds a layer set by hand.
        db.update("insert into GEW_PROBE (PROB_NR, PN_NR, SCHICHT_NR) values (8201, 8201, null), (8202, 8201, 3)");
        // Event 8201 has thermoclines of 5.5 and 6.0. Event 8202 has 9.0, which must not leak into
        // 8201.
        db.update("insert into GEW_PROBE_THERMIK_V (PN_NR, PROB_NR, SCHICHT_NR, SPRUNGSCHICHTTIEFE)"
                + " values (8201, 8201, 1, 5.5), (8201, 8202, 2, 6.0), (8202, 8203, 1, 9.0)");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PROBENAHME_THERMIK")
                    .generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            javax.swing.RowSorter<?> sorter = panel.getJTable().getRowSorter();
            sorter.toggleSortOrder(model.findColumn("PN_NR"));
            // Two toggles sort descending, so with two events the view and model orders differ.
            sorter.toggleSortOrder(model.findColumn("PN_NR")); // descending: view rows are not model rows
            int row = 0;
            while (((Number) model.getValueAt(row, model.findColumn("PN_NR"))).longValue() != 8201) {
                row++;
            }
            // Selection works on view rows, so the found model row is converted. Without that, the
            // other event would be selected.
            int view = panel.getJTable().convertRowIndexToView(row);
            panel.getJTable().setRowSelectionInterval(view, view);
            TestHost.button(panel, "Angaben für ausgewählte Probenahmen übernehmen...").doClick();
        });
        String probe = "select AUTO_SCHICHT_NR, SCHICHT_NR from GEW_PROBE where PROB_NR=?";
        // The empty layer is filled from the automatic value 1.
        assertEquals(Map.of("AUTO_SCHICHT_NR", 1, "SCHICHT_NR", 1), db.queryForMap(probe, 8201));
        // The automatic value 2 is stored, but the hand value 3 stays.
        assertEquals(Map.of("AUTO_SCHICHT_NR", 2, "SCHICHT_NR", 3), db.queryForMap(probe, 8202));
        // The deepest of 5.5 and 6.0 is taken, which is 6.0.
        assertEquals(6.0, db.queryForObject("select AUTO_SPRUNGSCHICHTTIEFE from GEW_PROBENAHME where PN_NR=8201", Double.class));
        // The event had no thermocline yet, so the automatic value also fills SPRUNGSCHICHTTIEFE.
        assertEquals(6.0, db.queryForObject("select SPRUNGSCHICHTTIEFE from GEW_PROBENAHME where PN_NR=8201", Double.class));
        // The event that was not selected keeps NULL.
        assertNull(db.queryForObject("select SPRUNGSCHICHTTIEFE from GEW_PROBENAHME where PN_NR=8202", Double.class));
    }
}
