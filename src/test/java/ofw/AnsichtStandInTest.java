/*
 * Checks the pivot dialogs Ansicht A, B and C opened from the GEW_MESSWERT view: what their cells
 * show, which cells can be edited, and which row commands they refuse. Each test inserts its own
 * sites, samples and values. The pivot is inspected through a callback registered with
 * TestHost.inNextDialog before the matching "Ansicht" button is clicked. Tests that switch system
 * type set "system.type" only around their work and clear it in finally.
 */
package ofw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Ansicht A/B/C of the measured values: what their cells show and take. */
class AnsichtStandInTest {

    private static ViewPanel openValues() throws Exception {
        // refresh loads the rows, so the view has the inserted values before any pivot is opened.
        ViewPanel panel = TestHost.openView("GEW_MESSWERT");
        panel.refresh();
        return panel;
    }

    /** GEQUA: a value below its BG shows "<BG" in Ansicht B, as on FISGEW. */
    @Test
    void gequaAnsichtBShowsAValueBelowBg() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (749101, 749100, 'P747')");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (749111, 749101, DATE '1947-05-04')");
        // The value is null with MW_KNZ_NR 1 and a BG of 0.05, so the cell is expected to show the
        // BG behind "<", with a decimal comma.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT, MW_KNZ_NR,"
                + " BESTIMMUNGS_GRENZE) values (749121, 749111, 749131, 1, null, 1, 0.05)");
        List<String> shown = new ArrayList<>();
        System.setProperty("system.type", "GEQUA");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = openValues();
                // The pivot's column is named by the parameter number, and its row is found by the
                // sample number given as a Long.
                TestHost.inNextDialog(pivot -> shown.add(TestHost.shownText(pivot.getJTable(), pivot.getJTable()
                        .convertRowIndexToView(ViewModels.findRowByValue(pivot.getViewModel(), "PROB_NR", 749111L)),
                        pivot.getViewModel().findColumn("749131"))));
                TestHost.button(panel, "Ansicht B").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        assertEquals(List.of("<0,05"), shown);
    }

    /** An empty cell takes a value in Ansicht B (a parameter of the sample), not in A (a date) or C (a short name). */
    @Test
    void onlyAnEmptyCellOfAnsichtBTakesAValue() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (749401, 749400, 'P7472')");
        // Two samples, each with one value of a different parameter, leave an empty cell in every
        // pivot: the parameter 749431 row has no value for the second sample.
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (749411, 749401, DATE '1947-05-04'),"
                + " (749412, 749401, DATE '1947-06-04')");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (749431, 'K749431'), (749432, 'K749432')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT) values"
                + " (749421, 749411, 749431, 1, 1.5), (749422, 749412, 749432, 1, 2.5)");
        List<Boolean> editable = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = openValues();
            // Each entry gives the Ansicht, the key column used to find the row, and the column
            // header to test. A looks up the row of parameter 749431 and tests the date column of
            // the second sample. B and C look up the row of sample 749411 and test the column of
            // parameter 749432, headed in C by its short name.
            for (String[] v : new String[][] {{"A", "PARAMETER_NR", "04.06.1947"}, {"B", "PROB_NR", "749432"},
                {"C", "PROB_NR", "K749432"}}) { // the row of parameter 749431 / sample 749411, its empty cell
                TestHost.inNextDialog(pivot -> {
                    JTable t = pivot.getJTable();
                    // Ansicht A is given the parameter number as an Integer, while B and C are
                    // given the sample number as a Long.
                    Object key = "A".equals(v[0]) ? (Object) 749431 : (Object) 749411L;
                    // getColumnIndex searches the column model by identifier, so it already
                    // returns a view index.
                    editable.add(t.isCellEditable(t.convertRowIndexToView(ViewModels.findRowByValue(pivot.getViewModel(),
                            v[1], key)), t.getColumnModel().getColumnIndex(v[2])));
                });
                TestHost.button(panel, "Ansicht " + v[0]).doClick();
            }
        });
        assertEquals(List.of(false, true, false), editable);
    }

    /**
     * Ansicht B, all three systems: the site, date and layer of a sample take no typing ("Speichern" would not keep it;
     * SCHICHT_NR of the base view is not editable 2), its value does.
     */
    @Test
    void ansichtBTakesNoTypingInKeyOrInfoCells() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (935301, 935300, 'P9353')");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, SCHICHT_NR) values (935311, 935301, DATE '1953-05-04', 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT) values"
                + " (935321, 935311, 935331, 1, 1.5)");
        List<Boolean> editable = new ArrayList<>();
        for (String system : new String[] {"FISGEW", "GEQUA", "FAQHYD"}) {
            System.setProperty("system.type", system);
            try {
                TestHost.onEdt(() -> {
                    ViewPanel panel = openValues();
                    TestHost.inNextDialog(pivot -> {
                        JTable t = pivot.getJTable();
                        int row = t.convertRowIndexToView(ViewModels.findRowByValue(pivot.getViewModel(), "PROB_NR", 935311L));
                        // Tests the site, the date, the layer and the value of sample 935311, with
                        // model columns converted to view columns.
                        for (String c : new String[] {"MST_NR", "DATUM", "SCHICHT_NR", "935331"}) {
                            editable.add(t.isCellEditable(row, t.convertColumnIndexToView(pivot.getViewModel().findColumn(c))));
                        }
                    });
                    TestHost.button(panel, "Ansicht B").doClick();
                });
            } finally {
                System.clearProperty("system.type");
            }
        }
        List<Boolean> expected = new ArrayList<>();
        // Three system types times four columns make twelve flags; each system must give false for
        // site, date and layer and true for the value.
        Collections.nCopies(3, List.of(false, false, false, true)).forEach(expected::addAll);
        assertEquals(expected, editable);
    }

    /** "Zeilen einfügen", "Neu" and "Kopieren" in Ansicht A/B/C add no row, "Löschen" deletes none (it would not reach
     *  the values); "Zeilen einfügen" says why. */
    @Test
    void ansichtTakesNoNewRowsAndDeletesNone() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (935401, 935400, 'P9354')");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (935411, 935401, DATE '1954-05-04')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT) values"
                + " (935421, 935411, 935431, 1, 1.5)");
        List<Integer> added = new ArrayList<>();
        // The global dialog flag is saved and restored in finally, so tests that run later see it
        // unchanged.
        boolean show = Global.showDialogs;
        // MessageDialogs collects the messages shown while it is open.
        try (MessageDialogs dialogs = new MessageDialogs()) {
            // Dialogs must be on here so that the paste refusal is shown and collected.
            Global.showDialogs = true;
            TestHost.onEdt(() -> {
                ViewPanel panel = openValues();
                for (String v : new String[] {"A", "B", "C"}) {
                    TestHost.inNextDialog(pivot -> {
                        // The row count is taken before the commands run, so each Ansicht adds the
                        // difference it leaves.
                        int rows = pivot.getViewModel().getRowCount();
                        pivot.getJTable().setRowSelectionInterval(0, 0);
                        // A row is copied first so that "Zeilen einfügen" has something to paste.
                        TestHost.button(pivot, "Zeilen kopieren").doClick();
                        TestHost.button(pivot, "Zeilen einf\u00fcgen").doClick();
                        TestHost.button(pivot, "Neu").doClick();
                        TestHost.button(pivot, "Kopieren").doClick();
                        TestHost.button(pivot, "L\u00f6schen").doClick();
                        added.add(pivot.getViewModel().getRowCount() - rows);
                    });
                    TestHost.button(panel, "Ansicht " + v).doClick();
                }
            });
            assertEquals(List.of(0, 0, 0), added);
            // Exactly one message per Ansicht, all from pasting, so "Neu", "Kopieren" and
            // "Löschen" show none.
            assertEquals(List.of("A", "B", "C").stream().map(v -> "Einfügen nicht möglich: Messwerte Ansicht " + v
                    + " nimmt keine neuen Zeilen an").toList(), dialogs.messages);
        } finally {
            Global.showDialogs = show;
        }
    }
}
