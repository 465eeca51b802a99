/*
 * Drives the fictive gauge formulas of view RALTANOR_PNSTFIKTIV. Each formula reads 'condition :
 * expression; : default', with Q[n] the value of gauge n on the same day. Each test inserts
 * formulas and raw values, opens the view inside answering, clicks a command, then checks either
 * the recorded messages or the computed values. In these tests a day lacking a referenced gauge's
 * value gives no result.
 */
package raltanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** "Alle Formeln übernehmen" rebuilds the discharge view with the fictive gauges' values. */
class CmdPanelMstFpfTest {

    @Test
    void takeOverFormulasComputesFictiveDischarge() throws Exception {
        TestHost.jdbc().update("delete from RALTANOR_PNSTFIKTIV"); // the view is built from all formulas
        // 1 Jan: Q[11] 10 > 5 gives 10 + 2 × 3 = 16. 2 Jan: 4 is not > 5, so the default q[12]
        // gives 3.5, with a lower-case q accepted. 3 Jan: no Q[12], so no row.
        TestHost.jdbc().update("insert into RALTANOR_PNSTFIKTIV values (9001, 'Q[11] > 5 : Q[11] + 2 * Q[12]; : q[12]', 1)");
        TestHost.jdbc().update("insert into RALTANOR_ROHABFLUSS_V values (11, date '2020-01-01', 1, 10), (12, date '2020-01-01', 1, 3),"
                + " (11, date '2020-01-02', 1, 4), (12, date '2020-01-02', 1, 3.5), (11, date '2020-01-03', 1, 9)");
        List<String> shown = answering(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("RALTANOR_PNSTFIKTIV")
                    .generateViewFrame().getViewPanel();
            panel.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(panel, "Alle Formeln übernehmen").doClick();
        });
        // The rebuild reports a single success dialog.
        assertEquals(List.of("Alle Formeln wurden übernommen!"), shown);
        assertEquals(List.of(16.0, 3.5), TestHost.jdbc().queryForList(
                "select MESSWERT from RALTANOR_ABFLUSS_V where PNST_NR=9001 order by DATUM", Double.class));
    }

    @Test
    void onGequaAlsoWaterLevelViewGetsFictiveGauge() throws Exception {
        TestHost.jdbc().update("delete from RALTANOR_PNSTFIKTIV");
        // Gauges 29101 and 29103 use numbers other than 90xx, and 29103's formula is a constant.
        TestHost.jdbc().update("insert into RALTANOR_PNSTFIKTIV values (9004, ': Q[21]', 1), (9005, ': Q[21]*2', 1),"
                + " (9006, ': Q[21]+Q[22]', 1), (29101, 'Q[29102] < 2 : Q[29102] * 2; : Q[29102]', 1), (29103, ': 5', 1)");
        TestHost.jdbc().update("insert into RALTANOR_ROHWASSERSTAND_V values (21, date '2021-05-01', 1, 1.75),"
                + " (22, date '2021-05-01', 1, 0.5), (21, date '2021-05-02', 1, 1.5)," // no value of 22 on the 2nd
                + " (29102, date '2021-05-01', 1, 1.5), (29102, date '2021-05-02', 1, 2.5)");
        System.setProperty("system.type", "GEQUA");
        try {
            answering(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("RALTANOR_PNSTFIKTIV")
                        .generateViewFrame().getViewPanel();
                panel.getJTable().setRowSelectionInterval(0, 0);
                TestHost.button(panel, "Alle Formeln übernehmen").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // 9004 gives 1.75, 1.5; 9005 doubles them to 3.5, 3.0; 9006 gives 1.75 + 0.5 = 2.25 and
        // nothing on the 2nd. 29101 gives 1.5 < 2 → 3.0, then 2.5 from the default. 29103 yields
        // no row at all.
        assertEquals(List.of(1.75, 1.5, 3.5, 3.0, 2.25, 3.0, 2.5), TestHost.jdbc().queryForList(
                "select MESSWERT from RALTANOR_WASSERSTAND_V where PNST_NR in (9004, 9005, 9006, 29101, 29103)"
                + " order by PNST_NR, DATUM", Double.class));
    }

    @Test
    void checkFormulasReportsSyntaxErrorAndSelectsItsRow() throws Exception {
        // 9002 is valid, 9003 has nothing between '>' and ':', and 9007 has nothing between '<'
        // and ':'.
        TestHost.jdbc().update("insert into RALTANOR_PNSTFIKTIV values (9002, ': Q[11] * 0.5', 1), (9003, 'Q[11] > : 1', 1),"
                + " (9007, 'Q[71] < : * 2', 1)");
        List<String> shown = answering(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("RALTANOR_PNSTFIKTIV")
                    .where("F.PNST_NR in (9002, 9003, 9007)").generateViewFrame().getViewPanel();
            panel.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(panel, "Formeln überprüfen").doClick();
            // The check covers both selected rows, and on an error it selects the faulty row 1, as
            // asserted below.
            panel.getJTable().setRowSelectionInterval(0, 1);
            TestHost.button(panel, "Formeln überprüfen").doClick();
            assertEquals(1, panel.getJTable().getSelectedRow());
            panel.getJTable().setRowSelectionInterval(2, 2); // a token made up in error recovery
            TestHost.button(panel, "Formeln überprüfen").doClick();
        });
        assertEquals(3, shown.size());
        assertEquals("Für alle markierten Messstellen erfolgreich!", shown.get(0));
        assertTrue(shown.get(1).contains("line 1:"), shown.get(1));
        // Each parser message gives line:column, and several messages are joined with newlines.
        assertEquals("line 1:8 missing INT at ':'\nline 1:10 no viable alternative at input '*'", shown.get(2));
    }

    /** Runs r on the Swing thread, closing each dialog it shows; returns the dialogs' messages. */
    static List<String> answering(TestHost.ThrowingRunnable r) throws Exception {
        List<String> messages = new ArrayList<>();
        // The Swing timer fires on the event thread every 50 ms. While r waits in a modal dialog,
        // that dialog's event loop keeps the timer running, so the message is recorded and the
        // dialog disposed and r goes on. messages is only touched on the event thread.
        Timer closer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    TestHost.find(w, JOptionPane.class, p -> true).forEach(p -> messages.add(String.valueOf(p.getMessage())));
                    w.dispose();
                }
            }
        });
        closer.start();
        try {
            TestHost.onEdt(r);
        } finally {
            // Stopped in finally so it cannot close dialogs of later tests.
            closer.stop();
        }
        return messages;
    }
}
