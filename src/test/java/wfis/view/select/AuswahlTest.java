/*
 * Tests the "Auswahl..." search form of several views by scripting a user. search() opens the view
 * with no data, turns dialogs on and starts a Swing Timer. Each tick offers the next Step to the
 * showing dialogs while doClick runs the modal loop. The Step lambdas pick list items, type
 * criteria, press localized buttons, or record texts into shown. After the click, search() returns
 * the keys of the rows shown. It captures the view's stored criteria into stored and deletes them,
 * so one search does not feed the next.
 */
package wfis.view.select;

import static java.util.Collections.nCopies;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.SelectDialogPanel;

/** "Auswahl..." of a view, answered as a user does: the search form's criteria (a folder or depth grid chosen from its
 * list, a value per column) select the rows; a wrong entry is shown and the form stays open. */
class AuswahlTest {

    /**
     * Holds the texts recorded by noted and message, in order; JUnit creates a new instance per
     * test, so each test starts empty.
     */
    private final List<String> shown = new ArrayList<>();
    private List<String> stored;

    @Test
    void folderChosenFromItsListSelectsItsSites() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (33001, 'Mappe 33', 1)");
        db.update("insert into GEW_MST (MST_NR, NAME) values (33011, 'A33'), (33012, 'B33'), (33013, 'C33')");
        // The folder holds 33011 and 33013 but not 33012.
        db.update("insert into GEW_ZT_MST_MAPPE_MST (BDO_NR, MST_NR) values (33001, 33011), (33001, 33013)");
        assertEquals(List.of(33011L, 33013L), search("GEW_MST", "MST.MST_NR between 33011 and 33013", "MST_NR",
                choose("Messstellenmappe"), item("Mappe 33"), ok()));
    }

    @Test
    void depthGridSelectsTheSamplesOfItsDepthRanges() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_RASTER (TR_NR, KURZNAME) values (33021, 'Raster 33')");
        db.update("insert into OFW_TIEFE (TR_NR, TIEFE_BEREICH) values (33021, 1), (33021, 2)");
        // The grid covers depth ranges 1 and 2, so only sampling sites 33031 and 33033 match, and
        // with them samples 33041 and 33043.
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, TIEFE_BEREICH) values (33031, 33030, 1), (33032, 33030, 3),"
                + " (33033, 33030, 2)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, PNST_NR) values (33041, 33030, 33031), (33042, 33030, 33032),"
                + " (33043, 33030, 33033)");
        assertEquals(List.of(33041L, 33043L), search("GEW_CH_PROBE", "P.PROB_NR between 33041 and 33043", "PROB_NR",
                choose("Tiefenraster"), item("Raster 33"), ok()));
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, PNST_NR) values (33044, 33030, 33031), (33045, 33030, 33032)");
        // For OFW_PROBE, 33044 is on range 1 and matches; 33045 is on range 3 and does not.
        assertEquals(List.of(33044L), search("OFW_PROBE", "P.PROB_NR between 33044 and 33045", "PROB_NR",
                choose("Tiefenraster"), item("Raster 33"), ok()));
    }

    /** The duration column is searched as h:mm:ss (ColumnDescDuration.checkSelectValue; "0:45" is refused, as a text
     *  that is no number), kept in seconds and shown as h:mm:ss (DurationSelectRenderer). */
    @Test
    void durationTypedInItsColumnSelectsTheRows() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The durations are kept in seconds: 1800 is 0:30:00, 2700 is 0:45:00 and 5400 is 1:30:00.
        db.update("insert into GEW_MESSWERT_MENGE_IMP (IMP_NR, DAUER) values (33051, 1800), (33052, 2700), (33053, 5400)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                + " values ('GEW_MESSWERT_MENGE_IMP', 'DAUER', '5400', 1)"); // as searched before
        // The stored 5400 is first shown as 1:30:00. "abc" and "<= 0:45" each raise a message. "<=
        // 0:45:00" is accepted as <= 2700, which selects 33051 and 33052.
        assertEquals(List.of(33051L, 33052L), search("GEW_MESSWERT_MENGE_IMP", "I.IMP_NR between 33051 and 33053", "IMP_NR",
                noted("Dauer"), column("Dauer", "abc"), ok(), message(), column("Dauer", "<= 0:45"), ok(), message(),
                column("Dauer", "<= 0:45:00"), ok()));
        assertEquals(List.of("1:30:00", "ung\u00fcltiger Wert: abc", "Teilausdruck hat nicht das erwartete Format hh:mm:ss."),
                shown);
        assertEquals(List.of("DAUER=<= 2700"), stored);
    }

    @Test
    void impossibleDateIsShownAndNotSearched() throws Exception {
        TestHost.jdbc().update("insert into GEW_PROBE (PROB_NR, DATUM) values (33061, DATE '2021-06-01')");
        // The form is cancelled after the message and the view was opened with no data, so no key
        // comes back.
        assertEquals(List.of(), search("GEW_CH_PROBE", "P.PROB_NR = 33061", "PROB_NR", enter("datumBis", "2021-13-31"), ok(),
                message(), cancel()));
        assertEquals(List.of("Ung\u00fcltige Eingabe datumBis: 2021-13-31"), shown);
    }

    /** A date is typed as the tables show it; an impossible one (31.04.) is refused, not read as 01.05. */
    @Test
    void germanDateSearches() throws Exception {
        TestHost.jdbc().update("insert into GEW_PROBE (PROB_NR, DATUM) values (38011, DATE '2021-04-30'),"
                + " (38012, DATE '2021-05-01')");
        // After 31.04.2021 is refused, "from 01.05.2021" keeps 38012 and drops 38011 of 30 April.
        assertEquals(List.of(38012L), search("GEW_CH_PROBE", "P.PROB_NR between 38011 and 38012", "PROB_NR",
                enter("datumVon", "31.04.2021"), ok(), message(), enter("datumVon", "01.05.2021"), ok()));
        assertEquals(List.of("Ung\u00fcltige Eingabe datumVon: 31.04.2021"), shown);
    }

    /** Agencies are typed as their numbers; a text that is none is refused, not stored to break every later search. */
    @Test
    void agencyNumbersSelectAndTextIsRefused() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME, AGENT_NR) values (44011, 'A44', 44001), (44012, 'B44', 44002),"
                + " (44013, 'C44', 44003)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR) values (44021, 44011), (44022, 44012), (44023, 44013)");
        // Agencies 44001 and 44002 own sites 44011 and 44012, and so samples 44021 and 44022.
        assertEquals(List.of(44021L, 44022L), search("GEW_CH_PROBE", "P.PROB_NR between 44021 and 44023", "PROB_NR",
                enter("zustDstNr", "abc"), ok(), message(), enter("zustDstNr", "44001, 44002"), ok()));
        assertEquals(List.of("ung\u00fcltiger Wert: abc"), shown);
    }

    /** A group made in GEW_PGRUPPE is given its parameters in its detail (double click) and selects their values. */
    @Test
    void parameterGroupSelectsTheValuesOfItsParameters() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PGRUPPE (PGRUPPE_NR, KURZNAME) values (38021, 'Gruppe 38')");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (38031, 38030)");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR) values (38041, 38031)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR) values (38051, 38041, 38061),"
                + " (38052, 38041, 38062), (38053, 38041, 38063)");
        TestHost.onEdt(() -> {
            ViewPanel groups = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PGRUPPE")
                    .where("G.PGRUPPE_NR=38021").generateViewFrame().getViewPanel();
            groups.getJTable().setRowSelectionInterval(0, 0);
            // The detail opened for the selected group is its parameter panel; each "Neu" appends
            // a row at the end, and that row's PARAMETER_NR is set.
            ViewPanel parameters = groups.openDefaultDetail(false);
            for (int parameter : new int[] {38061, 38063}) {
                TestHost.button(parameters, "Neu").doClick();
                ViewModel m = parameters.getViewModel();
                m.setValueAt(parameter, m.getRowCount() - 1, m.findColumn("PARAMETER_NR"));
            }
            TestHost.button(parameters, "Speichern").doClick();
        });
        // Only values of parameters 38061 and 38063 belong to the group.
        assertEquals(List.of(38051L, 38053L), search("GEW_MESSWERT", "M.MW_NR between 38051 and 38053", "MW_NR",
                choose("Parametergruppe"), item("Gruppe 38"), ok()));
    }

    @Test
    void riverBasinNumbersSelectTheRowsOfTheirSites() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The basins have numbers 747161, 747162 and 747171, with Kennzahl 24, 25 and 41.
        db.update("insert into GEW_FLUSSGEBIET (GEB_NR, KENNZAHL) values (747161, 24), (747162, 25), (747171, 41)");
        db.update("insert into GEW_POSITION (POSITION_NR, FLUSSGEBIET_NR) values (747101, 747161), (747102, 747162),"
                + " (747103, 747171)");
        db.update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME='GEW_MESSWERT_SUCHE'"); // other tests' criteria
        for (String table : List.of("GEW_MST (MST_NR, POSITION_NR", "GEW_PNST (PNST_NR, MST_NR",
                "GEW_PROBE (PROB_NR, MST_NR, PNST_NR", "OFW_PROBE (PROB_NR, MST_NR", "GEW_KOMBI_PROBE (KOMBI_NR, MST_NR",
                "GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR")) { // a row per site, numbered as the site
            // GEW_MST gets n and n - 10, so site 747111 sits at position 747101 in basin 747161,
            // and so on. Every other table gets n in each listed column, counted by splitting its
            // text on commas: "GEW_PNST (PNST_NR, MST_NR" gives "n, n".
            String cols = table.startsWith("GEW_MST") ? "n, n - 10" : String.join(", ", nCopies(table.split(",").length, "n"));
            // The closing parenthesis of the column list is added here.
            db.update("insert into " + table + ") select " + cols + " from (values (747111), (747112), (747113)) v(n)");
        }
        for (String view : List.of("GEW_MST MST.MST_NR", "GEW_CH_PROBE P.PROB_NR", "OFW_PROBE P.PROB_NR",
                "GEW_KOMBI_PROBE K.KOMBI_NR", "GEW_MESSWERT M.MW_NR", "GEW_MESSWERT_SUCHE M.MW_NR")) {
            String[] v = view.split(" ");
            // The key column is the part after the dot, and the view text serves as the failure
            // message; basins 747161 and 747162 give rows 747111 and 747112.
            assertEquals(List.of(747111L, 747112L), search(v[0], v[1] + " between 747111 and 747113",
                    v[1].substring(v[1].indexOf('.') + 1), enter("flussgebietNr", "747161, 747162"), ok()), view);
        }
        // A Kennzahl from 25 takes basins 25 and 41, and so rows 747112 and 747113.
        assertEquals(List.of(747112L, 747113L), search("GEW_MESSWERT_SUCHE", "M.MW_NR between 747111 and 747113", "MW_NR",
                enter("flKennzahlVon", "25"), ok()));
    }

    /** One answer of the user: false while the dialog is not the one it answers. */
    private interface Step {
        boolean answer(JDialog dialog);
    }

    /** Opens the view (the test's rows, none read), presses its "Auswahl..." with the dialogs shown and answers them;
     *  the keys of the rows shown then. The criteria stored are noted, then removed. */
    private List<Long> search(String view, String where, String key, Step... steps) throws Exception {
        List<Long> keys = new ArrayList<>();
        // The step index is held in an array so the listener lambda can advance it.
        int[] next = {0};
        long end = System.currentTimeMillis() + 20000;
        // javax.swing.Timer fires on the Swing thread, and it keeps firing while doClick waits in
        // a modal dialog.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // At most one step is answered per tick; returning here makes the next step wait
                // for the next tick, when its dialog may be showing.
                if (w instanceof JDialog && w.isShowing() && next[0] < steps.length && answers(steps[next[0]], (JDialog) w)) {
                    next[0]++;
                    return;
                } else if (w instanceof JDialog && w.isShowing() && System.currentTimeMillis() > end) {
                    w.dispose(); // an answer that does not come
                }
            }
        });
        try {
            TestHost.onEdt(() -> {
                // noData opens the view with no rows, and the where clause limits any later search
                // to the test's rows.
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).andWhere(where).noData()
                        .generateViewFrame().getViewPanel();
                // showDialogs is true only during the click and is reset in finally, together with
                // stopping the timer.
                Global.showDialogs = true;
                timer.start();
                try {
                    TestHost.find(panel, AbstractButton.class, b -> "Auswahl...".equals(b.getText())
                            && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0).doClick();
                } finally {
                    timer.stop();
                    Global.showDialogs = false;
                }
                ViewModel model = panel.getViewModel();
                for (int row = 0; row < model.getRowCount(); row++) {
                    keys.add(((Number) model.getValueAt(row, model.findColumn(key))).longValue());
                }
            });
        } finally {
            // Runs even when the click fails and records each non-null criterion as NAME=VALUE,
            // sorted.
            stored = TestHost.jdbc().queryForList("select CRITERIA_NAME || '=' || CRITERIA_VALUE from XCNF_SELECT_CRITERIA"
                    + " where VIEW_NAME=? and CRITERIA_VALUE is not null order by 1", String.class, view);
            TestHost.jdbc().update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME=?", view);
        }
        // Every step must have been answered, or the scripted dialogs did not appear as expected.
        assertEquals(steps.length, next[0]);
        return keys;
    }

    /** A step that fails (e.g. a criterion not in the form) answers nothing: the dialog is closed when the time is up. */
    private static boolean answers(Step step, JDialog d) {
        try {
            return step.answer(d);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isForm(JDialog d) {
        // A dialog counts as the search form when it contains a SelectDialogPanel.
        return !TestHost.find(d, SelectDialogPanel.class, p -> true).isEmpty();
    }

    private static boolean press(JDialog d, String uiKey) {
        // UIManager supplies the localized button text, so the lookup matches the running look and
        // feel.
        TestHost.button(d, UIManager.getString(uiKey)).doClick();
        return true;
    }

    /** "…" beside the criterion: its list is shown. */
    private static Step choose(String criterion) {
        return d -> {
            if (!isForm(d)) {
                return false;
            }
            JCheckBox box = TestHost.find(d, JCheckBox.class, b -> criterion.equals(b.getText())).get(0);
            // The button two components after the checkbox in the same parent is clicked.
            // invokeLater lets this tick return before the list dialog, which is modal, opens.
            int i = Arrays.asList(box.getParent().getComponents()).indexOf(box);
            SwingUtilities.invokeLater(((AbstractButton) box.getParent().getComponent(i + 2))::doClick);
            return true;
        };
    }

    /** The item chosen in the list shown. */
    private static Step item(String name) {
        return d -> {
            if (!"Auswahl".equals(d.getTitle())) {
                return false;
            }
            // The list is shown either as a combo box or as a JList.
            List<JComboBox> combo = TestHost.find(d, JComboBox.class, c -> true);
            if (combo.isEmpty()) {
                TestHost.find(d, JList.class, l -> true).get(0).setSelectedValue(name, true);
            } else {
                combo.get(0).setSelectedItem(name);
            }
            press(d, "OptionPane.okButtonText");
            return true;
        };
    }

    /** The criterion ticked and typed in. */
    private static Step enter(String criterion, String text) {
        return d -> {
            if (!isForm(d)) {
                return false;
            }
            JCheckBox box = TestHost.find(d, JCheckBox.class, b -> criterion.equals(b.getText())).get(0);
            int i = Arrays.asList(box.getParent().getComponents()).indexOf(box);
            box.setSelected(true);
            ((JTextField) box.getParent().getComponent(i + 1)).setText(text);
            return true;
        };
    }

    /** The text the column's cell of the form's column criteria shows is noted. */
    private Step noted(String header) {
        return d -> {
            if (!isForm(d)) {
                return false;
            }
            JTable t = TestHost.find(d, JTable.class, x -> true).get(0);
            int c = t.getColumnModel().getColumnIndex(header);
            // prepareRenderer returns the configured renderer for row 0, which is read as a JLabel
            // to get the displayed text.
            shown.add(((JLabel) t.prepareRenderer(t.getCellRenderer(0, c), 0, c)).getText());
            return true;
        };
    }

    /** The text typed into the column's cell of the form's column criteria. */
    private static Step column(String header, String text) {
        return d -> {
            if (!isForm(d)) {
                return false;
            }
            JTable t = TestHost.find(d, JTable.class, x -> true).get(0);
            // Row 0 of the form's table holds the column criteria; the text goes into the editor
            // that editCellAt opened.
            t.editCellAt(0, t.getColumnModel().getColumnIndex(header));
            ((JTextComponent) t.getEditorComponent()).setText(text);
            return true;
        };
    }

    private static Step ok() {
        // The && chain presses OK only on the form; on any other dialog the step stays unanswered.
        return d -> isForm(d) && press(d, "OptionPane.okButtonText");
    }

    private static Step cancel() {
        return d -> isForm(d) && press(d, "OptionPane.cancelButtonText");
    }

    /** The message shown is noted and closed. */
    private Step message() {
        return d -> {
            // Only panes with a String message are taken; shown.add returns true, so the chain
            // goes on to press OK.
            List<JOptionPane> panes = TestHost.find(d, JOptionPane.class, p -> p.getMessage() instanceof String);
            return !panes.isEmpty() && shown.add((String) panes.get(0).getMessage()) && press(d, "OptionPane.okButtonText");
        };
    }
}
