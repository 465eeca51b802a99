/*
 * Seeds two PERLA samples whose MZB evaluations differ in WRRL_TYP_NR_AUSW and
 * NUTZUNG_HMWB_NR_AUSW. It then opens PERLA_PROBE and reads the derived columns from the
 * "MZB-Ergebnis" detail panel.
 */
package wfis.perla.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The MZB result of a PERLA sample shows the columns derived from the WRRL type (10 or not) and the HMWB use. */
class PerlaProbeAuswZooModelTest {

    @Test
    void resultShowsValuesOfWrrlTypeAndHmwbUse() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, M_BIOKOMPONENTE) values (9501, 3), (9502, 3)");
        TestHost.jdbc().update("insert into PERLA_PROBE_AUSW (PROB_NR, ZK_DEGRADATION, HMWB_ZK_DEGRADATION, ANZAHL_TAXA_AD,"
                + " ANZAHL_FI_TAXA, PTI_SAMPLE_TYPE, HOMO_KRIT, WRRL_TYP_NR_AUSW, NUTZUNG_HMWB_NR_AUSW) values"
                + " (9501, 3, 4, 20, 30, 'spot sample (PTI)', 0.5, 116, 2), (9502, 2, 5, 21, 31, 'spot sample (PTI)', 0.6, 105, 1)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            // Selecting all master rows makes the detail panel hold both samples' evaluations, so
            // both can be looked up.
            probe.getJTable().selectAll();
            ViewModel m = probe.getDetailPanel("MZB-Ergebnis").getViewModel();
            // Rows are found by model index in the detail model, with the key passed as a long.
            int typ10 = ViewModels.findRowByValue(m, "PROB_NR", 9501L);
            int other = ViewModels.findRowByValue(m, "PROB_NR", 9502L);
            // Sample 9501 has type 116 and use 2. POTAMON_K takes ZK_DEGRADATION 3 and
            // HMWB_POTAMON_K takes 4, while the totals take the HMWB value 4 and ANZAHL_TAXA_AD
            // 20.
            assertEquals(3, ViewModels.getValueAt(m, typ10, "POTAMON_K"));
            assertEquals(4, ViewModels.getValueAt(m, typ10, "HMWB_POTAMON_K"));
            assertEquals(4, ViewModels.getValueAt(m, typ10, "ZK_DEGRADATION_GES"));
            assertEquals(20, ViewModels.getValueAt(m, typ10, "ANZAHL_TAXA_AD_GES"));
            assertEquals(0.5, ViewModels.getValueAt(m, typ10, "HOMO_KRIT"));
            // Sample 9502 has type 105 and use 1. It gets no POTAMON_K, ZK_DEGRADATION_GES keeps
            // its own 2, and ANZAHL_TAXA_AD_GES takes ANZAHL_FI_TAXA 31. ANZAHL_TAXA_AD shows null
            // although 21 is stored.
            assertEquals(null, ViewModels.getValueAt(m, other, "POTAMON_K"));
            assertEquals(2, ViewModels.getValueAt(m, other, "ZK_DEGRADATION_GES"));
            assertEquals(31, ViewModels.getValueAt(m, other, "ANZAHL_TAXA_AD_GES"));
            assertEquals(null, ViewModels.getValueAt(m, other, "ANZAHL_TAXA_AD"));
        });
    }
}
