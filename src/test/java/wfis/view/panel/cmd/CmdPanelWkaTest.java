package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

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
        db.update("insert into OFW_WKA_OWK (OWK_NR, MST_NR, MP, OZ_MP) values (8501, 8501, true, 4.0)"); // carried over
        evaluate("OFW_WKA", 8501);

        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=8501");
        assertEquals(2, wka.get("OZ_MZB_SAP_ROUND"));
        assertEquals(1, wka.get("OZ_MZB_VER_ROUND"));
        assertEquals(3, wka.get("OZ_MZB_ROUND")); // worst module
        assertEquals(4, wka.get("OZ_MP_ROUND"));
        assertEquals(true, wka.get("REF_MP"));
        assertEquals(2, wka.get("OZ_PP_ROUND"));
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
        evaluate("OFW_WKA_ST", 8401);
        Map<String, Object> wka = db.queryForMap("select * from OFW_WKA where WKA_NR=8401");
        assertEquals(2.5, ((Number) wka.get("OZ_MP")).doubleValue(), 1e-9);
        assertEquals(3, wka.get("OZ_MP_ROUND"));
        assertEquals(3, wka.get("OZ_MP_MP_ROUND"));
        assertEquals(4, wka.get("OZ_PP_ROUND"));
        assertEquals(4, wka.get("OZ_GES_ROUND"));
        assertEquals(2, wka.get("OZFS")); // no template for river-basin substances: "good"
        assertEquals(4, wka.get("BOPG"));
        assertTrue(((String) wka.get("HINWEISE")).contains("Kombiprobe 8401 ist die Probe in Status: in Arbeit"),
                (String) wka.get("HINWEISE"));
    }

    /** Opens the view, selects the assessment row and presses "Auswerten". */
    private static void evaluate(String view, long wkaNr) throws Exception {
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            int row = 0;
            while (((Number) model.getValueAt(row, model.findColumn("WKA_NR"))).longValue() != wkaNr) {
                row++;
            }
            int viewRow = panel.getJTable().convertRowIndexToView(row);
            panel.getJTable().setRowSelectionInterval(viewRow, viewRow);
            TestHost.button(panel, "Auswerten").doClick();
        });
    }
}
