/*
 * Seeds two bio samples with OFW_PROBE_AUSW_ZOO rows and opens the OFW_PROBE_BIO view. It checks
 * the values the "ZOO" detail panel derives from the evaluated WRRL type and HMWB use.
 */
package wfis.perla.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The MZB evaluation of the bio samples (tab ZOO) shows the values of the evaluated WRRL type and HMWB use. */
class ProbeAuswZooModelTest {

    @Test
    void zooTabShowsValuesOfWrrlTypeAndHmwbUse() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (9851, 1, 1), (9852, 1, 1)");
        TestHost.jdbc().update("insert into OFW_PROBE_AUSW_ZOO (PROB_NR, WRRL_TYP_NR_AUSW, NUTZUNG_HMWB_NR_AUSW, ZK_DEGRADATION,"
                + " HMWB_ZK_DEGRADATION, ANZAHL_FI_TAXA, HMWB_ANZAHL_TAXA_AD, POTAMON_K, POTAMON_E, PTI_SICHER, HMWB_PTI_SICHER,"
                + " FAUNA_INDEX_SICHER) values (9851, 116, 2, 3, 4, 30, 21, 5, 0.4, true, false, true),"
                + " (9852, 105, 1, 2, 5, 32, 23, 5, 0.5, true, false, false)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE_BIO");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "OFW_PROBE_BIO".equals(p.getViewName())).get(0);
            probe.refresh();
            // All samples are selected so the detail model holds both evaluation rows.
            probe.getJTable().selectAll();
            ViewModel m = probe.getDetailPanel("ZOO").getViewModel();
            int typ10Hmwb = ViewModels.findRowByValue(m, "PROB_NR", 9851L);
            int other = ViewModels.findRowByValue(m, "PROB_NR", 9852L);
            // Sample 9851 has type 116 and use 2. POTAMON_K shows ZK_DEGRADATION 3 instead of the
            // stored 5, and the totals take the HMWB values 4, 21 and HMWB_PTI_SICHER false.
            assertEquals(3, ViewModels.getValueAt(m, typ10Hmwb, "POTAMON_K"));
            assertEquals(4, ViewModels.getValueAt(m, typ10Hmwb, "ZK_DEGRADATION_GES"));
            assertEquals(21, ViewModels.getValueAt(m, typ10Hmwb, "ANZAHL_TAXA_AD_GES"));
            assertEquals(false, ViewModels.getValueAt(m, typ10Hmwb, "FI_PTI_SICHER"));
            // Sample 9852 has type 105 and use 1. Both POTAMON columns are null despite stored
            // values, and ZK_DEGRADATION_GES keeps 2. ANZAHL_TAXA_AD_GES takes ANZAHL_FI_TAXA 32
            // as a double, and FI_PTI_SICHER follows FAUNA_INDEX_SICHER false.
            assertEquals(null, ViewModels.getValueAt(m, other, "POTAMON_K"));
            assertEquals(null, ViewModels.getValueAt(m, other, "POTAMON_E"));
            assertEquals(2, ViewModels.getValueAt(m, other, "ZK_DEGRADATION_GES"));
            assertEquals(32.0, ViewModels.getValueAt(m, other, "ANZAHL_TAXA_AD_GES"));
            assertEquals(false, ViewModels.getValueAt(m, other, "FI_PTI_SICHER"));
        });
    }
}
