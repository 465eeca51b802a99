/*
 * Seeds two sampling events with three samples and a zone value for each sample, then selects one
 * event in the euphotic-zone view. Pressing the command button is expected to copy the zone only
 * into that event's samples.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The euphotic zone of the selected sampling events is copied into their samples, and only into theirs. */
class CmdPanelGewProbeEuphotischeZoneTest {

    @Test
    void copiesZoneIntoSamplesOfSelectedSamplingEvent() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBENAHME (PN_NR) values (8101), (8102)");
        // Samples 8101 and 8102 belong to event 8101, and 8103 belongs to 8102.
        db.update("insert into GEW_PROBE (PROB_NR, PN_NR) values (8101, 8101), (8102, 8101), (8103, 8102)");
        // Event 8101 carries zone 4.5 and event 8102 carries zone 7.0.
        db.update("insert into GEW_PROBE_EUPHOTISCHE_ZONE_V (PN_NR, PROB_NR, EUPHOTISCHE_ZONE)"
                + " values (8101, 8101, 4.5), (8101, 8102, 4.5), (8102, 8103, 7.0)");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PROBENAHME_EUPHOTISCHE_ZONE")
                    .generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            int row = 0;
            // Scans the model rows for event 8101. The number is compared through Number, since
            // the column type is not fixed here.
            while (((Number) model.getValueAt(row, model.findColumn("PN_NR"))).longValue() != 8101) {
                row++;
            }
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "Angaben für ausgewählte Probenahmen übernehmen...").doClick();
        });
        String zone = "select EUPHOTISCHE_ZONE from GEW_PROBE where PROB_NR=?";
        assertEquals(4.5, db.queryForObject(zone, Double.class, 8101));
        assertEquals(4.5, db.queryForObject(zone, Double.class, 8102));
        // Sample 8103 belongs to the unselected event, so its zone stays NULL instead of 7.0.
        assertNull(db.queryForObject(zone, Double.class, 8103));
    }
}
