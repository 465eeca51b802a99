/*
 * Three tests drive the valid-BG period view: building BG rows from a period's measured values,
 * choosing one BG among several in the tab under a period, and the start date of a new period. For
 * the choice, chooseSecondBg runs on a daemon thread. It waits for the BG dialog's window, ticks
 * the second entry and confirms it on the EDT, while the EDT task opens that dialog by starting a
 * cell edit. Values produced inside TestHost.onEdt are passed out through arrays and checked
 * afterwards.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.Labels;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Valid BGs: "Unterstrukturen anlegen/aktualisieren" lists the period's BGs per site, medium, sample type and
 * parameter, shown in the tab under the period (a new period starts where the last ends); the user chooses a BG in its dialog only where there are several.
 */
class CmdPanelValidBgTest {

    @Test
    void createsBgRowsWithCountsOfTheDistinctBgs() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Period 1903-01-01 to 1904-01-01: samples 92011 and 92012 fall inside it, while 92013
        // (1904-03-01) lies outside.
        db.update("insert into GEW_VALID_BG values (9211, 'BG 1903', date '1903-01-01', date '1904-01-01')");
        db.update("insert into GEW_DEFAULT_DIMENSION values (92, 9212, 9211), (92, 9213, 9211)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, MEDIUM_NR, ART_PROBE_NR, DATUM) values "
                + "(92011, 9211, 92, 1, date '1903-03-01'), (92012, 9211, 92, 1, date '1903-06-01'), "
                + "(92013, 9211, 92, 1, date '1904-03-01')");
        // Inside the period parameter 9212 has BGs 0.5, 0.5 and 1, so two distinct ones; parameter
        // 9213 keeps only 2, since its 7 belongs to the 1904 sample.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, BESTIMMUNGS_GRENZE, MW_KNZ_NR) values "
                + "(92011, 92011, 9212, 0.5, 1), (92012, 92012, 9212, 0.5, null), (92013, 92012, 9212, 1, null), "
                + "(92014, 92011, 9213, 2, null), (92015, 92013, 9213, 7, null)");
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_VALID_BG");
            CmdPanelDefaultDimTest.select(panel, "NR", 9211L);
            TestHost.button(panel, "Unterstrukturen anlegen/aktualisieren").doClick();
        });
        Map<String, Object> two = db.queryForMap("select * from GEW_BG where NR=9211 and PARAMETER_NR=9212");
        assertEquals(9211L, ((Number) two.get("PNST_NR")).longValue());
        // The unit comes from the default-unit entry (92, 9212, 9211).
        assertEquals(9211, two.get("DIMENSION_NR"));
        assertEquals(2, two.get("ANZAHL_BGS"));
        assertEquals("2 * 0,5 : 1\n1 * 1 : 0", two.get("BGS"));
        Map<String, Object> one = db.queryForMap("select * from GEW_BG where NR=9211 and PARAMETER_NR=9213");
        assertEquals(1, one.get("ANZAHL_BGS"));
        // With a single BG that BG becomes the valid one directly.
        assertEquals(2.0, one.get("VALIDE_BG"));
    }

    @Test
    void userChoosesBgInTheTabWhereSeveralExist() throws Exception {
        TestHost.jdbc().update("insert into GEW_VALID_BG values (9291, 'BG 1905', date '1905-01-01', date '1906-01-01')");
        // Parameter 1 has one BG and parameter 2 has two, so only the second row should let the
        // user choose.
        TestHost.jdbc().update("insert into GEW_BG (NR, PNST_NR, MEDIUM_NR, ART_PROBE_NR, PARAMETER_NR, ANZAHL_BGS, "
                + "VALIDE_BG, BGS) values (9291, 1, 1, 1, 1, 1, 0.5, null), (9291, 1, 1, 1, 2, 2, null, '2 * 1 : 0\n1 * 3 : 1')");
        // The dialog is opened from inside the EDT task, so the answer has to come from a thread
        // started beforehand; as a daemon it cannot keep the JVM alive if no dialog shows.
        Thread chooser = new Thread(CmdPanelValidBgTest::chooseSecondBg); // the user in the BG dialog
        chooser.setDaemon(true);
        chooser.start();
        boolean[] editable = new boolean[2];
        ViewPanel[] bg = new ViewPanel[1];
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_VALID_BG");
            CmdPanelDefaultDimTest.select(panel, "NR", 9291L);
            bg[0] = panel.getTabbedViewPanel().getPanel(0);
            bg[0].doRefresh(false);
            ViewModel model = bg[0].getViewModel();
            int usrBg = model.findColumn("USR_BG");
            editable[0] = model.isCellEditable(0, usrBg);
            editable[1] = model.isCellEditable(1, usrBg);
            bg[0].getJTable().editCellAt(1, bg[0].getJTable().convertColumnIndexToView(usrBg)); // opens the dialog
        });
        // Waits at most 10 s, about as long as the chooser's 200 polls of 50 ms.
        chooser.join(10000);
        TestHost.onEdt(() -> TestHost.button(bg[0], "Speichern").doClick());
        assertEquals(false, editable[0]);
        assertEquals(true, editable[1]);
        // Choosing the second BG sets VALIDE_BG to 3, copies BGS into LAST_BGS and sets BG_SET.
        assertEquals(Map.of("VALIDE_BG", 3.0, "LAST_BGS", "2 * 1 : 0\n1 * 3 : 1", "BG_SET", true, "DIFF", false),
                TestHost.jdbc().queryForMap(
                        "select VALIDE_BG, LAST_BGS, BG_SET, DIFF from GEW_BG where NR=9291 and PARAMETER_NR=2"));
    }

    @Test
    void newPeriodStartsWhereTheLastEnds() throws Exception {
        // The expected start date relies on this period ending later than every other one in the
        // table.
        TestHost.jdbc().update("insert into GEW_VALID_BG values (9281, 'BG 2090', date '2090-01-01', date '2091-01-01')");
        Object[] von = new Object[1];
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_VALID_BG");
            panel.getAction(StdFunc.ActionType.INSERT).actionPerformed(null); // "Neu"
            ViewModel model = panel.getViewModel();
            von[0] = model.getValueAt(model.getRowCount() - 1, model.findColumn("DATUM_VON"));
        });
        // Compared in milliseconds against local midnight of 2091-01-01, the end of period 9281.
        assertEquals(java.sql.Timestamp.valueOf("2091-01-01 00:00:00").getTime(), ((java.util.Date) von[0]).getTime());
    }

    /**
     * Polls all windows up to 200 times, 50 ms apart, for a showing GEW_BGS panel. Once found, it
     * hands the tick and the OK click to the EDT with invokeLater, since it runs on its own
     * thread, and stops. An interrupt ends the wait early.
     */
    private static void chooseSecondBg() {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<ViewPanel> bgs = w.isShowing() ? TestHost.find(w, ViewPanel.class,
                        p -> "GEW_BGS".equals(p.getViewDesc().getViewName())) : List.of();
                if (!bgs.isEmpty()) {
                    SwingUtilities.invokeLater(() -> {
                        // Model row 1 is the second entry of the BG list, the one with value 3.
                        bgs.get(0).getViewModel().setValueAt(Boolean.TRUE, 1, bgs.get(0).getViewModel().findColumn("SEL"));
                        TestHost.button(w, Labels.okLabel()).doClick();
                    });
                    return;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
