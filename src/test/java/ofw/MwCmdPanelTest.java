/*
 * Checks the pivots of OFW_MESSWERT_GUETE for a stored parameter list. It covers what Ansicht B
 * shows and stores when a cell is edited, the date headers of Ansicht A, and the FAQHYD
 * sampling-point columns. The list, samples, values and criteria inserted once in @BeforeAll are
 * shared by the first two tests. Two tests queue their work with SwingUtilities.invokeLater before
 * the click, and it runs while the pivot dialog is showing. There it reads the dialog, then
 * disposes it so that the click returns.
 */
package ofw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Ansicht B: one row per sample, one column per parameter of the Par-Liste; a value edited there is saved. Ansicht A:
 * one column per date.
 */
class MwCmdPanelTest {

    @BeforeAll
    static void values() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (7801, 'PL78', 4)");
        // The list's SORTIERUNG puts parameter 7812 before 7811, and that order is seen in the
        // last two pivot columns.
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (7801, 7812, 1), (7801, 7811, 2)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, SCHICHT_NR) values (7821, 7831, DATE '2021-05-04', 1),"
                + " (7822, 7831, DATE '2021-06-04', 1)");
        // Sample 7821 has both parameters. Sample 7822 has only 7811, with no value, MW_KNZ_NR 1
        // and a BG of 0.5, and it has no 7812 row at all.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR,"
                + " MW_KNZ_NR, BESTIMMUNGS_GRENZE) values (7841, 7821, 7811, 1.5, 1, 1, 0, null),"
                + " (7842, 7821, 7812, 2.5, 1, 1, 0, null), (7843, 7822, 7811, null, 1, 1, 1, 0.5)"); // < BG 0,5
        // Both criteria carry CONTEXT_NR 7801, so they apply only once openValues sets that
        // context.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.parListe', 'PL78', 1, 7801),"
                + " ('OFW_MESSWERT_GUETE', 'start.parListeNr', '7801', null, 7801)");
    }

    /** The measured values of the Par-Liste PL78. */
    private static ViewPanel openValues() throws Exception {
        ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
        // The context must be set before silentSelection so that the criteria stored for 7801 are
        // used.
        panel.setContext(7801L);
        panel.silentSelection();
        return panel;
    }

    @Test
    void ansichtBPivotsAndEditsValues() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        List<List<Object>> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = openValues();
            SwingUtilities.invokeLater(() -> { // the user in the modal dialog: reads the pivot, edits a cell, closes it
                for (Window w : Window.getWindows()) {
                    if (w instanceof ViewDialog && w.isShowing()) {
                        JTable table = ((ViewDialog) w).getViewPanel().getJTable();
                        ViewModel pivot = ((ViewDialog) w).getViewPanel().getViewModel();
                        // Each cell's text is taken from its renderer's JLabel, so the list holds
                        // what the user sees rather than the raw values.
                        for (int r = 0; r < table.getRowCount(); r++) {
                            List<Object> line = new ArrayList<>();
                            // Only the last two columns are read; they are the parameter columns
                            // after any leading columns.
                            for (int c = table.getColumnCount() - 2; c < table.getColumnCount(); c++) {
                                line.add(table.getColumnName(c) + "=" + ((JLabel) table.getCellRenderer(r, c)
                                        .getTableCellRendererComponent(table, table.getValueAt(r, c), false, false, r, c))
                                        .getText());
                            }
                            shown.add(line);
                        }
                        // Fills the empty cell of row 1 (sample 7822) for parameter 7812, a value
                        // that does not yet exist in the database.
                        pivot.setValueAt(4.75, 1, pivot.findColumn("7812"));
                        w.dispose();
                    }
                }
            });
            TestHost.button(panel, "Ansicht B").doClick();
            // "Speichern" is clicked on the base panel after the pivot has closed; the stored 4.75
            // is checked after this save.
            TestHost.button(panel, "Speichern").doClick();
        });
        // Row 1 shows nothing for 7812 and shows "<0,5" for the null value below its BG.
        assertEquals(List.of(List.of("7812=2,5", "7811=1,5"), List.of("7812=", "7811=<0,5")), shown);
        // The edit must have created or filled the value of sample 7822 for parameter 7812.
        assertEquals(4.75, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where PROB_NR=7822 and PARAMETER_NR=7812",
                Double.class));
    }

    @Test
    void ansichtAHeadsItsColumnsWithTheDates() throws Exception {
        List<Object> headers = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = openValues();
            SwingUtilities.invokeLater(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ViewDialog && w.isShowing()) {
                        JTable table = ((ViewDialog) w).getViewPanel().getJTable();
                        // The last two headers of Ansicht A are the two sample dates, earlier
                        // first, in day.month.year form.
                        for (int c = table.getColumnCount() - 2; c < table.getColumnCount(); c++) {
                            headers.add(table.getColumnModel().getColumn(c).getHeaderValue());
                        }
                        w.dispose();
                    }
                }
            });
            TestHost.button(panel, "Ansicht A").doClick();
        });
        assertEquals(List.of("04.05.2021", "04.06.2021"), headers);
    }

    /** FAQHYD: Ansicht B shows the samples' sampling points; a sample without one shows no depth. */
    @Test
    void faqhydAnsichtBShowsSamplingPoints() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (4301, 4331, 'P43')");
        // Sample 4321 has sampling point 4301 and depth 2; sample 4322 has no sampling point and
        // depth 5.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, PNST_NR, DATUM, TIEFE) values"
                + " (4321, 4331, 4301, DATE '1943-05-04', 2), (4322, 4331, null, DATE '1943-06-04', 5)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR) values"
                + " (4341, 4321, 4311, 1.5, 0), (4342, 4322, 4311, 2.5, 0)");
        // A year window bound to site 4331 selects both samples once the panel's context is set to
        // that site.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.datumVon', '1943-01-01', 1, 4331),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumBis', '1943-12-31', 1, 4331)");
        List<Object> shown = new ArrayList<>();
        System.setProperty("system.type", "FAQHYD");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("OFW_MESSWERT_GUETE");
                panel.setContext(4331L);
                panel.silentSelection();
                TestHost.inNextDialog(pivot -> {
                    for (int r = 0; r < pivot.getJTable().getRowCount(); r++) {
                        for (String c : List.of("PNST", "TIEFE", "4311")) {
                            // For each row, shows the point, the depth and the value of parameter
                            // 4311, in that order.
                            shown.add(TestHost.shownText(pivot.getJTable(), r, pivot.getViewModel().findColumn(c)));
                        }
                    }
                });
                TestHost.button(panel, "Ansicht B").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // The second row shows neither point nor depth, even though the sample has depth 5.
        assertEquals(List.of("P43", "2", "1,5", "", "", "2,5"), shown);
    }
}
