/*
 * Stores search criteria for GEW_PROBE_AUSWAHL that name site folder 9301 and the season 01.04. to
 * 30.09., runs the search silently and reads the selected sample numbers in row order.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The stored sample search selects the samples of a site folder's sites within a season (day and month). */
class ProbeSelectorDescTest {

    @Test
    void selectsSamplesOfSiteFolderInSeason() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (9301, 'Mappe 9301', 1)");
        // Only site 9301 is in the folder, so sample 93014 of site 9302 drops out.
        db.update("insert into GEW_ZT_MST_MAPPE_MST values (9301, 9301, 1)");
        // The year is ignored: 2019-05-01 is in season and 30.09. counts as the inclusive end,
        // while 15.10. and 31.03. fall outside.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (93011, 9301, date '2019-05-01'), "
                + "(93012, 9301, date '2020-10-15'), (93013, 9301, date '2020-09-30'), "
                + "(93014, 9302, date '2020-05-01'), (93015, 9301, date '2020-03-31')");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values "
                + "('GEW_PROBE_AUSWAHL', 'start.mstMappe', 'Mappe 9301', 1), "
                + "('GEW_PROBE_AUSWAHL', 'start.mstMappeNr', '9301', null), "
                + "('GEW_PROBE_AUSWAHL', 'start.intervallVon', '01.04.', 1), "
                + "('GEW_PROBE_AUSWAHL', 'start.intervallBis', '30.09.', 1)");
        List<Object> selected = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_PROBE_AUSWAHL");
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            for (int r = 0; r < model.getRowCount(); r++) {
                selected.add(model.getValueAt(r, model.findColumn("PROB_NR")));
            }
        });
        // Only 93011 and 93013 pass both the folder and the season test.
        assertEquals(List.of(93011L, 93013L), selected);
    }
}
