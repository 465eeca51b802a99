/*
 * Checks load evaluations end to end. Each test inserts a quality selection, samples with
 * concentrations, daily flows in OFW_RALTANOR_WERTE and an OFW_AUSW_FRACHT row, then opens that
 * row and presses "Ausführen...". It reads the result model in the new FrachtViewPanel and
 * compares its MW and FRACHT1 values, rounded to one decimal, with hand-computed loads. insertSite
 * builds one site per test from a base number, so repeated runs do not collide. ausfuehren is
 * package-visible because AuswFrachtGequaTest uses it too. It must run on the event thread, and it
 * expects the result panel to exist as soon as the button's click returns.
 */
package gew.ausw.fracht;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Jobs 5 and 6: "Ausführen..." of a load evaluation: concentration x daily discharge -> daily loads, mean and total
 * load, each site with its own values (the selection's rows come in date order, the order its site and date indices
 * are built in), and the single values behind a result row; a failed run closes its protocol and shows the message.
 */
class AuswFrachtTest {

    @Test
    void ausfuehrenComputesLoads() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // 300101 is the selection and 300102 the evaluation. OFW_AUSW_FRACHT below links the
        // evaluation to the selection.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (300101, 'F Sel', 6), (300102, 'F Ausw', 12)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', '2021-05-01', 1, 300101),"
                + " ('GEW_MESSWERT_GUETE', 'start.datumBis', '2021-05-03', 1, 300101),"
                + " ('GEW_MESSWERT_GUETE', 'MEDIUM_NR', '2', 1, 300101)");
        db.update("merge into UIS_SL_MEDIUM (MEDIUM_NR, NAME) key (MEDIUM_NR) values (2, 'Wasser')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (2, 300111, 1012)");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (300111, 'NO3-F')");
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_PARAMETER").setReload(true);
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_MEDIUM").setReload(true);
        // Two sites are set up so that the result must keep their values apart: site F (300131)
        // has two samples and site G (300132) has one.
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (300131, 'Pegel F', 7), (300132, 'Pegel G', 7)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values"
                + " (300121, 300131, DATE '2021-05-01', 2), (300122, 300131, DATE '2021-05-03', 2),"
                + " (300123, 300132, DATE '2021-05-02', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR, DIMENSION_NR, PRUEFVERMERK_NR)"
                + " values (300141, 300121, 300111, 2.0, 0, 1012, 1), (300142, 300122, 300111, 4.0, 0, 1012, 1),"
                + " (300143, 300123, 300111, 3.0, 0, 1012, 1)");
        // F's flows rise 1, 2 and 3, and G's flow stays at 1 on all three days. The expected loads
        // use these flows.
        db.update("insert into OFW_RALTANOR_WERTE (MST_NR, DATUM, MESSWERT) values"
                + " (300131, DATE '2021-05-01', 1.0), (300131, DATE '2021-05-02', 2.0), (300131, DATE '2021-05-03', 3.0),"
                + " (300132, DATE '2021-05-01', 1.0), (300132, DATE '2021-05-02', 1.0), (300132, DATE '2021-05-03', 1.0)");
        // MW_NG_NR is 0 here. The last two tests use null and 0 through insertSite.
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (300102, 300101, 'F Sel', 0)");
        List<Object> loads = new ArrayList<>();
        List<Object> singleValues = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewModel result = ausfuehren(300102);
            for (int row = 0; row < result.getRowCount(); row++) {
                // Each entry holds MST_NR, WERT, ANZAHL, and MW and FRACHT1 rounded to one
                // decimal.
                loads.add(Arrays.asList(ViewModels.getValueAt(result, row, "MST_NR"), ViewModels.getValueAt(result, row, "WERT"),
                        ViewModels.getValueAt(result, row, "ANZAHL"), round(result, row, "MW"),
                        round(result, row, "FRACHT1")));
            }
            // job 6, "Einzel-Werte" of site G's row: its single values
            ViewPanel resultPanel = result.getViewPanel();
            // The result has three rows per site with F first, so view row 3 is G's first row.
            resultPanel.getJTable().setRowSelectionInterval(3, 3);
            // The panels are recorded before the click, so that the single-value panel is the one
            // that was not open before.
            List<ViewPanel> open = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            TestHost.button(resultPanel, "Einzel-Werte").doClick();
            // get(0) throws if "Einzel-Werte" opened no new panel.
            ViewModel ew = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> !open.contains(p)).get(0).getViewModel();
            for (int row = 0; row < ew.getRowCount(); row++) {
                singleValues.add(ViewModels.getValueAt(ew, row, "MW_NR"));
            }
        });
        // G has a single sample, so its single values are only its one measurement, 300143.
        assertEquals(List.of(300143L), singleValues);
        // mg/l 1012 (FISGEW) x m3/s: F daily loads 2*1*86.4 = 172.8 and 4*3*86.4 = 1036.8 kg/d: mean 604.8, over 3 days
        // 1814.4 kg; G 3*1*86.4 = 259.2 kg/d, 777.6 kg
        assertEquals(List.of(Arrays.asList(300131L, 1, 2, "3.0", "-"), Arrays.asList(300131L, 2, null, "2.0", "-"),
                Arrays.asList(300131L, 3, null, "604.8", "1814.4"), Arrays.asList(300132L, 1, 1, "3.0", "-"),
                Arrays.asList(300132L, 2, null, "1.0", "-"), Arrays.asList(300132L, 3, null, "259.2", "777.6")), loads);
    }

    @Test
    void failedRunClosesProtocolAndShowsMessage() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The evaluation points to selection 300201, which has no GEW_BDO row. The run must end
        // with the message that this BDO no longer exists.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (300202, 'F Ausw ohne Sel', 12)");
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (300202, 300201, 'gelöscht', 0)");
        ViewPanel[] panel = new ViewPanel[1];
        TestHost.onEdt(() -> {
            panel[0] = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_AUSW_FRACHT")
                    .where("A.BDO_NR=300202").generateViewFrame().getViewPanel();
            panel[0].getJTable().setRowSelectionInterval(0, 0);
        });
        // The flag is set so that the message shows as a dialog and MessageDialogs records its
        // text. It is set back in finally, because the other tests run with it off.
        Global.showDialogs = true;
        try (MessageDialogs dialogs = new MessageDialogs()) {
            // The click is posted with invokeLater rather than run through onEdt, so this thread
            // stays free to poll while the event thread runs the evaluation and shows its dialogs.
            SwingUtilities.invokeLater(() -> TestHost.button(panel[0], "Ausführen...").doClick());
            // The loop polls every 50 ms for up to 10 s until a message exists and no protocol is
            // showing. On timeout it just ends, and the assertions below report the state at that
            // point.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && (dialogs.messages.isEmpty() || protocolShowing())) {
                Thread.sleep(50);
            }
            assertEquals(List.of("BDO 300201 existiert nicht mehr"), dialogs.messages);
            assertFalse(protocolShowing());
        } finally {
            Global.showDialogs = false;
            // Any protocol dialog still around is disposed, so that window searches in later tests
            // do not see it.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(AbstractVerboseProgressDialog.class::isInstance).forEach(Window::dispose));
        }
    }

    @Test
    void ausfuehrenWithoutNgSetting() throws Exception {
        // In this case the third value is 4.0 and MW_NG_NR is null, and the base number 673100
        // keeps these rows apart from the other tests.
        insertSite(TestHost.jdbc(), 673100, "1997", 4.0, null);
        // "Werte < NG" left empty: 2*1*86.4 = 172.8, 4*2*86.4 = 691.2 and 4*3*86.4 = 1036.8 kg/d, mean 633.6
        assertEquals(List.of("3.3", "2.0", "633.6"), means(673102));
    }

    @Test
    void lastValueWithoutValueEndsTheMeanWithTheDayBefore() throws Exception {
        // In this case the third value is null and MW_NG_NR is 0.
        insertSite(TestHost.jdbc(), 673200, "1998", null, 0);
        // the last value is empty: 2*1*86.4 = 172.8 and 4*2*86.4 = 691.2 kg/d, mean 432
        assertEquals(List.of("3.0", "1.5", "432.0"), means(673202));
    }

    /**
     * Site base+31 with the values 2 and 4 of the year's 05-01 and 05-02 and the last one of 05-03, daily flows 1, 2, 3,
     * its selection base+1 of these days and the load evaluation base+2 of it.
     */
    private static void insertSite(JdbcTemplate db, long base, String year, Double last, Integer mwNgNr) throws Exception {
        // The keys derive from base: +1 is the selection, +2 the evaluation, +11 the parameter,
        // +21 to +23 the samples, +31 the site and +41 to +43 the values. Each caller passes its
        // own base.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (?, 'F Sel', 6), (?, 'F Ausw', 12)", base + 1, base + 2);
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', ?, 1, ?), ('GEW_MESSWERT_GUETE', 'start.datumBis', ?, 1, ?),"
                + " ('GEW_MESSWERT_GUETE', 'MEDIUM_NR', '2', 1, ?)", year + "-05-01", base + 1, year + "-05-03", base + 1, base + 1);
        db.update("merge into UIS_SL_MEDIUM (MEDIUM_NR, NAME) key (MEDIUM_NR) values (2, 'Wasser')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (2, ?, 1012)", base + 11);
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (?, 'NO3-F')", base + 11);
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_PARAMETER").setReload(true);
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_MEDIUM").setReload(true);
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (?, 'Pegel F', 7)", base + 31);
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values (?, ?, ?, 2), (?, ?, ?, 2), (?, ?, ?, 2)",
                base + 21, base + 31, day(year, 1), base + 22, base + 31, day(year, 2), base + 23, base + 31, day(year, 3));
        // The third value takes last as its MESSWERT, so a null last stores a value row with no
        // value.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR, DIMENSION_NR, PRUEFVERMERK_NR)"
                + " values (?, ?, ?, 2.0, 0, 1012, 1), (?, ?, ?, 4.0, 0, 1012, 1), (?, ?, ?, ?, 0, 1012, 1)",
                base + 41, base + 21, base + 11, base + 42, base + 22, base + 11, base + 43, base + 23, base + 11, last);
        db.update("insert into OFW_RALTANOR_WERTE (MST_NR, DATUM, MESSWERT) values (?, ?, 1.0), (?, ?, 2.0), (?, ?, 3.0)",
                base + 31, day(year, 1), base + 31, day(year, 2), base + 31, day(year, 3));
        // mwNgNr is bound as given, so null leaves MW_NG_NR empty.
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (?, ?, 'F Sel', ?)",
                base + 2, base + 1, mwNgNr);
    }

    private static java.sql.Date day(String year, int day) {
        // The string is built as "-05-0" plus the day, so only days 1 to 9 give a valid date. For
        // example, day 10 gives "-05-010", which java.sql.Date.valueOf rejects with
        // IllegalArgumentException.
        return java.sql.Date.valueOf(year + "-05-0" + day);
    }

    /** "Ausführen..." of the evaluation BDO: MW of its rows. */
    private static List<String> means(long bdoNr) throws Exception {
        List<String> means = new ArrayList<>();
        TestHost.onEdt(() -> {
            // ausfuehren builds Swing components, so it is called inside onEdt.
            ViewModel result = ausfuehren(bdoNr);
            for (int row = 0; row < result.getRowCount(); row++) {
                means.add(round(result, row, "MW"));
            }
        });
        return means;
    }

    /** "Ausführen..." of the evaluation BDO: the result view's model. */
    static ViewModel ausfuehren(long bdoNr) throws Exception {
        // The result panels that exist before the click are recorded, so the one the click opens
        // can be told apart.
        List<FrachtViewPanel> before = TestHost.find(TestHost.desktop(), FrachtViewPanel.class, p -> true);
        ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_AUSW_FRACHT")
                .where("A.BDO_NR=" + bdoNr).generateViewFrame().getViewPanel();
        // The where clause leaves only the evaluation row, so row 0 is the one that runs.
        panel.getJTable().setRowSelectionInterval(0, 0);
        TestHost.button(panel, "Ausführen...").doClick();
        // The lookup directly after the click needs the result panel to exist by then. If none is
        // new, get(0) throws IndexOutOfBoundsException.
        return TestHost.find(TestHost.desktop(), FrachtViewPanel.class, p -> !before.contains(p)).get(0).getViewModel();
    }

    private static boolean protocolShowing() {
        // This returns true if any protocol dialog, old or new, is showing.
        return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AbstractVerboseProgressDialog && w.isShowing());
    }

    private static String round(ViewModel m, int row, String column) {
        Double d = ViewModels.getValueAt(m, row, column, Double.class);
        // The value is rounded to one decimal, for example 3.333 becomes 3.3 and 604.8 stays
        // 604.8. A null value becomes "-".
        return d == null ? "-" : String.valueOf(Math.round(d * 10) / 10.0);
    }
}
