/*
 * Exercises the pivot views "Ansicht A" and "Ansicht B" of the GEW_MESSWERT view. Each test
 * inserts points, samples and values, opens the view on the event thread and clicks a button that
 * opens the pivot in a modal dialog. The dialog blocks the click, so the code that reads or edits
 * the pivot is queued first, with invokeLater or TestHost.inNextDialog, and runs while the dialog
 * shows. The first test reads the model directly, the second the rendered text under system type
 * GEQUA. The third types a value, saves it, and then edits it again in OFW_MESSWERT_GUETE.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Ansicht A: one row per sampling point, kind of sample, medium and parameter; one column per date. */
class GewMwCmdPanelTest {

    @Test
    void ansichtAPivotsBySamplingPointAndParameter() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (6601, 6600, 'P1'), (6602, 6600, 'P2')");
        // P1 has samples on two dates and P2 one on the first date. All share kind 1 and medium 1,
        // so the pivot gets one row per point.
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR) values"
                + " (6611, 6601, DATE '2021-05-04', 1, 1), (6612, 6601, DATE '2021-06-04', 1, 1), (6613, 6602, DATE '2021-05-04', 1, 1)");
        // Every value is parameter 661 in dimension 1. P1's row should carry 1.5 and 2.5 in two
        // date columns, and P2's row only 3.5.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT) values"
                + " (66111, 6611, 661, 1, 1.5), (66121, 6612, 661, 1, 2.5), (66131, 6613, 661, 1, 3.5)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = TestHost.openView("GEW_MESSWERT");
            panel.refresh();
            // This is queued before the click below. The modal dialog blocks doClick, and this
            // runnable runs from the dialog's event loop. Disposing the window afterwards is what
            // lets doClick return.
            SwingUtilities.invokeLater(() -> { // the user reads the pivot in the modal dialog and closes it
                for (Window w : Window.getWindows()) {
                    if (w instanceof ViewDialog && w.isShowing()) {
                        ViewModel pivot = ((ViewDialog) w).getViewPanel().getViewModel();
                        // The first five columns are the row keys. Their names are the first five
                        // entries of the expected list.
                        for (int c = 0; c < 5; c++) {
                            shown.add(pivot.getColumnName(c));
                        }
                        int pnst = pivot.findColumn("PNST");
                        for (int r = 0; r < pivot.getRowCount(); r++) {
                            // Only rows whose first column (PNST_NR) starts with "660" are kept,
                            // so only 6601 and 6602 count.
                            if (String.valueOf(pivot.getValueAt(r, 0)).startsWith("660")) {
                                List<Object> row = new ArrayList<>(List.of(pivot.getValueAt(r, pnst)));
                                // Date columns come after BEMERKUNG. Empty cells are skipped, so
                                // P2, which has no value on the second date, yields ["P2", 3.5].
                                for (int c = pivot.findColumn("BEMERKUNG") + 1; c < pivot.getColumnCount(); c++) {
                                    if (pivot.getValueAt(r, c) != null) {
                                        row.add(pivot.getValueAt(r, c));
                                    }
                                }
                                shown.add(row);
                            }
                        }
                        w.dispose();
                    }
                }
            });
            TestHost.button(panel, "Ansicht A").doClick();
        });
        assertEquals(List.of("PNST_NR", "ART_PROBE_NR", "MEDIUM_NR", "PARAMETER_NR", "DIMENSION_NR",
                List.of("P1", 1.5, 2.5), List.of("P2", 3.5)), shown);
    }

    /** GEQUA: Ansicht B shows a row per sample with its site's GCODE. */
    @Test
    void gequaAnsichtBShowsTheSitesCode() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME, GCODE) values (4200, 'Pöhl42', 'DESN_42')");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (4201, 4200, 'P42')");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR, TIEFE) values"
                + " (4211, 4201, DATE '1942-05-04', 1, 1, 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT, MW_KNZ_NR) values"
                + " (42111, 4211, 421, 1, 1.5, 0)");
        List<Object> shown = new ArrayList<>();
        // The property switches the application to GEQUA. The finally block clears it, even on
        // failure, so other tests do not run as GEQUA.
        System.setProperty("system.type", "GEQUA");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("GEW_MESSWERT");
                panel.refresh();
                TestHost.inNextDialog(pivot -> {
                    ViewModel m = pivot.getViewModel();
                    // The model row is found by PROB_NR and converted to the table's view index,
                    // because the table may be sorted.
                    int r = pivot.getJTable().convertRowIndexToView(ViewModels.findRowByValue(m, "PROB_NR", 4211L));
                    // "421" is the column named after parameter 421. The expected texts show depth
                    // 2 as "2" and the value 1.5 rendered with a decimal comma as "1,5".
                    for (String c : List.of("PNST", "TIEFE", "GCODE", "421")) {
                        shown.add(TestHost.shownText(pivot.getJTable(), r, m.findColumn(c)));
                    }
                });
                TestHost.button(panel, "Ansicht B").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        assertEquals(List.of("P42", "2", "DESN_42", "1,5"), shown);
    }

    /** Ansicht B: a value typed in an empty cell (a parameter the sample lacks) is a new value of that sample, in the
     * parameter's unit, with VK/PV 1, so "Messwerte Gewässergüte" takes an edit of it. */
    @Test
    void ansichtBStoresAValueTypedInAnEmptyCell() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (640301, 6403, 'P43')");
        // Sample 640311 holds only parameter 64031. Sample 640312 holds 64032 in dimension 3, so
        // Ansicht B has an empty cell for 640311 under 64032.
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (640311, 640301, DATE '1943-05-04'),"
                + " (640312, 640301, DATE '1943-06-04')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT) values"
                + " (6403111, 640311, 64031, 1, 1.5), (6403121, 640312, 64032, 3, 2.5)");
        TestHost.onEdt(() -> {
            ViewPanel panel = TestHost.openView("GEW_MESSWERT");
            panel.refresh();
            TestHost.inNextDialog(pivot -> {
                ViewModel m = pivot.getViewModel();
                // This types into that empty cell, creating a value the sample did not have.
                m.setValueAt(7.5, ViewModels.findRowByValue(m, "PROB_NR", 640311L), m.findColumn("64032"));
            });
            TestHost.button(panel, "Ansicht B").doClick();
            // The save happens after the dialog has closed and doClick of "Ansicht B" has
            // returned.
            TestHost.button(panel, "Speichern").doClick();
            // Opens "Messwerte Gewässergüte" on just the new value; M is the view's alias for the
            // value table.
            ViewPanel guete = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_MESSWERT_GUETE")
                    .andWhere("M.PROB_NR=640311 and M.PARAMETER_NR=64032").generateViewFrame().getViewPanel();
            // The second edit and its save only go through if the new row carries VK and PV.
            guete.getViewModel().setValueAt(8.5, 0, guete.getViewModel().findColumn("MESSWERT"));
            TestHost.button(guete, "Speichern").doClick(); // "Messwerte Gewässergüte" checks VK/PV (MwGueteValidator)
        });
        // Exactly one row must exist: 8.5 from the second edit, dimension 3 as the parameter has
        // elsewhere, and VK and PV both 1.
        assertEquals(List.of(Map.of("MESSWERT", 8.5, "DIMENSION_NR", 3, "VERTRAUENSKLASSE_NR", 1, "PRUEFVERMERK_NR", 1)),
                db.queryForList("select MESSWERT, DIMENSION_NR, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR from GEW_MESSWERT_GUETE"
                        + " where PROB_NR=640311 and PARAMETER_NR=64032"));
    }
}
