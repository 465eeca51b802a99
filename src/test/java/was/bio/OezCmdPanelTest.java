/*
 * Tests the "ZK MZB aktualisieren" button on OFW_PROBE_AUSW rows. Each test inserts an evaluation
 * row over JDBC, selects it and clicks the refresh button and then "Speichern". It then reads the
 * stored state classes back from the table. The first test opens the view through Main. The GEQUA
 * test builds the panel with ViewFrameGenerator and first types final classes into the model and
 * saves them.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "ZK MZB aktualisieren" on the evaluation rows: the state classes from the computed and expert classes. */
class OezCmdPanelTest {

    @Test
    void refreshTakesExpertClassesAndWorstAsOverall() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into OFW_PROBE_AUSW (PROB_NR, KLASSE_TYP, KLASSE_EXPERT, S_KLASSE_AQEM, ZK_DEGRADATION)"
                + " values (96031, 2, 3, 1, 2)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE_AUSW");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PROBE_AUSW".equals(p.getViewName())).get(0);
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PROB_NR", 96031L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "ZK MZB aktualisieren").doClick();
            // Saving after the refresh writes the changed row to the table that the query below
            // reads.
            TestHost.button(panel, "Speichern").doClick();
        });
        Map<String, Object> r = jdbc.queryForMap("select ZK_SAP, ZK_VER, ZK_DEG, ZK_GES, ZK_GESAMT from OFW_PROBE_AUSW where PROB_NR=96031");
        // The expected values fit these rules: the expert class 3 replaces the computed class 2 in
        // ZK_SAP, and S_KLASSE_AQEM 1 and ZK_DEGRADATION 2 reappear as ZK_VER and ZK_DEG. The
        // overall class is the worst, the highest number of 3, 1 and 2, which is 3, in both ZK_GES
        // and ZK_GESAMT.
        assertEquals(Map.of("ZK_SAP", 3, "ZK_VER", 1, "ZK_DEG", 2, "ZK_GES", 3, "ZK_GESAMT", 3), r);
    }

    /** GEQUA: the overall class is the worst of the final classes entered (a differing one with its reason). */
    @Test
    void gequaOverallClassFromFinalClasses() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into OFW_PROBE_AUSW (PROB_NR, KLASSE_EXPERT, ZK_DEGRADATION_EXPERTE) values (96041, 2, 3)");
        // The property is set before the panel is generated and cleared in finally, so only this
        // test runs as GEQUA.
        System.setProperty("system.type", "GEQUA");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_PROBE_AUSW")
                        .generateViewFrame().getViewPanel();
                ViewModel m = panel.getViewModel();
                int row = ViewModels.findRowByValue(m, "PROB_NR", 96041L);
                ViewModels.setValueAt(m, 2, row, "S_KLASSE_FINAL");
                ViewModels.setValueAt(m, 4, row, "D_KLASSE_FINAL");
                ViewModels.setValueAt(m, "Uferverbau", row, "D_BEGR_FINAL");
                // The first save stores the typed final classes before the row is selected and
                // refreshed.
                CmdPanelProbeTest.own(panel, "Speichern").doClick();
                // findRowByValue gave a model row, and the table selection needs the matching view
                // index.
                int view = panel.getJTable().convertRowIndexToView(row);
                panel.getJTable().setRowSelectionInterval(view, view);
                CmdPanelProbeTest.own(panel, "ZK MZB aktualisieren").doClick();
                CmdPanelProbeTest.own(panel, "Speichern").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // The final class 4, entered with its reason, is worse than the final class 2 and the
        // expert values 2 and 3, so the overall class is 4.
        assertEquals(4, jdbc.queryForObject("select ZK_GES from OFW_PROBE_AUSW where PROB_NR=96041", Integer.class));
    }
}
