/*
 * Tests "Auswerten" of water-body assessments in the OFW_WKA and OFW_WKA_ST views. Each test seeds
 * an OFW_WKA row and component source rows keyed by OWK_NR, such as modules, phytoplankton,
 * carried-over classes and limit-check histories. It then calls evaluate, which selects that
 * assessment in a descending-sorted view and clicks the button. The test reads the written class
 * columns, notes and OFW_ZT_WKA_MST_PAR rows back from the database. One test edits a history
 * number through the view and collects messages with MessageDialogs.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Auswerten" of water-body assessments: classes per component (mean, expert class first, carry-over), worst case overall. */
class CmdPanelWkaTest {

    @Test
    void riverAssessmentTakesWorstMzbModuleAndCarriedOverClass() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS, WRRL_STATUS_NR) values (8501, 8501, 1, 1)");
        db.update("insert into OFW_PROBE_MZB_S (OWK_NR, PROB_NR, KLASSE_TYP) values (8501, 8501, 2)");
        db.update("insert into OFW_PROBE_MZB_D (OWK_NR, PROB_NR, ZK_DEG) values (8501, 8501, 3)");
        db.update("insert into OFW_PROBE_MZB_V (OWK_NR, PROB_NR, S_KLASSE_AQEM) values (8501, 8501, 1)");
        db.update("insert into OFW_PROBE_PP (OWK_NR, KOMBI_NR, PP_OZ) values (8501, 8501, 2)");
        // Only rows with MP true are carried over; here that is class 4.0.
        db.update("insert into OFW_WKA_OWK (OWK_NR, MST_NR, MP, OZ_MP) values (8501, 8501, true, 4.0)"); // carried over
        evaluate("OFW_WKA", 8501);

        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=8501");
        // The three modules give 2, 3 and 1 (the D module's ZK_DEG), so the worst module is 3.
        assertEquals(2, wka.get("OZ_MZB_SAP_ROUND"));
        assertEquals(1, wka.get("OZ_MZB_VER_ROUND"));
        assertEquals(3, wka.get("OZ_MZB_ROUND")); // worst module
        assertEquals(4, wka.get("OZ_MP_ROUND"));
        assertEquals(true, wka.get("REF_MP"));
        assertEquals(2, wka.get("OZ_PP_ROUND"));
        // The overall class is 4, the worst of MZB 3, carried-over 4 and PP 2.
        assertEquals(4, wka.get("OZ_GES_ROUND"));
        assertEquals(4, wka.get("BOPG"));
    }

    @Test
    void lakeAssessmentTakesMeanClassesAndWorstCase() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS) values (8401, 8401, 1)");
        db.update("insert into OFW_PROBE_MUP_ST (OWK_NR, PROB_NR, KLASSE_END, KLASSE_END_EXP, KLASSE_MP)"
                + " values (8401, 8401, 2, null, 2), (8401, 8402, 2, 3, 3)"); // expert class 3 outweighs 2
        db.update("insert into OFW_PROBE_PP_ST (OWK_NR, KOMBI_NR, PP_OZ) values (8401, 8401, 4)");
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, PROB_STATUS_NR) values (8401, 1)");
        db.update("update OFW_WKA set GGWL_HIST_NR=8401 where WKA_NR=8401");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (8401, 'Phosphor84')");
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (8401, 8401)");
        db.update("insert into GEW_AUSW_GKL_TPL_HIST (ROW_NR, HIST_NR, MST_NR, PNST_NR, MEDIUM_NR, PARAMETER_NR, STATISTIK,"
                + " ZEITRAUM, ANZAHL_MW, GUETE_KLASSE) values (8401, 8401, 8401, 8401, 1, 8401, 1, '2020', 12, 'mäßig')");
        evaluate("OFW_WKA_ST", 8401);
        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=8401");
        // The sample without an expert class counts 2 and the other counts its expert class 3, so
        // the mean is (2 + 3) / 2 = 2.5, rounded to 3.
        assertEquals(2.5, ((Number) wka.get("OZ_MP")).doubleValue(), 1e-9);
        assertEquals(3, wka.get("OZ_MP_ROUND"));
        // KLASSE_MP values 2 and 3 likewise average to 2.5 and round to 3.
        assertEquals(3, wka.get("OZ_MP_MP_ROUND"));
        assertEquals(4, wka.get("OZ_PP_ROUND"));
        // The overall class is 4, the worse of 3 and the phytoplankton class 4.
        assertEquals(4, wka.get("OZ_GES_ROUND"));
        assertEquals(2, wka.get("OZFS")); // no template for river-basin substances: "good"
        assertEquals(4, wka.get("OZSS")); // standard chemistry class "moderate"
        // The parameter of the 'mäßig' row in the GKL template history is listed once, with
        // CH_TYPE 4.
        assertEquals(List.of(8401), db.queryForList("select PARAMETER_NR from OFW_ZT_WKA_MST_PAR where WKA_NR=8401 and CH_TYPE=4",
                Integer.class));
        assertEquals(4, wka.get("BOPG"));
        // PROB_STATUS_NR 1 of combined sample 8401 appears in the notes as "in Arbeit"; the notes
        // are passed as the failure message.
        assertTrue(((String) wka.get("HINWEISE")).contains("Kombiprobe 8401 ist die Probe in Status: in Arbeit"),
                (String) wka.get("HINWEISE"));
    }

    @Test
    void chemistryOfHistorizedLimitChecksAndFishInSortedTable() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (8601, 'Cadmium86'), (8602, 'Blei86'),"
                + " (8603, 'Zink86')");
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (8601, 8601), (8602, 8602)");
        // WKA 8602 shares GGWL history 8601 but has no OZFS history; template row 8604 at site
        // 8602 belongs to it.
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS, WRRL_STATUS_NR, GGWL_HIST_NR, GGWL_OZFS_HIST_NR)"
                + " values (8601, 8601, 1, 1, 8601, 8602), (8602, 8602, 1, 1, 8601, null)");
        // The fish result 3 of the combined sample at site 8601 becomes OZ_F_ROUND 3.
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (8601, 8601, 3)");
        db.update("insert into OFW_ERGEBNIS_FISCHE (KOMBI_NR, BEWERTUNG_BER) values (8601, 3)");
        // The placeholders are ROW_NR, HIST_NR, MST_NR, PARAMETER_NR, EINHALTUNG and
        // RELEVANT_ALGORITHMUS.
        String tpl = "insert into GEW_AUSW_GGWL_TPL_HIST (ROW_NR, HIST_NR, MST_NR, PNST_NR, MEDIUM_NR, PARAMETER_NR, STATISTIK,"
                + " ZEITRAUM, ANZAHL_MW, EINHALTUNG, RELEVANT_ALGORITHMUS, EX_ALG_FLAG) values (?, ?, ?, 8601, 1, ?, 1, '2020', 12, ?, ?, true)";
        db.update(tpl, 8601, 8601, 8601, 8601, "nein", false); // standard chemistry: cadmium not kept
        db.update(tpl, 8602, 8601, 8601, 8602, "ja", false);
        db.update(tpl, 8603, 8602, 8601, 8603, "ja", true); // river-basin specific: zinc exceeds
        db.update(tpl, 8604, 8601, 8602, 8601, "nein", false); // another OWK's site
        evaluate("OFW_WKA", 8601);

        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=8601");
        assertEquals(3, wka.get("OZ_F_ROUND"));
        assertEquals(4, wka.get("OZSS"));
        assertTrue(((String) wka.get("GGWL1_ZUSTAND")).contains("Cadmium86 (8601)"), (String) wka.get("GGWL1_ZUSTAND"));
        assertEquals(4, wka.get("OZFS"));
        assertTrue(((String) wka.get("GGWL3_ZUSTAND")).contains("Zink86 (8603)"), (String) wka.get("GGWL3_ZUSTAND"));
        // BOPG is 3 here, the fish class, although OZSS and OZFS are 4.
        assertEquals(3, wka.get("BOPG"));
        // Only zinc is listed; cadmium failed standard chemistry but gets no CH_TYPE 1 row.
        assertEquals(List.of(Map.of("PARAMETER_NR", 8603, "CH_TYPE", 1)), // exceeded river-basin specific substances
                db.queryForList("select PARAMETER_NR, CH_TYPE from OFW_ZT_WKA_MST_PAR where WKA_NR=8601"));
        // Evaluating 8601 writes no notes into the other assessment, even though it shares GGWL
        // history 8601.
        assertNull(db.queryForObject("select HINWEISE from OFW_WKA where WKA_NR=8602", String.class));
    }

    @Test
    void newHistoryResetsExceedanceFlagsAndEvaluationRefusesUntilSet() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (8701, 8701)");
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS, WRRL_STATUS_NR) values (8701, 8701, 1, 1)");
        db.update("insert into GEW_AUSW_GGWL_TPL_HIST (ROW_NR, HIST_NR, MST_NR, PNST_NR, MEDIUM_NR, PARAMETER_NR, STATISTIK,"
                + " ZEITRAUM, EINHALTUNG, RELEVANT_ALGORITHMUS, EX_ALG_FLAG) values (8701, 8701, 8701, 8701, 1, 8601, 1, '2020', 'ja', true, true)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_WKA").andWhere("W.WKA_NR=8701")
                        .generateViewFrame().getViewPanel();
                ViewModel model = panel.getViewModel();
                // Row 0 is the only row, because the view is filtered to WKA_NR 8701.
                model.setValueAt(8701L, 0, model.findColumn("GGWL_OZFS_HIST_NR")); // flags of the new history reset
                TestHost.find(panel, AbstractButton.class, b -> "Speichern".equals(b.getText()) // the assessments', not a tab's
                        && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0).doClick();
            });
            // Saving the new OZFS history set its rows' EX_ALG_FLAG back to false, so evaluation
            // must refuse.
            assertEquals(false, db.queryForObject("select EX_ALG_FLAG from GEW_AUSW_GGWL_TPL_HIST where ROW_NR=8701", Boolean.class));
            evaluate("OFW_WKA", 8701);
            // The refusal is a single message, and OZFS stays null afterwards.
            assertEquals(List.of("Überschreitungs-Flags bei flussgebietsspez. Stoffen sind noch nicht gesetzt!"), dialogs.messages);
        }
        assertNull(db.queryForObject("select OZFS from OFW_WKA where WKA_NR=8701", Integer.class));
    }

    @Test
    void carriedOverMeanCountsOnlyFlaggedRows() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS, WRRL_STATUS_NR) values (67801, 67801, 1, 1)");
        db.update("insert into OFW_PROBE_MZB_S (OWK_NR, PROB_NR, KLASSE_TYP) values (67801, 67801, 2)");
        db.update("insert into OFW_PROBE_MZB_D (OWK_NR, PROB_NR, ZK_DEG) values (67801, 67801, 3)");
        db.update("insert into OFW_PROBE_MZB_V (OWK_NR, PROB_NR, S_KLASSE_AQEM) values (67801, 67801, 1)");
        db.update("insert into OFW_PROBE_PP (OWK_NR, KOMBI_NR, PP_OZ) values (67801, 67801, 2)");
        // A mean over both rows would give (3.0 + 1.0) / 2 = 2.0; only the MP true row counts, so
        // the result is 3.0.
        db.update("insert into OFW_WKA_OWK (OWK_NR, MST_NR, MP, OZ_MP, OZ_MP_MP) values (67801, 67801, true, 4.0, 3.0),"
                + " (67801, 67802, false, 2.0, 1.0)"); // only the first is carried over
        evaluate("OFW_WKA", 67801);
        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=67801");
        assertEquals(3.0, ((Number) wka.get("OZ_MP_MP")).doubleValue(), 1e-9);
        assertEquals(3, wka.get("OZ_MP_MP_ROUND"));
    }

    @Test
    void exceededParameterWhoseNumberIsPartOfAnotherStaysListed() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (6782, 'Arsen678'), (67821, 'Selen678')");
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (67821, 67821)");
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS, WRRL_STATUS_NR, GGWL_OZFS_HIST_NR) values (67821, 67821, 1, 1, 67821)");
        String tpl = "insert into GEW_AUSW_GGWL_TPL_HIST (ROW_NR, HIST_NR, MST_NR, PNST_NR, MEDIUM_NR, PARAMETER_NR, STATISTIK,"
                + " ZEITRAUM, ANZAHL_MW, EINHALTUNG, RELEVANT_ALGORITHMUS, EX_ALG_FLAG) values (?, 67821, 67821, 67821, 1, ?, 1, '2020', 12, 'nein', true, true)";
        // Parameter 6782 is a digit prefix of 67821, and both non-compliant rows must be reported
        // separately.
        db.update(tpl, 67821, 6782);
        db.update(tpl, 67822, 67821);
        evaluate("OFW_WKA", 67821);
        String zustand = db.queryForObject("select GGWL3_ZUSTAND from OFW_WKA where WKA_NR=67821", String.class);
        assertTrue(zustand.contains("Arsen678 (6782)") && zustand.contains("Selen678 (67821)"), zustand);
        assertEquals(List.of(6782, 67821), db.queryForList("select PARAMETER_NR from OFW_ZT_WKA_MST_PAR where WKA_NR=67821"
                + " and CH_TYPE=1 order by PARAMETER_NR", Integer.class));
    }

    @Test
    void emptyComplianceOfLaterYearTakesEarlierYear() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (67831, 'Nitrat678')");
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (67831, 67831)");
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, WKA_STATUS, WRRL_STATUS_NR, GGWL_HIST_NR) values (67831, 67831, 1, 1, 67831)");
        String tpl = "insert into GEW_AUSW_GGWL_TPL_HIST (ROW_NR, HIST_NR, MST_NR, PNST_NR, MEDIUM_NR, PARAMETER_NR, STATISTIK,"
                + " ZEITRAUM, ANZAHL_MW, EINHALTUNG, RELEVANT_ALGORITHMUS, EX_ALG_FLAG) values (?, 67831, 67831, 67831, 1, 67831, 1, ?, 12, ?, false, true)";
        // 2019 fails and 2020 is still null, so the class comes from 2019's 'nein' and is 4.
        db.update(tpl, 67831, "2019", "nein");
        db.update(tpl, 67832, "2020", null); // not yet assessed
        evaluate("OFW_WKA", 67831);
        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=67831");
        assertEquals(4, wka.get("OZSS"));
        assertTrue(((String) wka.get("GGWL1_ZUSTAND")).contains("Nitrat678 (67831)"), (String) wka.get("GGWL1_ZUSTAND"));
    }

    /** Opens the view sorted by descending WKA_NR, selects the assessment row and presses "Auswerten". */
    private static void evaluate(String view, long wkaNr) throws Exception {
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            // A default row sorter sorts ascending on the first toggle and descending on the
            // second, so view rows run opposite to model rows and the conversion below matters.
            panel.getJTable().getRowSorter().toggleSortOrder(model.findColumn("WKA_NR"));
            panel.getJTable().getRowSorter().toggleSortOrder(model.findColumn("WKA_NR"));
            int row = 0;
            // The number must be in the view; the loop has no upper bound.
            while (((Number) model.getValueAt(row, model.findColumn("WKA_NR"))).longValue() != wkaNr) {
                row++;
            }
            int viewRow = panel.getJTable().convertRowIndexToView(row);
            panel.getJTable().setRowSelectionInterval(viewRow, viewRow);
            TestHost.button(panel, "Auswerten").doClick();
        });
    }
}
