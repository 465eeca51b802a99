/*
 * Seeds one sample with three measured values through JDBC, then, on the Swing event thread, opens
 * the sample view, selects the sample and opens its taxa detail. It changes one count in that
 * detail and saves through the panel's button. The database is then read again, outside the event
 * thread, to check the stored percentages and the copied count.
 */
package wfis.perla.view.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Saving the taxa list of a PERLA sample recomputes the percentages of the diatom valves. */
class PerlaMesswertUpdaterTest {

    @Test
    void saveRecomputesDiatomPercentages() throws Exception {
        TestHost.start();
        // Sample 9401 owns all three measured values inserted next.
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, M_BIOKOMPONENTE) values (9401, 129)");
        // Values 9401 and 9402 share BIOKOMPONENTE_NR 128 and DIMENSION_NR 14, so they form the
        // group whose percentages are recomputed. Value 9403 differs in both and starts with
        // PROZENT 5.
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT, PROZENT)"
                + " values (9401, 9401, 1, 128, 14, 50, 80), (9402, 9401, 2, 128, 14, 30, 20), (9403, 9401, 3, 1, 1, 7, 5)");
        // All table, selection and button work runs on the event thread, as Swing needs.
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            // findRowByValue gives a model row, but selection works on view rows, so the index is
            // converted in case the table is sorted.
            int row = probe.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probe.getViewModel(), "PROB_NR", 9401L));
            probe.getJTable().setRowSelectionInterval(row, row);
            // The detail opens for the sample selected just above, so the selection must come
            // first.
            ViewPanel taxa = probe.openDefaultDetail(false);
            ViewModel m = taxa.getViewModel();
            // The edit goes through the JTable, so both the row and the column index are converted
            // from model to view. It raises MESSWERT of 9402 from 30 to 70.
            taxa.getJTable().setValueAt(70.0, taxa.getJTable().convertRowIndexToView(ViewModels.findRowByValue(m, "MW_NR", 9402L)),
                    taxa.getJTable().convertColumnIndexToView(m.findColumn("MESSWERT")));
            // Saving is the step that is expected to trigger the recomputation checked below.
            TestHost.button(taxa, "Speichern").doClick();
        });
        List<Map<String, Object>> rows = TestHost.jdbc().queryForList(
                "select PROZENT, INDIVIDUEN from PERLA_MESSWERT where PROB_NR=9401 order by MW_NR");
        // The group now sums to 50 + 70 = 120, and 50 / 120 = 41.67 %.
        assertEquals(41.67, rows.get(0).get("PROZENT"));
        // 70 / 120 = 58.33 %. The two percentages together make 100.
        assertEquals(58.33, rows.get(1).get("PROZENT"));
        // The edited count is expected to appear in INDIVIDUEN as well.
        assertEquals(70.0, rows.get(1).get("INDIVIDUEN"));
        // Value 9403 lies outside the group, so its former 5 is expected to be cleared to NULL
        // rather than kept.
        assertEquals(null, rows.get(2).get("PROZENT"));
    }
}
