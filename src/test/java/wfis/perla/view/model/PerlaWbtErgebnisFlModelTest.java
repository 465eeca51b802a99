/*
 * Creates WBT results through the "Neu" and "Speichern" buttons of the "WBT-Ergebnis" detail panel
 * under PERLA_PROBE. It checks which default classes are stored, or that "Neu" adds no row. The
 * helpers open the refreshed sample list and select samples by PROB_NR. Each test runs its Swing
 * steps on the event dispatch thread and then queries the database.
 */
package wfis.perla.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A new WBT result of a PERLA sample gets the default classes of the sample's organism groups. */
class PerlaWbtErgebnisFlModelTest {

    /**
     * Opens PERLA_PROBE and refreshes it, so the samples the test inserted are in its model.
     */
    private static ViewPanel probePanel() throws Exception {
        Main.openView(TestHost.start(), "PERLA_PROBE");
        ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
        panel.refresh();
        return panel;
    }

    /**
     * Clears the selection first, then adds each sample's row. The model row is converted to a
     * view index, since the table may be sorted.
     */
    private static void select(ViewPanel panel, long... probNrs) {
        panel.getJTable().clearSelection();
        for (long nr : probNrs) {
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PROB_NR", nr));
            panel.getJTable().addRowSelectionInterval(row, row);
        }
    }

    @Test
    void newResultGetsClassesOfOrganismGroups() throws Exception {
        TestHost.start();
        // Only sample 9201 has a physiography row, with MV_BEGR_NR 2; sample 9202 has none.
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, MV_BEGR_NR) values (9201, 2)");
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE, C_TAXA) values (9201, 9201, 140, false),"
                + " (9202, 9202, 4, false)");
        TestHost.onEdt(() -> {
            ViewPanel probe = probePanel();
            ViewPanel wbt = probe.getDetailPanel("WBT-Ergebnis");
            // Select, "Neu" and "Speichern" run per sample in this order, so each new row belongs
            // to the one sample selected at the time.
            for (long nr : new long[] {9201, 9202}) {
                select(probe, nr);
                TestHost.button(wbt, "Neu").doClick();
                TestHost.button(wbt, "Speichern").doClick();
            }
        });
        Map<String, Object> mv = TestHost.jdbc().queryForMap("select * from PERLA_WBT_ERGEBNIS_FL where PROB_NR=9201");
        // Sample 9201 (biocomponent 140, MV_BEGR_NR 2) is expected to get classes 7, 7 and 5 plus
        // a remark. Sample 9202 (biocomponent 4) gets KLASSE_MP 7 and no KLASSE_DM.
        assertEquals(7, mv.get("KLASSE_DM"));
        assertEquals(7, mv.get("KLASSE_PB"));
        assertEquals(5, mv.get("KLASSE_MP"));
        assertTrue(((String) mv.get("BEMERKUNGEN")).contains("Makrophytenverödung"));
        Map<String, Object> mp = TestHost.jdbc().queryForMap("select * from PERLA_WBT_ERGEBNIS_FL where PROB_NR=9202");
        assertEquals(7, mp.get("KLASSE_MP"));
        assertEquals(null, mp.get("KLASSE_DM"));
    }

    @Test
    void noResultBesideOneOrWithTaxaOrForSeveralSamples() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE, C_TAXA) values (9211, 9211, 8, false),"
                + " (9212, 9212, 8, false), (9213, 9213, 8, true)");
        // Sample 9211 already has a result, and sample 9213 has C_TAXA set.
        TestHost.jdbc().update("insert into PERLA_WBT_ERGEBNIS_FL (PROB_NR, KLASSE_PB) values (9211, 3)");
        TestHost.onEdt(() -> {
            ViewPanel probe = probePanel();
            ViewPanel wbt = probe.getDetailPanel("WBT-Ergebnis");
            select(probe, 9211);
            TestHost.button(wbt, "Neu").doClick();
            // The count stays 1: the existing result of 9211 is shown and "Neu" adds no second
            // one.
            assertEquals(1, wbt.getViewModel().getRowCount());
            select(probe, 9211, 9212);
            TestHost.button(wbt, "Neu").doClick();
            // With two samples selected, the existing row is still the only one.
            assertEquals(1, wbt.getViewModel().getRowCount());
            select(probe, 9213);
            TestHost.button(wbt, "Neu").doClick();
            // Sample 9213, which has taxa, shows no result and gets none from "Neu".
            assertEquals(0, wbt.getViewModel().getRowCount());
        });
    }
}
