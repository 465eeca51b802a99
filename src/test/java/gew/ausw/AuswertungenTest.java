/*
 * Runs "Ausführen..." on the definition views of four evaluation kinds and reads the text of the
 * protocol dialog each run opens. The @BeforeAll data is shared by both tests: one selection with
 * a start date, one sample with two quality values, one limit list entry and definition rows for
 * statistics, limit values and classes. For _BDO views the first row's default detail is opened
 * and its first row selected before the button is clicked. A protocol passes when it shows
 * "Initialisierung" and "grouping sets", or, for the definition without a limit list, when it
 * shows the null message and no "grouping sets".
 */
package gew.ausw;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * Jobs 1-4: "Ausführen..." of the quality and quantity statistics, the limit values and the quality classes runs from
 * their definition views through the selection up to gew.ausw.StandardAnalysis, whose Oracle SQL (GROUPING SETS,
 * (+) joins, zeitraum_pkg) H2 refuses.
 */
class AuswertungenTest {

    @BeforeAll
    static void selection() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The BDOs 300401 to 300405 are the ones the one-argument ausfuehren finds. 300406, the
        // limit-value definition without a list, lies outside that range, so only
        // limitValuesWithoutLimitList reaches it.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (300401, 'S Sel', 6, 1),"
                + " (300402, 'S KR', 1024, 1), (300403, 'S Menge', 1025, 1), (300404, 'S GGWL', 99, 1), (300405, 'S GKL', 98, 1),"
                + " (300406, 'S ohne Liste', 99, 1)");
        // CONTEXT_NR ties both start-date criteria to the selection BDO 300401, which the
        // definitions below use as their quality or quantity selection.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', '2021-06-01', 1, 300401),"
                + " ('GEW_MESSWERT_MENGE', 'start.datumVon', '2021-06-01', 1, 300401)");
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (300431, 'S Pegel', 7)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values (300421, 300431, DATE '2021-06-02', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, DIMENSION_NR, PRUEFVERMERK_NR)"
                + " values (300441, 300421, 300411, 2.0, 1012, 1), (300442, 300421, 300412, 3.0, 1012, 1)");
        db.update("insert into GEW_GRW (GRW_LISTE_NR, MEDIUM_NR, PARAMETER_NR, BERECHNUNG_NR, TYP, BEDINGUNGEN, GRENZWERT)"
                + " values (300407, 2, 300411, 4, 'JD', '-', 1.0)");
        // 300402 uses 300401 as its quality selection, and 300403 uses it as its quantity
        // selection with no quality selection. This gives one definition for each of
        // GEW_AUSW_GSTAT_KR_BDO and GEW_AUSW_MSTAT.
        db.update("insert into GEW_AUSW_GSTAT (BDO_NR, SEL_GUETE_NR, SEL_MENGE_NR, REIHE_TYP_NR, STATISTIKEN, ZEITRAEUME)"
                + " values (300402, 300401, null, 1, '1 4', '1 2'), (300403, null, 300401, 1, '1 4', '1')");
        // 300406 has a null GRW_LISTE_NR. That is the case limitValuesWithoutLimitList expects to
        // stop with "Grenzwert-Liste ist null!".
        db.update("insert into GEW_AUSW_GGWL (BDO_NR, SEL_GUETE_NR, GRW_LISTE_NR, ZEITRAEUME) values (300404, 300401, 300407, '1'),"
                + " (300406, 300401, null, '1')");
        db.update("insert into GEW_AUSW_GKL (BDO_NR, SEL_GUETE_NR, GRW_LISTE_NR, ZEITRAEUME) values (300405, 300401, 300407, '1')");
    }

    @Test
    void ausfuehrenRunsUpToTheOracleAnalysis() throws Exception {
        for (String view : List.of("GEW_AUSW_GSTAT_KR_BDO", "GEW_AUSW_MSTAT", "GEW_AUSW_GGWL_BDO", "GEW_AUSW_GKL_BDO")) {
            String protocol = ausfuehren(view);
            // Both words must be in the same protocol. The message names the view and shows the
            // whole protocol text, so a failing view can be identified.
            assertTrue(protocol.contains("Initialisierung") && protocol.contains("grouping sets"), view + ": " + protocol);
        }
    }

    @Test
    void limitValuesWithoutLimitList() throws Exception {
        String protocol = ausfuehren("GEW_AUSW_GGWL", "A.BDO_NR=300406");
        // A missing "grouping sets" shows that the run stopped before reaching the analysis SQL.
        assertTrue(protocol.contains("Grenzwert-Liste ist null!") && !protocol.contains("grouping sets"), protocol);
    }

    private static String ausfuehren(String view) throws Exception {
        // The alias in the where clause follows the view: B for _BDO views and A for the others,
        // restricted to this class's BDO range.
        return ausfuehren(view, (view.endsWith("_BDO") ? "B" : "A") + ".BDO_NR between 300401 and 300405"); // not other tests' BDOs
    }

    /**
     * Presses "Ausführen..." on the definition (of the BDO in a type's list: its detail) and returns the text of the
     * evaluation's protocol.
     */
    private static String ausfuehren(String view, String where) throws Exception {
        // The windows that exist before the click are taken as a snapshot, so that the filter
        // below keeps only protocol dialogs opened by this run. Without it, dialogs left from
        // earlier runs would add their text.
        List<Window> before = Arrays.asList(Window.getWindows());
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).where(where)
                    .generateViewFrame().getViewPanel();
            // The where clause leaves this class's definitions in the list, and the first row is
            // the one that runs. For _BDO views, openDefaultDetail(false) returns the detail
            // panel, whose first row must be selected again before "Ausführen..." is clicked.
            panel.getJTable().setRowSelectionInterval(0, 0);
            if (view.endsWith("_BDO")) {
                panel = panel.openDefaultDetail(false);
                panel.getJTable().setRowSelectionInterval(0, 0);
            }
            TestHost.button(panel, "Ausführen...").doClick();
        });
        // A one-element array lets the lambda hand out its result, since it cannot assign a local
        // variable.
        String[] text = new String[1];
        // The texts of every JTextArea in the new protocol dialogs are joined with no separator.
        // If no new dialog is found, the result is the empty string.
        TestHost.onEdt(() -> text[0] = Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AbstractVerboseProgressDialog && !before.contains(w))
                .flatMap(w -> TestHost.find(w, JTextArea.class, t -> true).stream()).map(JTextArea::getText)
                .collect(Collectors.joining()));
        return text[0];
    }
}
