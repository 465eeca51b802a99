package wfis.perla.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The PERLA sample list: a sample is complete when all its checks are, its taxa are summed, the area is MZB only. */
class ProbeModelTest {

    @Test
    void sampleListShowsCompletenessSumsAndEditableArea() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, M_BIOKOMPONENTE, C_DATUM, C_TAXA, C_PHYS, C_FOTOS) values"
                + " (9801, 1, true, true, true, true), (9802, 128, true, false, true, true)");
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT, ORIGINAL)"
                + " values (9801, 9802, 128, 14, 180, true), (9802, 9802, 128, 14, 120, true), (9803, 9802, 128, 14, 50, false)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            ViewModel m = probe.getViewModel();
            int mzb = ViewModels.findRowByValue(m, "PROB_NR", 9801L);
            int dia = ViewModels.findRowByValue(m, "PROB_NR", 9802L);
            assertEquals(Boolean.TRUE, ViewModels.getValueAt(m, mzb, "C_GESAMT"));
            assertEquals(Boolean.FALSE, ViewModels.getValueAt(m, dia, "C_GESAMT"));
            assertEquals(300, ViewModels.getValueAt(m, dia, "IDV_SUM_DIATOMEEN"));
            assertTrue(m.isCellEditable(mzb, m.findColumn("BEPROBTE_FLAECHE")));
            assertFalse(m.isCellEditable(dia, m.findColumn("BEPROBTE_FLAECHE")));
        });
    }
}
