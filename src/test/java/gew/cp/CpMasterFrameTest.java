/*
 * Drives the CP workbench through its Swing controls. @BeforeAll inserts one CP folder with
 * sampling point 94 and twenty values of parameter 9401: nineteen between 10 and 12 and one of 100
 * (MW_NR 940219). It opens the workbench from the menu and a double click in the folder list, and
 * keeps it in a static field that every test shares. Modal dialogs (search, options, chooser) are
 * answered by Swing timers, started before the click that opens them, that poll every 50 ms for
 * the showing window. Tests check GEW_CP_RESULTS, XCNF_PARAMETER and the series model. Tests that
 * change the search, the options or the values set them back or delete their rows in finally,
 * since the frame and the data carry over to the next test.
 */
package gew.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.Layer;
import org.jfree.data.general.DatasetUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import garvenor.dt.ui.BdosViewPanel;
import wfis.MessageDialogs;
import wfis.TestHost;
import gew.cp.graph.MyItemRenderer;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.diagramm.jfreechart.SelectableChartPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The CP workbench: opened from its folder, it loads the series of the values and checks them. */
class CpMasterFrameTest {

    /**
     * This is the workbench opened in openFolder. Every test uses this one frame, so the search,
     * options and results one test leaves behind are what the next test starts from.
     */
    private static CpMasterFrame frame;

    @BeforeAll
    static void openFolder() throws Exception {
        TestHost.start();
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (940001, 'CP-Test', 40, 1)");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME, LANGNAME) values (9401, 'CP', 'CP-Testparameter')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (1, 9401, 1)");
        // The value at index 19 is the outlier of 100. It is stored as MW_NR 940219, which the
        // check tests expect as the only failed value.
        double[] values = {10, 11, 10, 12, 11, 10, 12, 11, 10, 11, 12, 10, 11, 10, 12, 11, 10, 11, 12, 100};
        for (int i = 0; i < values.length; i++) {
            // The month is 1 + i % 9 and the day is "1" followed by i / 9. For example, i = 0
            // gives 2020-01-10, i = 17 gives 2020-09-11 (the latest date) and i = 19 gives
            // 2020-02-12. Months stay within 1 to 9, so "2020-0" always yields a two-digit month.
            db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR) values (?, 94, ?, 1, 1)",
                    940100 + i, java.sql.Timestamp.valueOf("2020-0" + (1 + i % 9) + "-1" + i / 9 + " 10:00:00"));
            // All twenty values share the same limit and marks. Some tests change MW_KNZ_NR or
            // VERTRAUENSKLASSE_NR of single rows and set them back in finally.
            db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR,"
                    + " DIMENSION_NR, PRUEFVERMERK_NR, VERTRAUENSKLASSE_NR) values (?, ?, 9401, ?, 1, 0, 1, 2, 1)",
                    940200 + i, 940100 + i, values[i]);
        }
        TestHost.onEdt(() -> {
            // The menu item opens the folder list that doubleClickFolder then searches for
            // GEW_CP_MAPPE.
            TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                    i -> "Chemie-Plausibilisierung".equals(i.getText())).get(0).doClick();
            frame = doubleClickFolder();
        });
    }

    /** Double click on the test folder in the folder list; the workbench it opens (its search answered with OK). */
    private static CpMasterFrame doubleClickFolder() {
        return doubleClickFolder(940001, CpMasterFrameTest::answerSearchWithOk);
    }

    /** Double click on the folder in the folder list; the workbench it opens (answer answers its search). */
    private static CpMasterFrame doubleClickFolder(long bdoNr, Runnable answer) {
        // The workbenches already open are recorded, so the one this double click opens can be
        // told apart.
        List<CpMasterFrame> open = TestHost.find(TestHost.desktop(), CpMasterFrame.class, f -> true);
        BdosViewPanel folders = TestHost.find(TestHost.desktop(), BdosViewPanel.class,
                p -> "GEW_CP_MAPPE".equals(p.getViewName())).get(0);
        ViewModel model = folders.getViewModel();
        // rowOf gives a model row, and the table may be sorted, so the row is converted to its
        // view index before selecting and locating the cell.
        int row = rowOf(model, "BDO_NR", bdoNr);
        JTable table = folders.getJTable();
        int view = table.convertRowIndexToView(row);
        table.setRowSelectionInterval(view, view);
        // The answer is armed before the double click. The search dialog the click opens is modal,
        // so the dispatch below returns only after the answer has closed that dialog.
        answer.run();
        Rectangle cell = table.getCellRect(view, 0, true);
        // The click count is 2, and the point is 2 pixels inside the cell of column 0 in the
        // selected row.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                cell.x + 2, cell.y + 2, 2, false)); // double click opens the folder
        return TestHost.find(TestHost.desktop(), CpMasterFrame.class, f -> !open.contains(f)).get(0);
    }

    /** Presses OK in the search dialog the workbench shows (modal) when it opens or loads. */
    private static void answerSearchWithOk() {
        answerSearch(Map.of());
    }

    /** Enters the criteria (name to value; the others off) in the search dialog when it shows and presses OK. */
    private static void answerSearch(Map<String, String> criteria) {
        // The timer stops as soon as it finds the dialog, so the criteria are entered and OK
        // pressed once.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof CpSelectDialog && w.isShowing()) {
                    timer.stop();
                    List<JCheckBox> on = TestHost.find(w, JCheckBox.class, b -> true);
                    List<JTextField> fields = TestHost.find(w, JTextField.class, f -> true);
                    // The i-th text field is taken to belong to the i-th check box. A box is
                    // ticked only if its text is a key of criteria, and its field gets that value
                    // or is emptied. Keys that match no box are ignored.
                    for (int i = 0; i < on.size(); i++) {
                        on.get(i).setSelected(criteria.containsKey(on.get(i).getText()));
                        fields.get(i).setText(criteria.getOrDefault(on.get(i).getText(), ""));
                    }
                    // The button text is trimmed before comparing with the OK label.
                    TestHost.find(w, AbstractButton.class, b -> Labels.okLabel().equals(b.getText().trim()))
                            .get(0).doClick();
                }
            }
        });
        timer.start();
    }

    private static ViewModel series() {
        return frame.getMasterData().getModelMessReihen();
    }

    /** The model row whose column has the value. */
    private static int rowOf(ViewModel model, String column, long value) {
        int row = 0;
        // rowOf scans from row 0 with no bound, so a value that is not in the column runs past the
        // last row and throws there.
        while (((Number) model.getValueAt(row, model.findColumn(column))).longValue() != value) {
            row++;
        }
        return row;
    }

    @Test
    void openedFolderShowsTheSeriesOfTheValues() throws Exception {
        TestHost.onEdt(() -> {
            ViewModel mr = series();
            // The series of sampling point 94 must carry parameter 9401 and start at the earliest
            // sample, 2020-01-10 (i = 0).
            int row = rowOf(mr, "PNST_NR", 94);
            assertEquals(9401, ((Number) mr.getValueAt(row, mr.findColumn("PARAMETER_NR"))).intValue());
            assertEquals(java.sql.Timestamp.valueOf("2020-01-10 10:00:00").getTime(),
                    ((java.util.Date) mr.getValueAt(row, mr.findColumn("DATUM_VON"))).getTime());
        });
    }

    /** Selects the test series in the workbench and presses "Prüfroutine starten". */
    private static void runCheck() {
        selectSeries();
        // The button is found by its exact HTML label, line break tag included.
        TestHost.button(frame, "<html>Pr\u00fcfroutine<BR>starten</html>").doClick();
    }

    private static void selectSeries() {
        ViewModel mr = series();
        int row = rowOf(mr, "PNST_NR", 94);
        // The model row of series 94 is converted to a view row, because the table may be sorted.
        int view = frame.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN).getJTable().convertRowIndexToView(row);
        frame.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN).getJTable().setRowSelectionInterval(view, view);
    }

    @Test
    void checkRunStoresTheOutlierAsFailed() throws Exception {
        TestHost.onEdt(CpMasterFrameTest::runCheck);
        JdbcTemplate db = TestHost.jdbc();
        // Each of the twenty values must have at least one result row.
        assertEquals(20, db.queryForObject("select count(distinct MW_NR) from GEW_CP_RESULTS where BDO_NR=940001",
                Integer.class));
        // Only the value of 100 may end with CHECK_RESULT 3.
        assertEquals(List.of(940219L), db.queryForList(
                "select MW_NR from GEW_CP_RESULTS where BDO_NR=940001 and CHECK_RESULT=3", Long.class));
        TestHost.onEdt(() -> {
            JTable table = frame.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN).getJTable();
            int row = table.getSelectedRow();
            Component cell = table.getCellRenderer(row, 0).getTableCellRendererComponent(table,
                    table.getValueAt(row, 0), false, false, row, 0);
            assertEquals(new Color(224, 196, 31), cell.getBackground()); // yellow: a value failed
        });
    }

    @Test
    void acceptedResultsSaveCheckMarkOfPassedValues() throws Exception {
        TestHost.onEdt(() -> {
            runCheck();
            ViewPanel results = frame.getMasterData().getPanel(CpMasterData.Panel.MW_RESULT);
            // All values start with PRUEFVERMERK_NR 2. After the OK results are transferred and
            // saved, only the failed 940219 may still have 2, so every passed value must get
            // another mark.
            TestHost.button(results, "Pr\u00fcfergebnis OK \u00fcbertragen").doClick();
            TestHost.button(results.getCmdPanel(), "Speichern").doClick();
        });
        assertEquals(List.of(940219L), TestHost.jdbc().queryForList("select MW_NR from GEW_MESSWERT_GUETE"
                + " where MW_NR between 940200 and 940219 and PRUEFVERMERK_NR=2", Long.class));
    }

    @Test
    void deletingAllResultsEmptiesTheFolderResults() throws Exception {
        TestHost.onEdt(() -> {
            runCheck();
            JPopupMenu menu = frame.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN).getContextMenu();
            // The context menu item is found by its text and clicked, and afterwards no result
            // rows of the folder may remain.
            TestHost.find(menu, JMenuItem.class, i -> "Alle Ergebnisse l\u00f6schen".equals(i.getText())).get(0).doClick();
        });
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_CP_RESULTS where BDO_NR=940001",
                Integer.class));
    }

    /** Sets the option in the dialog of "Optionen…" and presses OK. */
    private static void setOption(String column, Object value) throws Exception {
        TestHost.onEdt(() -> {
            // This timer is stopped only after the click on "Optionen…" returns. Until then, each
            // tick answers the options dialog and also disposes any other showing dialog.
            Timer answer = new Timer(50, null);
            answer.addActionListener(e -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof XViewDialog && w.isShowing()) {
                        ViewModel options = TestHost.find(w, ViewPanel.class, p -> true).get(0).getViewModel();
                        options.setValueAt(value, 0, options.findColumn(column));
                        TestHost.button(w, Labels.okLabel()).doClick();
                    } else if (w instanceof javax.swing.JDialog && w.isShowing()) {
                        w.dispose(); // the notice that old results are deleted
                    }
                }
            });
            answer.start();
            TestHost.button(frame, "Optionen\u2026").doClick();
            answer.stop();
        });
    }

    @Test
    void changedOptionIsStoredAsTheFolderDefault() throws Exception {
        setOption("MIN_MW", 7);
        // PROFILE_NR -1 with NAME 'options' is the row the test expects for the folder's default
        // options. The option is looked for as an element in the stored text.
        String stored = TestHost.jdbc().queryForObject("select VALUE from XCNF_PARAMETER where PROFILE_NR=-1"
                + " and VIEW_NAME='GEW_CP_OPTIONEN' and CONTEXT='gew.cp.CpMasterFrame' and NAME='options'", String.class);
        // The text after the value is matched as well, so that a value that merely starts with 7
        // does not pass.
        assertTrue(stored.contains("<MIN_MW>7<"), stored);
    }

    @Test
    void optionsProfileIsSavedAndDeleted() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The profile named "Streng" is expected under PROFILE_NR 1 with NAME options_Streng.
        String profile = "select VALUE from XCNF_PARAMETER where PROFILE_NR=1 and VIEW_NAME='GEW_CP_OPTIONEN'"
                + " and CONTEXT='gew.cp.CpMasterFrame' and NAME='options_Streng'";
        List<String> saved = new java.util.ArrayList<>();
        List<Object> loaded = new java.util.ArrayList<>();
        TestHost.onEdt(() -> {
            Timer answer = new Timer(50, null);
            answer.addActionListener(e -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof XViewDialog && w.isShowing()) {
                        // The timer is stopped first, so the steps below run once even though the
                        // listener clicks several buttons.
                        answer.stop();
                        ViewModel options = TestHost.find(w, ViewPanel.class, p -> true).get(0).getViewModel();
                        options.setValueAt(9, 0, options.findColumn("MIN_MW"));
                        TestHost.find(w, javax.swing.JComboBox.class, c -> true).get(0).setSelectedItem("Streng");
                        TestHost.button(w, "Speichern").doClick();
                        // The profile row is read right after "Speichern", while the dialog is
                        // still open, because it is deleted before the dialog closes.
                        saved.addAll(db.queryForList(profile, String.class));
                        // MIN_MW is set to 6 so that "Laden" has to bring the saved 9 back for the
                        // assertion to pass.
                        options.setValueAt(6, 0, options.findColumn("MIN_MW"));
                        try {
                            TestHost.button(w, "Laden").doClick(); // the profile's values back
                            loaded.add(options.getValueAt(0, options.findColumn("MIN_MW")));
                        } finally {
                            // Delete and cancel run in finally, so the dialog closes and the
                            // profile is removed even if loading throws. The last assertion
                            // expects no profile row left.
                            TestHost.button(w, "L\u00f6schen").doClick();
                            TestHost.button(w, Labels.cancelLabel()).doClick();
                        }
                    }
                }
            });
            answer.start();
            TestHost.button(frame, "Optionen\u2026").doClick();
        });
        assertTrue(saved.get(0).contains("<MIN_MW>9<"), saved.toString());
        assertEquals(List.of(9), loaded);
        assertEquals(List.of(), db.queryForList(profile, String.class));
    }

    @Test
    void selectedSeriesIsDrawnInTheGraph() throws Exception {
        TestHost.onEdt(() -> {
            selectSeries();
            SelectableChartPanel chart = TestHost.find(frame, SelectableChartPanel.class, c -> true).get(0);
            XYPlot plot = (XYPlot) ((CombinedDomainXYPlot) chart.getChart().getPlot()).getSubplots().get(0);
            // The first subplot must show all twenty values of the selected series, with 100 as
            // the largest.
            assertEquals(20, plot.getDataset().getItemCount(0));
            assertEquals(100.0, DatasetUtils.findMaximumRangeValue(plot.getDataset()).doubleValue());
        });
    }

    @Test
    void editedValueMarksItsResultsAsChanged() throws Exception {
        TestHost.onEdt(() -> {
            runCheck();
            ViewPanel results = frame.getMasterData().getPanel(CpMasterData.Panel.MW_RESULT);
            ViewModel model = results.getViewModel();
            int row = rowOf(model, "MW_NR", 940219);
            JTable table = results.getJTable();
            // The cell is edited through the table's editor, not the model, so that the edit goes
            // the way a user's does. Row and column are converted to view indices.
            table.editCellAt(table.convertRowIndexToView(row), table.convertColumnIndexToView(model.findColumn("MESSWERT")));
            ((JTextField) table.getEditorComponent()).setText("12");
            table.getCellEditor().stopCellEditing();
            // The outlier's result must change to -2 at once when its value is edited.
            assertEquals(-2, model.getValueAt(row, model.findColumn("CHECK_RESULT_NR")));
            // After the refresh, the database must still show -2 for the result, even though the
            // edited value is discarded.
            results.refresh(); // the edit is not saved
        });
        assertEquals(List.of(-2), TestHost.jdbc().queryForList(
                "select CHECK_RESULT from GEW_CP_RESULTS where MW_NR=940219", Integer.class));
    }

    @Test
    void graphShowsTheFailedValueInTheConfiguredResultColour() throws Exception {
        TestHost.onEdt(() -> {
            runCheck();
            SelectableChartPanel chart = TestHost.find(frame, SelectableChartPanel.class, c -> true).get(0);
            chart.getChart().createBufferedImage(600, 400); // draws the points
            XYPlot plot = (XYPlot) ((CombinedDomainXYPlot) chart.getChart().getPlot()).getSubplots().get(0);
            MyItemRenderer renderer = (MyItemRenderer) plot.getRenderer();
            assertEquals(4.0, renderer.getShapeSize());
            int outlier = 0;
            // The loop looks for the index of the value 100 in series 0. Without such a value it
            // would run off the end of the dataset.
            while (plot.getDataset().getYValue(0, outlier) != 100) {
                outlier++;
            }
            // The fill colour of the failed value must be (250, 50, 10).
            assertEquals(new Color(250, 50, 10), renderer.getItemFillPaint(0, outlier));
        });
    }

    @Test
    void savingAValueWithoutValueAndSignIsRefused() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // With MW_KNZ_NR null here and MESSWERT set to null below, value 940218 has neither a
        // value nor a sign, and saving it must be refused.
        db.update("update GEW_MESSWERT_GUETE set MW_KNZ_NR=null where MW_NR=940218");
        try {
            TestHost.onEdt(() -> {
                selectSeries();
                ViewPanel results = frame.getMasterData().getPanel(CpMasterData.Panel.MW_RESULT);
                results.refresh();
                ViewModel model = results.getViewModel();
                int row = rowOf(model, "MW_NR", 940218);
                model.setValueAt(null, row, model.findColumn("MESSWERT"));
                TestHost.button(results.getCmdPanel(), "Speichern").doClick();
                results.refresh(); // discards the refused edit
            });
            // 940218 is index 18, whose stored value 12 must be unchanged.
            assertEquals(12.0, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where MW_NR=940218", Double.class));
        } finally {
            // The sign is set back to 0 so that later tests see the original data.
            db.update("update GEW_MESSWERT_GUETE set MW_KNZ_NR=0 where MW_NR=940218");
        }
    }

    @Test
    void checkRunTakesAValueWithoutConfidenceClass() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Value 940203 loses its confidence class, and the check must still run with the outlier
        // as its only failure.
        db.update("update GEW_MESSWERT_GUETE set VERTRAUENSKLASSE_NR=null where MW_NR=940203");
        try {
            TestHost.onEdt(CpMasterFrameTest::runCheck);
            assertEquals(List.of(940219L), db.queryForList(
                    "select MW_NR from GEW_CP_RESULTS where BDO_NR=940001 and CHECK_RESULT=3", Long.class));
        } finally {
            db.update("update GEW_MESSWERT_GUETE set VERTRAUENSKLASSE_NR=1 where MW_NR=940203");
        }
    }

    @Test
    void checkRunWithLessThanHalfOfTheValuesBelowTheLimitKeepsTheBand() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // A 21st value of 11 on 2020-03-12 is added so that the values below the limit are 10 of
        // 21, just under half.
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR) values (67120, 94, ?, 1, 1)",
                java.sql.Timestamp.valueOf("2020-03-12 10:00:00"));
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR,"
                + " DIMENSION_NR, PRUEFVERMERK_NR, VERTRAUENSKLASSE_NR) values (67220, 67120, 9401, 11, 1, 0, 1, 2, 1)");
        // Values 940200 to 940209 are marked with MW_KNZ_NR 1.
        db.update("update GEW_MESSWERT_GUETE set MW_KNZ_NR=1 where MW_NR between 940200 and 940209"); // 10 of 21 < BG
        try {
            TestHost.onEdt(CpMasterFrameTest::runCheck);
            assertEquals(List.of(940219L), db.queryForList(
                    "select MW_NR from GEW_CP_RESULTS where BDO_NR=940001 and CHECK_RESULT=3", Long.class));
            assertEquals(List.of(), db.queryForList("select distinct REASON from GEW_CP_RESULTS where BDO_NR=940001"
                    + " and REASON like '%50%'", String.class)); // no ">50% <BG"
        } finally {
            db.update("update GEW_MESSWERT_GUETE set MW_KNZ_NR=0 where MW_NR between 940200 and 940209");
            // Results, values and the sample are deleted in that order, the rows that reference
            // others first.
            db.update("delete from GEW_CP_RESULTS where MW_NR=67220");
            db.update("delete from GEW_MESSWERT_GUETE where MW_NR=67220");
            db.update("delete from GEW_PROBE where PROB_NR=67120");
        }
    }

    @Test
    void comparisonSeriesAreLoadedForTheTotalPeriod() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Sampling point 29500 has only a September value. It falls outside the total period of
        // January and February set below, so it must not appear among the comparison series.
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR) values (29500, 29500, ?, 1, 1)",
                java.sql.Timestamp.valueOf("2020-09-15 10:00:00")); // a site with September values only
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR,"
                + " DIMENSION_NR, PRUEFVERMERK_NR, VERTRAUENSKLASSE_NR) values (29500, 29500, 9401, 10, 1, 0, 1, 2, 1)");
        try {
            TestHost.onEdt(() -> {
                // Each load click needs its own answer armed before it, because each one opens the
                // modal search.
                answerSearchWithOk();
                TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>").doClick();
                // This second answer serves the search of the comparison load, limited to January
                // and February.
                answerSearch(Map.of("gesamtDatumVon", "2020-01-01", "gesamtDatumBis", "2020-02-29"));
                TestHost.button(frame, "<html>Vergleichs-<BR>Messreihen laden\u2026</html>").doClick();
                ViewModel vgl = frame.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN_VGL).getViewModel();
                List<Object> sites = new java.util.ArrayList<>();
                for (int row = 0; row < vgl.getRowCount(); row++) {
                    sites.add(((Number) vgl.getValueAt(row, vgl.findColumn("PNST_NR"))).intValue());
                }
                assertEquals(List.of(94), sites);
            });
        } finally {
            db.update("delete from GEW_MESSWERT_GUETE where MW_NR=29500");
            db.update("delete from GEW_PROBE where PROB_NR=29500");
            // After the extra rows are deleted, the values are loaded again with all periods, so
            // the next test sees the usual series.
            TestHost.onEdt(() -> {
                answerSearchWithOk();
                TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>").doClick();
            });
        }
    }

    @Test
    void searchWithTotalPeriodLimitsTheSeriesToIt() throws Exception {
        TestHost.onEdt(() -> {
            AbstractButton load = TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>");
            // With a total period of January, the series must end at its latest January sample,
            // 2020-01-12 (i = 18).
            answerSearch(Map.of("gesamtDatumVon", "2020-01-01", "gesamtDatumBis", "2020-01-31"));
            load.doClick();
            int row = rowOf(series(), "PNST_NR", 94);
            assertEquals(java.sql.Timestamp.valueOf("2020-01-12 10:00:00").getTime(),
                    ((java.util.Date) series().getValueAt(row, series().findColumn("DATUM_BIS"))).getTime());
            answerSearchWithOk(); // all periods again
            load.doClick();
        });
    }

    @Test
    void checkRunTakesTheReferenceAndTestValuesOfTheirPeriods() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // MessageDialogs records the notice about deleted results, so the notice does not stop the
        // run.
        try (MessageDialogs notices = new MessageDialogs()) { // old results are deleted when the reference changes
            TestHost.onEdt(() -> {
                AbstractButton load = TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>");
                // The test period of July to September holds i = 6, 7, 8, 15, 16 and 17, which are
                // the six expected MW_NR. The reference period of January to June holds i = 0 to
                // 5, 9 to 14, 18 and 19, which are the 14 reference values.
                answerSearch(Map.of("refDatumVon", "2020-01-01", "refDatumBis", "2020-06-30",
                        "pruefDatumVon", "2020-07-01", "pruefDatumBis", "2020-09-30"));
                load.doClick();
                runCheck();
                assertEquals(List.of(940206L, 940207L, 940208L, 940215L, 940216L, 940217L), db.queryForList(
                        "select distinct MW_NR from GEW_CP_RESULTS where BDO_NR=940001 order by MW_NR", Long.class));
                assertTrue(db.queryForObject("select max(REASON) from GEW_CP_RESULTS where BDO_NR=940001 and"
                        + " REASON_KURZ like '%TB'", String.class).contains("Referenzwerte: 14"));
                // All periods are loaded again so that later tests see the full series.
                answerSearchWithOk(); // all periods again
                load.doClick();
            });
        }
    }

    @Test
    void savedSelectionChosenInTheSearchFormRestrictsTheSeries() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The test sets up a parameter list with 9401 and a selection that refers to that list and
        // starts on 2020-05-01.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (940010, 'CP-Parameter', 4, 1)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (940010, 9401, 1)");
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (940011, 'CP-Selektion ab Mai', 6, 1)");
        String criterion = "insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CONTEXT_NR, CRITERIA_VALUE,"
                + " IS_ENABLED) values ('GEW_MESSWERT_GUETE', ?, 940011, ?, ?)"; // as the selection's search form saves them
        db.update(criterion, "start.parListe", "CP-Parameter", 1);
        db.update(criterion, "start.parListeNr", "940010", null);
        // datumBis is stored with a null value and a null enabled flag. It shows as "[-]" in the
        // period label.
        db.update(criterion, "start.datumVon", "2020-05-01 00:00:00", 1);
        db.update(criterion, "start.datumBis", null, null);
        String[] period = new String[1];
        int[] step = {0};
        Timer timer = new Timer(50, null);
        // step goes through three states: 0 opens the chooser from the search form, 1 picks the
        // selection in "Auswahl", and 2 waits until the form shows the selection as chosen, then
        // reads the period label and presses OK. The "…" click is posted with invokeLater so this
        // listener returns first. If no "…" button exists, Cancel is clicked.
        timer.addActionListener(e -> { // "…" of the selection field, the selection from the list, then OK
            for (Window w : Window.getWindows()) {
                if (step[0] == 0 && w instanceof CpSelectDialog && w.isShowing()) {
                    step[0] = 1;
                    List<AbstractButton> choose = TestHost.find(w, AbstractButton.class, b -> "\u2026".equals(b.getText()));
                    AbstractButton next = choose.isEmpty() ? TestHost.button(w, Labels.cancelLabel()) : choose.get(0);
                    javax.swing.SwingUtilities.invokeLater(next::doClick);
                } else if (step[0] == 1 && w instanceof javax.swing.JDialog && "Auswahl".equals(((javax.swing.JDialog) w).getTitle())
                        && w.isShowing()) {
                    step[0] = 2;
                    TestHost.find(w, javax.swing.JComboBox.class, c -> true).get(0).setSelectedItem("CP-Selektion ab Mai");
                    TestHost.button(w, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick();
                } else if (step[0] == 2 && w instanceof CpSelectDialog && w.isShowing()
                        && TestHost.find(w, JCheckBox.class, b -> b.isSelected() && "Messwert-Selektion".equals(b.getText()))
                                .size() > 0) { // the choice is taken
                    timer.stop();
                    // Every matching label is written in turn, so the last label starting with
                    // "Zeitraum" is kept.
                    TestHost.find(w, javax.swing.JLabel.class, l -> l.getText().startsWith("Zeitraum"))
                            .forEach(l -> period[0] = l.getText());
                    TestHost.find(w, AbstractButton.class, b -> Labels.okLabel().equals(b.getText().trim())).get(0).doClick();
                }
            }
        });
        TestHost.onEdt(() -> {
            AbstractButton load = TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>");
            timer.start();
            load.doClick();
            int row = rowOf(series(), "PNST_NR", 94);
            // The samples from May on start with i = 4 on 2020-05-10, which the series must take
            // as its start.
            assertEquals(java.sql.Timestamp.valueOf("2020-05-10 10:00:00").getTime(),
                    ((java.util.Date) series().getValueAt(row, series().findColumn("DATUM_VON"))).getTime());
            answerSearchWithOk(); // all values again
            load.doClick();
        });
        assertEquals("Zeitraum (Selektion): 2020-05-01 - [-]", period[0]);
    }

    @Test
    void sampleTestsFailTheIonsOfAnUnbalancedSample() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME, LANGNAME) values (9411, 'Ca', 'Calcium'),"
                + " (9412, 'Cl', 'Chlorid')"); // the conductivities (1729 ...) ship with the database
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (1, 9411, 1), (1, 9412, 1),"
                + " (1, 1729, 1)");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR) values (940150, 95, ?, 1, 1)",
                java.sql.Timestamp.valueOf("2020-03-15 10:00:00"));
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR,"
                + " DIMENSION_NR, PRUEFVERMERK_NR, VERTRAUENSKLASSE_NR) values (940300, 940150, 9411, 80, 1, 0, 1, 2, 1),"
                + " (940301, 940150, 9412, 250, 1, 0, 1, 2, 1), (940302, 940150, 1729, 420, 1, 0, 1, 2, 1)");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM, ART_PROBE_NR, MEDIUM_NR) values (29131, 95, ?, 1, 1)",
                java.sql.Timestamp.valueOf("2020-04-15 10:00:00")); // a sample without conductivity
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, MW_KNZ_NR,"
                + " DIMENSION_NR, PRUEFVERMERK_NR, VERTRAUENSKLASSE_NR) values (29171, 29131, 9411, 80, 1, 0, 1, 2, 1)");
        TestHost.onEdt(() -> {
            TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class, i -> "CP Ionen".equals(i.getText())).get(0)
                    .doClick();
            ViewPanel ions = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_CP_IONEN".equals(p.getViewName()))
                    .get(0);
            Object[][] rows = {{9411, 40.08, 2, 59.47}, {9412, 35.453, -1, 76.31}}; // parameter, molar mass, charge, cond.
            ViewModel model = ions.getViewModel();
            for (Object[] ion : rows) {
                TestHost.button(ions, "Neu").doClick();
                // The new row is expected to be the last row of the model after "Neu".
                int row = model.getRowCount() - 1;
                String[] columns = {"ION_PAR_NR", "DENSITY", "CHARGE", "COND"};
                for (int c = 0; c < columns.length; c++) {
                    model.setValueAt(ion[c], row, model.findColumn(columns[c]));
                }
                // Both ions are marked as required, in the REQUIRED column.
                model.setValueAt(true, row, model.findColumn("REQUIRED"));
            }
            TestHost.button(ions, "Speichern").doClick();
        });
        // Sample tests are switched on only for this test and switched off in finally.
        setOption("USE_PROBETESTS", true);
        try {
            TestHost.onEdt(() -> {
                answerSearchWithOk(); // the new series
                TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>").doClick();
                JTable table = frame.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN).getJTable();
                table.clearSelection();
                for (int row = 0; row < series().getRowCount(); row++) {
                    // After the selection is cleared, every series row of sampling point 95 is
                    // added to it, so the check covers only these series.
                    if (((Number) series().getValueAt(row, series().findColumn("PNST_NR"))).intValue() == 95) {
                        table.addRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
                    }
                }
                TestHost.button(frame, "<html>Pr\u00fcfroutine<BR>starten</html>").doClick();
            });
            assertEquals(List.of(940300L, 940301L), db.queryForList("select MW_NR from GEW_CP_RESULTS where BDO_NR=940001"
                    + " and CHECK_RESULT=3 and REASON_KURZ like '%IB' order by MW_NR", Long.class)); // 4.0 against 7.1 meq/l
            assertEquals(List.of("29171 ?LF", "940300 .LF", "940301 .LF", "940302 .LF"), db.queryForList("select MW_NR || ' ' ||"
                    + " REASON_KURZ from GEW_CP_RESULTS where BDO_NR=940001 and CHECK_RESULT=0 and REASON_KURZ like '%LF'"
                    + " order by MW_NR", String.class)); // 420 against 448 (corrected); no conductivity: "Kein LF gemessen"
        } finally {
            setOption("USE_PROBETESTS", false);
        }
    }

    @Test
    void rangeRuleOfTheParameterFailsTheValueOutsideIt() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The range is 5 to 50 with GRENZE_ABSOLUT false. The values 10 to 12 fall inside it and
        // 100 falls outside.
        db.update("insert into GEW_CP_VB_PARAMS (PARAMETER_NR, MEDIUM_NR, VB_MIN_VALUE, VB_MAX_VALUE, GRENZE_ABSOLUT)"
                + " values (9401, 1, 5, 50, false)");
        try {
            TestHost.onEdt(CpMasterFrameTest::runCheck);
            assertEquals(List.of(940219L), db.queryForList("select MW_NR from GEW_CP_RESULTS where BDO_NR=940001"
                    + " and CHECK_RESULT=3 and REASON_KURZ like '%VB'", Long.class));
        } finally {
            db.update("delete from GEW_CP_VB_PARAMS where PARAMETER_NR=9401");
        }
    }

    @Test
    void folderOpenedAgainLoadsItsStoredOptions() throws Exception {
        // A second workbench is opened on the same folder and must read the stored MAX_GRAPHS of
        // 3. FACTOR_BG, which is not set here, must be 0.5.
        setOption("MAX_GRAPHS", 3);
        TestHost.onEdt(() -> {
            CpMasterFrame again = doubleClickFolder();
            try {
                assertEquals(3, again.getOption(Integer.class, "MAX_GRAPHS"));
                assertEquals(0.5, again.getOption(Double.class, "FACTOR_BG"));
            } finally {
                // The second workbench is disposed, so the shared frame is the only one left open.
                again.dispose();
            }
        });
    }

    @Test
    void emptyOptionIsRefusedInTheOptionsDialog() throws Exception {
        try (MessageDialogs messages = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                Timer answer = new Timer(50, null);
                answer.addActionListener(e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof XViewDialog && w.isShowing()) {
                            answer.stop();
                            ViewModel options = TestHost.find(w, ViewPanel.class, p -> true).get(0).getViewModel();
                            // The OK click must be refused with the empty-MIN_MW message, and the
                            // dialog must stay open for Cancel.
                            options.setValueAt(null, 0, options.findColumn("MIN_MW"));
                            TestHost.button(w, Labels.okLabel()).doClick(); // refused: the dialog stays
                            TestHost.button(w, Labels.cancelLabel()).doClick();
                        }
                    }
                });
                answer.start();
                TestHost.button(frame, "Optionen\u2026").doClick();
            });
            assertEquals(List.of("\"MIN_MW\" darf nicht leer sein!"), messages.messages);
        }
        // The refused edit must not reach the frame, so MIN_MW keeps a positive value.
        TestHost.onEdt(() -> assertTrue(frame.getOption(Integer.class, "MIN_MW") > 0));
    }

    @Test
    void graphShowsThePeriodsAndTheToleranceBand() throws Exception {
        TestHost.onEdt(() -> {
            AbstractButton load = TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>");
            // A total period of the whole year keeps all twenty values in the series.
            answerSearch(Map.of("gesamtDatumVon", "2020-01-01", "gesamtDatumBis", "2020-12-31"));
            load.doClick();
            try {
                runCheck();
                SelectableChartPanel chart = TestHost.find(frame, SelectableChartPanel.class, c -> true).get(0);
                XYPlot plot = (XYPlot) ((CombinedDomainXYPlot) chart.getChart().getPlot()).getSubplots().get(0);
                assertEquals(List.of("Pr\u00fcfzeitraum", "Referenzzeitraum"),
                        plot.getDomainMarkers(Layer.BACKGROUND).stream().map(m -> ((Marker) m).getLabel()).toList());
                IntervalMarker band = (IntervalMarker) plot.getRangeMarkers(Layer.FOREGROUND).iterator().next();
                // The band must lie below 10 at its start and between 12 and 100 at its end, so it
                // encloses the normal values and leaves the outlier outside.
                assertTrue(band.getStartValue() < 10 && band.getEndValue() > 12 && band.getEndValue() < 100);
            } finally {
                answerSearchWithOk(); // all periods again
                load.doClick();
            }
        });
    }

    @Test
    void wrongDateInTheSearchIsShownAndNotTaken() throws Exception {
        boolean[] formOpen = new boolean[1];
        try (MessageDialogs messages = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                // The answer enters an impossible date and presses OK. The second timer waits for
                // the message and then cancels the form, which must still be open.
                answerSearch(Map.of("gesamtDatumBis", "31.13.2021"));
                Timer cancel = new Timer(50, null); // after the message: the form is still open, cancel it
                cancel.addActionListener(e -> {
                    if (!messages.messages.isEmpty()) {
                        cancel.stop();
                        for (Window w : Window.getWindows()) {
                            if (w instanceof CpSelectDialog && w.isShowing()) {
                                formOpen[0] = true;
                                TestHost.button(w, Labels.cancelLabel()).doClick();
                            }
                        }
                    }
                });
                cancel.start();
                TestHost.button(frame, "<html>Zu pr\u00fcfende<BR>Werte laden\u2026</html>").doClick();
            });
            assertEquals(List.of("Ung\u00fcltige Eingabe gesamtDatumBis: 31.13.2021"), messages.messages);
        }
        // formOpen is true only if the form was still showing after the message.
        assertTrue(formOpen[0]); // the search did not run
        TestHost.onEdt(() -> {
            int row = rowOf(series(), "PNST_NR", 94);
            // The series must still end at 2020-09-11 (i = 17), from the earlier search, so the
            // bad date did not trigger a search.
            assertEquals(java.sql.Timestamp.valueOf("2020-09-11 10:00:00").getTime(),
                    ((java.util.Date) series().getValueAt(row, series().findColumn("DATUM_BIS"))).getTime());
        });
    }

    /** A new folder of the test user, shown in the folder list. */
    private static void newFolder(long bdoNr) throws Exception {
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (?, ?, 40, 1)",
                bdoNr, "CP-Test " + bdoNr);
        // The folder list is refreshed so the new folder's row is there for doubleClickFolder.
        TestHost.onEdt(() -> TestHost.find(TestHost.desktop(), BdosViewPanel.class,
                p -> "GEW_CP_MAPPE".equals(p.getViewName())).get(0).getViewModel().refresh(null));
    }

    @Test
    void checkRunAfterCancelledSearchStoresTheRun() throws Exception {
        newFolder(673301);
        TestHost.onEdt(() -> {
            // Here the search is cancelled, so the workbench opens with nothing loaded. Starting
            // the check must leave its button enabled and store one run-settings row for the
            // folder.
            CpMasterFrame cancelled = doubleClickFolder(673301, () -> { // "Abbrechen" in its search
                Timer timer = new Timer(50, null);
                timer.addActionListener(e -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof CpSelectDialog && w.isShowing()) {
                            timer.stop();
                            TestHost.button(w, Labels.cancelLabel()).doClick();
                        }
                    }
                });
                timer.start();
            });
            try {
                AbstractButton start = TestHost.button(cancelled, "<html>Pr\u00fcfroutine<BR>starten</html>");
                start.doClick();
                assertTrue(start.isEnabled());
            } finally {
                cancelled.dispose();
            }
        });
        assertEquals(1, TestHost.jdbc().queryForObject("select count(*) from GEW_CP_RUN_SETTINGS where BDO_NR=673301",
                Integer.class));
    }

    @Test
    void firstSearchWithNewReferenceDeletesTheOldResults() throws Exception {
        newFolder(673302);
        String results = "select count(*) from GEW_CP_RESULTS where BDO_NR=673302";
        TestHost.onEdt(() -> {
            // The first opening uses the default search and stores results for series 94, which
            // the next opening must then delete.
            CpMasterFrame first = doubleClickFolder(673302, CpMasterFrameTest::answerSearchWithOk);
            try {
                JTable table = first.getMasterData().getPanel(CpMasterData.Panel.MESSREIHEN).getJTable();
                int view = table.convertRowIndexToView(rowOf(first.getMasterData().getModelMessReihen(), "PNST_NR", 94));
                table.setRowSelectionInterval(view, view);
                TestHost.button(first, "<html>Pr\u00fcfroutine<BR>starten</html>").doClick();
            } finally {
                first.dispose();
            }
        });
        assertTrue(TestHost.jdbc().queryForObject(results, Integer.class) > 0);
        try (MessageDialogs notices = new MessageDialogs()) { // opened again, searched with a reference period
            // The folder is opened again and searched with a new reference period. The notice must
            // say the old results are deleted, and none may remain.
            TestHost.onEdt(() -> doubleClickFolder(673302,
                    () -> answerSearch(Map.of("refDatumVon", "2020-01-01", "refDatumBis", "2020-06-30"))).dispose());
            assertEquals(List.of("Alte Ergebnisse sind nicht mehr g\u00fcltig und werden gel\u00f6scht."), notices.messages);
            assertEquals(0, TestHost.jdbc().queryForObject(results, Integer.class));
        } finally {
            // The results are deleted in finally, so the folder leaves none behind even if an
            // assertion fails.
            TestHost.jdbc().update("delete from GEW_CP_RESULTS where BDO_NR=673302");
        }
    }
}
