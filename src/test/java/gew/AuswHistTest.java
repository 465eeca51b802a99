package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import gew.ausw.AuswHistViewPanel;
import gew.ausw.fracht.FrachtViewPanel;
import wfis.TestHost;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Historie" on a load result stores the selected rows (gew.AuswHist); "Öffnen" in its history rebuilds them. */
class AuswHistTest {

    @Test
    void historieStoresSelectedRowsAndOeffnenShowsThem() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (15101, 'H Sel', 6), (15102, 'H Fracht', 12)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', '2022-03-01', 1, 15101),"
                + " ('GEW_MESSWERT_GUETE', 'start.datumBis', '2022-03-03', 1, 15101),"
                + " ('GEW_MESSWERT_GUETE', 'MEDIUM_NR', '2', 1, 15101)");
        db.update("merge into UIS_SL_MEDIUM (MEDIUM_NR, NAME) key (MEDIUM_NR) values (2, 'Wasser')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (2, 15111, 1012), (2, 15112, 1012)");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (15111, 'NO3-H'), (15112, 'PO4-H')");
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_PARAMETER").setReload(true);
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_MEDIUM").setReload(true);
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (15131, 'Pegel H', 7)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values"
                + " (15121, 15131, DATE '2022-03-01', 2), (15122, 15131, DATE '2022-03-03', 2)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR, DIMENSION_NR) values"
                + " (15141, 15121, 15111, 5.0, 0, 1012), (15142, 15122, 15111, 7.0, 0, 1012),"
                + " (15143, 15121, 15112, 0.2, 0, 1012), (15144, 15122, 15112, 0.4, 0, 1012)");
        db.update("insert into OFW_RALTANOR_WERTE (MST_NR, DATUM, MESSWERT) values"
                + " (15131, DATE '2022-03-01', 2.0), (15131, DATE '2022-03-02', 2.0), (15131, DATE '2022-03-03', 4.0)");
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (15102, 15101, 'H Sel', 0)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_AUSW_FRACHT")
                    .where("A.BDO_NR=15102").generateViewFrame().getViewPanel();
            panel.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(panel, "Ausführen...").doClick();
            ViewPanel result = TestHost.find(TestHost.desktop(), FrachtViewPanel.class, p -> !before.contains(p)).get(0);
            result.getJTable().setRowSelectionInterval(3, 5); // the rows of PO4-H: concentration, discharge, load
            TestHost.button(result, "Historie").doClick();
            ViewPanel hist = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "gew_auswertung_hist".equals(p.getViewName()) && !before.contains(p)).get(0);
            hist.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(hist, "Öffnen").doClick();
            ViewModel reopened = TestHost.find(TestHost.desktop(), AuswHistViewPanel.class, p -> !before.contains(p)).get(0)
                    .getViewModel();
            for (int row = 0; row < reopened.getRowCount(); row++) {
                Object load = ((ValueAdapter) ViewModels.getValueAt(reopened, row, "P2")).getValue();
                shown.add(List.of(ViewModels.getValueAt(reopened, row, "WERT"), String.valueOf(
                        ViewModels.getValueAt(reopened, row, "KURZNAME")), load instanceof Double ? load : "Messwert"));
            }
        });
        assertEquals(List.of(12), db.queryForList("select BDO_TYP_NR from GEW_AUSWERTUNG_HIST where BDO_NR=15102", Integer.class));
        // column P2 (03.03.): 0.4 mg/l, 4 m3/s -> 0.4 * 4 * 86.4 = 138.24 kg/d
        assertEquals(List.of(List.of(1, "PO4-H", "Messwert"), List.of(2, "null", 4.0), List.of(3, "null", 138.24)), shown);
    }
}
