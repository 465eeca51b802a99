/*
 * Inserts one running-water sample with two taxa and their counts, opens the sample view filtered
 * to it, selects its row and reads two figures from the nested OFW_PROBE_KENNZAHLEN panel, which
 * the test expects to hold values derived from the inserted measurements.
 */
package wfis.bio.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A running-water MZB sample's figures are computed from its measured values when the sample is shown. */
class BioProbeAuswOnTheFlyModelTest {

    @Test
    void figuresOfSelectedSample() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, PNST, M_TYP) values (101701, 'J17 FG', 128)");
        db.update("insert into OFW_PROBE (PROB_NR, PNST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (101702, 101701, 1, 1)");
        // Uses merge keyed on DV_NR rather than insert, so the taxa rows may already exist without
        // failing. Only the second taxon carries a red-list entry.
        db.update("merge into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR, ROTE_LISTE_D) key (DV_NR) values"
                + " (101703, 'J17 Gammarus', 60, 1, null), (101704, 'J17 Perla', 60, 1, 'G')");
        // Individual counts 120 and 8, both of the same sample and the same two taxa.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR,"
                + " ORIGINAL) values (101705, 101702, 101703, 120, 2, 120, 1, 1, true), (101706, 101702, 101704, 8, 2, 8, 1, 1, true)");
        // The lambda runs on the event thread and cannot assign locals, so the two values are
        // handed out through this array and asserted after onEdt returns.
        Object[] shown = new Object[2];
        TestHost.onEdt(() -> {
            ViewPanel samples = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_PROBE_BIO")
                    .where("P.PROB_NR=101702").generateViewFrame().getViewPanel();
            // The sample row is selected before the figures panel is looked up, as the figures
            // belong to the selected sample.
            samples.getJTable().setRowSelectionInterval(0, 0);
            ViewModel figures = TestHost.find(samples, ViewPanel.class,
                    p -> "OFW_PROBE_KENNZAHLEN".equals(p.getViewDesc().getViewName())).get(0).getViewModel();
            shown[0] = ViewModels.getValueAt(figures, 0, "ANTEIL_ROTE_D");
            shown[1] = ViewModels.getValueAt(figures, 0, "IDV_SUM_GESAMT");
        });
        // One of the two taxa is red-listed, giving 50.0, and 120 + 8 individuals give 128.0.
        assertEquals(List.of(50.0, 128.0), List.of(shown));
    }
}
