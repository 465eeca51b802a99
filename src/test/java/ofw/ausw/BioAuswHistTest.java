/*
 * Drives a bio evaluation through the desktop on the Swing event thread. A seeded evaluation row
 * is opened and two result rows are entered and saved. "Historie" is then clicked once without the
 * right and once with it. Values from the history view's "Ergebnisse" detail are gathered into a
 * list inside the event-thread block and compared afterwards. The collected dialog messages and
 * the stored remark, read back by SQL, are checked as well.
 */
package ofw.ausw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Historie" on the results of a bio evaluation (ofw.ausw.BioAuswHist): all its rows and the remark go to the history view. */
class BioAuswHistTest {

    @Test
    void historieStoresTheEvaluationsResults() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Evaluation 15201 gets BDO_TYP_NR 29, and that 29 comes back as the prefix of the remark
        // checked at the end.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (15201, 'Bio H', 29)");
        db.update("insert into OFW_AUSW_BIO (BDO_NR) values (15201)");
        List<Object> histTab = new ArrayList<>();
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                // Panels already open are remembered so that the lookups below pick only the ones
                // opened here.
                List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
                Main.openView(TestHost.start(), "OFW_AUSW_BIO");
                ViewPanel bio = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "OFW_AUSW_BIO".equals(p.getViewName()) && !before.contains(p)).get(0);
                bio.getJTable().setRowSelectionInterval(0, 0);
                ViewPanel results = bio.openDefaultDetail(false);
                ViewModel m = results.getViewModel();
                // Each pair is an MST_NR and a KLASSE. The values go into the last row, where the
                // row added by "Neu" is expected.
                for (int[] r : new int[][] {{15231, 2}, {15232, 4}}) {
                    TestHost.button(results, "Neu").doClick();
                    ViewModels.setValueAt(m, r[0], m.getRowCount() - 1, "MST_NR");
                    ViewModels.setValueAt(m, r[1], m.getRowCount() - 1, "KLASSE");
                }
                TestHost.button(results, "Speichern").doClick();
                results.getJTable().setRowSelectionInterval(0, 0);
                // The first click runs with profile 5. It must be refused with exactly the one
                // message asserted below.
                System.setProperty("user.access.profile", "5"); // no right to keep history
                try {
                    TestHost.button(results, "Historie").doClick();
                } finally {
                    // Clearing the property in finally restores the normal rights for the second
                    // click, even if the first click throws.
                    System.clearProperty("user.access.profile");
                }
                TestHost.button(results, "Historie").doClick();
                ViewPanel hist = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "ofw_auswertung_hist".equals(p.getViewName()) && !before.contains(p)).get(0);
                hist.getJTable().setRowSelectionInterval(0, 0);
                ViewModel tab = hist.getDetailPanel("Ergebnisse").getViewModel();
                for (int row = 0; row < tab.getRowCount(); row++) {
                    histTab.add(List.of(ViewModels.getValueAt(tab, row, "MST_NR"), ViewModels.getValueAt(tab, row, "KLASSE")));
                }
            });
            assertEquals(List.of("Kein Berechtigung zur Historisierung!"), dialogs.messages);
        }
        // MST_NR comes back as Long and KLASSE as Integer. List.equals compares the boxed values,
        // so 15231 without the L would not match.
        assertEquals(List.of(List.of(15231L, 2), List.of(15232L, 4)), histTab);
        // A one-element list also shows that the refused click stored no history row of its own.
        assertEquals(List.of("29 Ergebnisse der Bio-Auswertung"), db.queryForList( // the remark asked for (its preset)
                "select BDO_TYP_NR || ' ' || HIST_BEMERKUNG from OFW_AUSWERTUNG_HIST where BDO_NR=15201", String.class));
    }
}
