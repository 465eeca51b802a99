/*
 * Drives the GEW_MESSWERT_MENGE_FORM view, whose model mixes stored values with empty form rows
 * for the days a date pattern names in a hydrological year. Most tests seed data with site(),
 * store the criteria that "Auswahl..." reads with criteria(), act on rows found by row() and check
 * GEW_MESSWERT_MENGE by JDBC. Tests whose dialogs must really show go through selectWith(), where
 * a Swing timer on the event thread answers them step by step. forget() runs after each test and
 * criteria() calls it first, so no test sees another's criteria.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** The form offers a row per day of the pattern in the hydrological year; a value typed in one is stored. */
class GewMesswertMengeFormModelTest {

    @Test
    void formRowsForPatternDaysStoreTypedValue() throws Exception {
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME) values (100601, 'J10 Pegel')");
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100601, 'J10 Pegel')");
        TestHost.jdbc().update("insert into GEW_DEFAULT_DIMENSION values (1, 1637, 5)");
        TestHost.jdbc().update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR, PARAMETER_NR, DIMENSION_NR, MESSTYP_NR,"
                + " MEDIUM_NR) values (100601, 100601, 1637, 5, 10, 1)");
        TestHost.jdbc().update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT, MW_HERKUNFT_NR)"
                + " values (100601, date '2019-12-01', 7.5, 6)");
        // Criteria names carry the "form." prefix and IS_ENABLED 1; this test inserts without
        // criteria(), so it relies on the table holding no earlier rows for the view.
        for (String[] c : new String[][] {{"year", "2020"}, {"datePattern", "1."}, {"mst", "J10 Pegel"}, {"mstNr", "100601"}}) {
            TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                    + " values ('GEW_MESSWERT_MENGE_FORM', ?, ?, 1)", "form." + c[0], c[1]);
        }
        TestHost.onEdt(() -> {
            ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                    .generateViewFrame().getViewPanel();
            TestHost.button(form, "Auswahl...").doClick();
            GewMesswertMengeFormModel m = (GewMesswertMengeFormModel) form.getViewModel();
            assertEquals(12, m.getRowCount()); // 1 Nov 2019 .. 1 Oct 2020; 1 Dec has its value, the others are form rows
            assertEquals(11, IntStream.range(0, 12).filter(m::isFormRow).count());
            // Date.toString starts with the weekday, and 1 Nov 2019 was a Friday, so this finds
            // the November row whatever the model order.
            int nov = IntStream.range(0, 12).filter(r -> m.getValueAt(r, m.findColumn("DATUM")).toString()
                    .startsWith("Fri Nov 01")).findFirst().getAsInt();
            assertTrue(m.isFormRow(nov));
            m.setValueAt(3.25, nov, m.findColumn("MESSWERT"));
            TestHost.button(form, "Speichern").doClick();
        });
        // Both rows of the series: the typed 3.25 on 1 Nov and the seeded 7.5 on 1 Dec, which the
        // save leaves as it was.
        assertEquals(List.of("2019-11-01 00:00:00:3.25", "2019-12-01 00:00:00:7.5"), TestHost.jdbc().queryForList(
                "select formatdatetime(DATUM, 'yyyy-MM-dd HH:mm:ss') || ':' || MESSWERT from GEW_MESSWERT_MENGE"
                + " where MESSREIHEN_NR=100601 order by DATUM", String.class));
    }

    /** The view's validator (GewMesswertMengeValidator) refuses a value on a day after today. */
    @Test
    void valueOnFutureDayIsRefused() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100602, 'J10 Zukunft')");
        TestHost.jdbc().update("insert into GEW_MST_ALIAS (MST_NR, ALIAS_NR, ALIAS) values (100602, 0, 'J10-Z')");
        TestHost.jdbc().update("insert into GEW_DEFAULT_DIMENSION values (1, 100603, 5)");
        // Two years ahead puts every day of that hydrological year after today, so row 0 is a
        // future day whichever date it holds.
        int year = java.time.Year.now().getValue() + 2;
        TestHost.onEdt(() -> {
            ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                    .generateViewFrame().getViewPanel();
            GewMesswertMengeFormSelectorValue v = (GewMesswertMengeFormSelectorValue) form.getViewModel()
                    .getAllSelectorDescs()[0].getSelectValue();
            v.year = year;
            v.datePattern = "1.";
            v.parameterKeyList = 100603;
            v.yearEnabled = v.datePatternEnabled = v.parameterKeyListEnabled = true;
            v.zaehlnummer = "J10-Z";
            v.zaehlnummerEnabled = true;
            // The selector value is filled field by field, each with its enabled flag, instead of
            // through the criteria table, and refresh(null) reloads the rows from it.
            form.getViewModel().refresh(null);
            GewMesswertMengeFormModel m = (GewMesswertMengeFormModel) form.getViewModel();
            assertEquals(12, m.getRowCount());
            m.setValueAt(1.5, 0, m.findColumn("MESSWERT"));
            TestHost.button(form, "Speichern").doClick();
        });
        // The count covers every value of every series of the site, so any written row fails it.
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_MESSWERT_MENGE M join GEW_MESSREIHE K"
                + " on K.MESSREIHEN_NR=M.MESSREIHEN_NR where K.MST_NR=100602", Integer.class));
    }

    /** A bare day of the pattern is that day in every month of the hydrological year, or the month's last day. */
    @Test
    void bareDayIsThatDayOrTheLastInEveryMonth() throws Exception {
        site(67101, 67102);
        for (String[] c : new String[][] {{"year", "2020"}, {"datePattern", "31"}, {"mst", "J10 67101"}, {"mstNr", "67101"},
                {"parameterKeyList", "67102"}, {"herkunftKeyList", "6"}}) {
            TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                    + " values ('GEW_MESSWERT_MENGE_FORM', ?, ?, 1)", "form." + c[0], c[1]);
        }
        List<String> days = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                    .generateViewFrame().getViewPanel();
            TestHost.button(form, "Auswahl...").doClick();
            GewMesswertMengeFormModel m = (GewMesswertMengeFormModel) form.getViewModel();
            IntStream.range(0, m.getRowCount()).forEach(r -> days.add(new java.sql.Date(((java.util.Date) m.getValueAt(r,
                    m.findColumn("DATUM"))).getTime()).toString()));
        });
        // The model's row order is not relied on; the ISO strings sort by date.
        days.sort(null);
        // Day 31 falls back to the month's last day: 30 Nov, 29 Feb in the leap year 2020, and 30
        // in April, June and September.
        assertEquals(List.of("2019-11-30", "2019-12-31", "2020-01-31", "2020-02-29", "2020-03-31", "2020-04-30", "2020-05-31",
                "2020-06-30", "2020-07-31", "2020-08-31", "2020-09-30", "2020-10-31"), days);
    }

    /** The criteria that "Auswahl..." takes (the form's entries), for the site and parameter given, after other tests'. */
    private void criteria(long mst, int parameter, int herkunft) throws Exception {
        // Clears the view's criteria first, so a test can call this once per pass, as the origin
        // loop does.
        forget();
        for (String[] c : new String[][] {{"year", "2020"}, {"datePattern", "1."}, {"mst", "J10 " + mst}, {"mstNr", "" + mst},
                {"parameterKeyList", "" + parameter}, {"herkunftKeyList", "" + herkunft}}) {
            TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                    + " values ('GEW_MESSWERT_MENGE_FORM', ?, ?, 1)", "form." + c[0], c[1]);
        }
    }

    @AfterEach
    void forget() throws Exception {
        TestHost.jdbc().update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME='GEW_MESSWERT_MENGE_FORM'");
    }

    /** A site with a series of the parameter and its values (day, value, origin). */
    private static void site(long mst, int parameter, Object[]... values) throws Exception {
        // The site goes into both GEW_MST and M_GEW_MST under the name "J10 " plus its number, the
        // name that criteria() uses; the series number equals the site number.
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME) values (?, ?)", mst, "J10 " + mst);
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (?, ?)", mst, "J10 " + mst);
        TestHost.jdbc().update("insert into GEW_DEFAULT_DIMENSION values (1, ?, 5)", parameter);
        TestHost.jdbc().update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR, PARAMETER_NR, DIMENSION_NR, MESSTYP_NR,"
                + " MEDIUM_NR) values (?, ?, ?, 5, 10, 1)", mst, mst, parameter);
        for (Object[] v : values) {
            // Each value is a {day, value, origin} triple; the day string must be yyyy-MM-dd for
            // java.sql.Date.valueOf.
            TestHost.jdbc().update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT, MW_HERKUNFT_NR)"
                    + " values (?, ?, ?, ?)", mst, java.sql.Date.valueOf((String) v[0]), v[1], v[2]);
        }
    }

    /** The form's view row of the day (yyyy-MM-dd). */
    private static int row(ViewPanel form, String day) {
        JTable t = form.getJTable();
        int c = form.getViewModel().findColumn("DATUM");
        // Walks view rows and compares model dates, returning the view index that selection needs.
        // Callers that edit convert it back with convertRowIndexToModel, and getAsInt throws
        // NoSuchElementException when no row has the day.
        return IntStream.range(0, t.getRowCount()).filter(r -> new java.sql.Date(((java.util.Date) form.getViewModel()
                .getValueAt(t.convertRowIndexToModel(r), c)).getTime()).toString().equals(day)).findFirst().getAsInt();
    }

    /** "…" of the criterion "Herkunft" in the form of "Auswahl..." offers the origins the program writes and reads. */
    @Test
    void herkunftListOffersTheOrigins() throws Exception {
        List<Object> offered = new ArrayList<>();
        boolean[] chosen = {false};
        Timer timer = new Timer(50, e -> {
            // Boolean keys sort false first, so a showing "Auswahl" dialog is taken before the
            // form dialog.
            JDialog d = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                    .min(Comparator.comparing(w -> !"Auswahl".equals(((JDialog) w).getTitle()))).orElse(null);
            if (d == null) {
                return;
            }
            if ("Auswahl".equals(d.getTitle())) { // the list of "…": read, then closed
                JComboBox<?> list = TestHost.find(d, JComboBox.class, x -> true).get(0);
                IntStream.range(0, list.getItemCount()).forEach(i -> offered.add(list.getItemAt(i)));
                d.dispose();
            } else if (!chosen[0]) { // once; then the form is cancelled
                chosen[0] = true;
                JCheckBox box = TestHost.find(d, JCheckBox.class, b -> "Herkunft".equals(b.getText())).get(0);
                int i = Arrays.asList(box.getParent().getComponents()).indexOf(box);
                // The component two places after the check box is its "…" button; invokeLater lets
                // this tick return before the click runs.
                SwingUtilities.invokeLater(((AbstractButton) box.getParent().getComponent(i + 2))::doClick);
            } else {
                // A tick after the list was read and closed cancels the form, which lets the
                // "Auswahl..." click in selectWith finish.
                TestHost.button(d, UIManager.getString("OptionPane.cancelButtonText")).doClick();
            }
        });
        TestHost.onEdt(() -> selectWith(timer));
        assertEquals(List.of("fiktiver Pegel", "Formular", "berechnet"), offered);
    }

    /** A new form's "Auswahl...", its dialogs shown and answered by the timer. */
    private static ViewPanel selectWith(Timer timer) throws Exception {
        ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                .generateViewFrame().getViewPanel();
        // Switched on just for the click. The finally stops the timer and switches dialogs off
        // again even if the click throws, so neither carries into later tests.
        Global.showDialogs = true;
        timer.start();
        try {
            TestHost.button(form, "Auswahl...").doClick();
        } finally {
            timer.stop();
            Global.showDialogs = false;
        }
        return form;
    }

    /** "…" of the criterion "Messstelle" offers the sites by name; the chosen site's rows fill the form. */
    @Test
    void messstelleListPutsTheChosenSiteIntoTheForm() throws Exception {
        site(592421, 592422, new Object[] {"2019-12-01", 7.5, 6});
        for (String[] c : new String[][] {{"year", "2020"}, {"datePattern", "1."}, {"parameterKeyList", "592422"},
                {"herkunftKeyList", "6"}}) {
            TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                    + " values ('GEW_MESSWERT_MENGE_FORM', ?, ?, 1)", "form." + c[0], c[1]);
        }
        int[] step = {0}; // 0: "…" to press, 1: its list open, 2: the form to confirm
        Timer timer = new Timer(50, e -> {
            // Here non-"Selektion" dialogs sort first, so the list or message above the form is
            // answered before the form.
            JDialog d = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                    .min(Comparator.comparing(w -> "Selektion".equals(((JDialog) w).getTitle()))).orElse(null); // the newest
            if (d == null) {
                return;
            }
            if (!"Selektion".equals(d.getTitle())) { // the list of "…" (a combo box, or a list when long), or a message
                TestHost.find(d, JComboBox.class, x -> true).forEach(x -> x.setSelectedItem("J10 592421"));
                TestHost.find(d, JList.class, x -> true).forEach(x -> x.setSelectedValue("J10 592421", true));
                // Step 2 records that the list was answered, so the next tick on the form confirms
                // it.
                step[0] = 2;
                TestHost.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
            } else if (step[0] == 0) {
                step[0] = 1;
                JCheckBox box = TestHost.find(d, JCheckBox.class, b -> "Messstelle".equals(b.getText())).get(0);
                int i = Arrays.asList(box.getParent().getComponents()).indexOf(box);
                SwingUtilities.invokeLater(((AbstractButton) box.getParent().getComponent(i + 2))::doClick);
            } else if (step[0] == 2) {
                step[0] = 3;
                TestHost.button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
            } else if (step[0] == 3) { // the form refused its entries
                d.dispose();
            }
        });
        List<Object> sites = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel form = selectWith(timer);
            GewMesswertMengeFormModel m = (GewMesswertMengeFormModel) form.getViewModel();
            IntStream.range(0, m.getRowCount()).forEach(r -> sites.add(m.getValueAt(r, m.findColumn("MST_NR"))));
        });
        assertEquals(12, sites.size()); // 1 Nov 2019 .. 1 Oct 2020
        // MST_NR arrives as a Long, hence 592421L; a single distinct value means every row belongs
        // to the chosen site.
        assertEquals(List.of(592421L), sites.stream().distinct().collect(java.util.stream.Collectors.toList()));
    }

    /** A daily flow that "Berechnung" computed (origin 8) is derived: the form neither types over nor deletes it; a typed
     *  value (origin 6) it does. */
    @Test
    void computedValueIsNeitherTypedOverNorDeleted() throws Exception {
        site(100611, 100612, new Object[] {"2019-12-01", 4.5, 8}, new Object[] {"2020-01-01", 2.5, 6});
        // Origin 8 runs first; criteria() resets the criteria per pass, so each pass filters on
        // its own origin.
        for (int herkunft : new int[] {8, 6}) {
            criteria(100611, 100612, herkunft);
            TestHost.onEdt(() -> {
                ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                        .generateViewFrame().getViewPanel();
                TestHost.button(form, "Auswahl...").doClick();
                int r = row(form, herkunft == 8 ? "2019-12-01" : "2020-01-01");
                // editCellAt takes a view column, hence convertColumnIndexToView, and returns
                // whether editing began: false for the computed 1 Dec value, true for the typed 1
                // Jan value.
                assertEquals(herkunft == 6, form.getJTable().editCellAt(r, form.getJTable().convertColumnIndexToView(
                        form.getViewModel().findColumn("MESSWERT"))));
                form.getJTable().setRowSelectionInterval(r, r);
                TestHost.button(form, "Löschen").doClick();
                TestHost.button(form, "Speichern").doClick();
            });
        }
        // After both passes only the computed value remains; the typed one was deleted in the
        // second pass.
        assertEquals(List.of("2019-12-01:4.5:8"), TestHost.jdbc().queryForList("select formatdatetime(DATUM, 'yyyy-MM-dd')"
                + " || ':' || MESSWERT || ':' || MW_HERKUNFT_NR from GEW_MESSWERT_MENGE where MESSREIHEN_NR=100611", String.class));
    }

    /** "Aktualisieren" of the form as "Auswahl..." filled it asks nothing; once a value is typed it asks to save it. */
    @Test
    void untouchedFormIsRefreshedWithoutAsking() throws Exception {
        site(100631, 100632);
        criteria(100631, 100632, 6);
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                        .generateViewFrame().getViewPanel();
                TestHost.button(form, "Auswahl...").doClick();
                Global.showDialogs = true;
                try {
                    TestHost.button(form, "Aktualisieren").doClick();
                    // A marker between the two clicks: any message before it would come from the
                    // first, untouched refresh.
                    dialogs.messages.add("-");
                    form.getViewModel().setValueAt(2.5, form.getJTable().convertRowIndexToModel(row(form, "2020-01-01")),
                            form.getViewModel().findColumn("MESSWERT"));
                    TestHost.button(form, "Aktualisieren").doClick();
                } finally {
                    Global.showDialogs = false;
                }
            });
            // Nothing before the marker and exactly the save question after it.
            assertEquals(List.of("-", "Änderungen in Mengen-Messwerte (Formular) speichern?"), dialogs.messages);
        }
    }

    /** An empty form row deleted with a stored value: "Speichern" deletes the value and stores a value typed in another
     *  form row; the deleted form row is not stored. */
    @Test
    void deletedFormRowIsNotStored() throws Exception {
        site(100621, 100622, new Object[] {"2019-12-01", 7.5, 6});
        criteria(100621, 100622, 6);
        TestHost.onEdt(() -> {
            ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                    .generateViewFrame().getViewPanel();
            TestHost.button(form, "Auswahl...").doClick();
            // row() gives a view row, so it is converted to the model row that setValueAt needs.
            form.getViewModel().setValueAt(3.25, form.getJTable().convertRowIndexToModel(row(form, "2020-01-01")),
                    form.getViewModel().findColumn("MESSWERT"));
            // Selects the view rows from the empty 1 Nov row to the stored 1 Dec row inclusive, so
            // both are deleted before the save.
            form.getJTable().setRowSelectionInterval(row(form, "2019-11-01"), row(form, "2019-12-01"));
            TestHost.button(form, "Löschen").doClick();
            TestHost.button(form, "Speichern").doClick();
        });
        // Only the value typed on 1 Jan survives: 1 Dec's 7.5 was deleted, and the deleted 1 Nov
        // form row wrote nothing.
        assertEquals(List.of("2020-01-01:3.25"), TestHost.jdbc().queryForList("select formatdatetime(DATUM, 'yyyy-MM-dd')"
                + " || ':' || MESSWERT from GEW_MESSWERT_MENGE where MESSREIHEN_NR=100621", String.class));
    }
}
