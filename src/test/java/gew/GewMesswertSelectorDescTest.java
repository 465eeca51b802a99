/*
 * Both tests store criteria for the GEW_MESSWERT_SUCHE search in XCNF_SELECT_CRITERIA, after
 * deleting what was left there. They then open the view, run the selection and read MW_NR row by
 * row from the model. A site folder is a GEW_BDO row whose sites are linked through
 * GEW_ZT_MST_MAPPE_MST, and sampling points tie each sample to a site.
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

/**
 * The stored search of the measured values selects the values of a site folder's sites within a period; ctrl-sort
 * on the site follows the folder's order.
 */
class GewMesswertSelectorDescTest {

    @Test
    void selectsValuesOfSiteFolderInPeriod() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (9261, 'Mappe 9261', 1)");
        db.update("insert into GEW_ZT_MST_MAPPE_MST values (9261, 9261, 1)");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (9261, 9261), (9262, 9262)");
        // Only 92061 meets both rules: 92062 lies in 2019, outside the period, and 92063 comes
        // from point 9262 of site 9262, which is not in the folder.
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (92061, 9261, date '2020-05-01'), "
                + "(92062, 9261, date '2019-05-01'), (92063, 9262, date '2020-05-01')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values "
                + "(92061, 92061, 1, 1), (92062, 92062, 1, 2), (92063, 92063, 1, 3)");
        // Clears earlier criteria of this search so only the rows inserted next apply.
        db.update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME='GEW_MESSWERT_SUCHE'");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values "
                + "('GEW_MESSWERT_SUCHE', 'start.mstMappe', 'Mappe 9261', 1), "
                + "('GEW_MESSWERT_SUCHE', 'start.mstMappeNr', '9261', null), "
                + "('GEW_MESSWERT_SUCHE', 'start.datumVon', '2020-01-01 00:00:00', 1), "
                + "('GEW_MESSWERT_SUCHE', 'start.datumBis', '2020-12-31 00:00:00', 1)");
        List<Object> selected = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_MESSWERT_SUCHE");
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            for (int r = 0; r < model.getRowCount(); r++) {
                selected.add(model.getValueAt(r, model.findColumn("MW_NR")));
            }
        });
        assertEquals(List.of(92061L), selected);
    }

    @Test
    void ctrlSortOnSiteFollowsTheFolderOrder() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (9311, 'Mappe 9311', 1)");
        // The last value places site 9312 before site 9311 in the folder, the reverse of their
        // numbers.
        db.update("insert into GEW_ZT_MST_MAPPE_MST values (9311, 9311, 2), (9311, 9312, 1)");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (9311, 9311), (9312, 9312)");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (93111, 9311, date '2021-05-01'), "
                + "(93112, 9312, date '2021-06-01'), (93113, 9311, date '2021-07-01')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values "
                + "(93111, 93111, 1, 1), (93112, 93112, 1, 2), (93113, 93113, 1, 3)");
        db.update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME='GEW_MESSWERT_SUCHE'");
        // No date criteria here, so all three values of the folder's sites are selected.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values "
                + "('GEW_MESSWERT_SUCHE', 'start.mstMappe', 'Mappe 9311', 1), "
                + "('GEW_MESSWERT_SUCHE', 'start.mstMappeNr', '9311', null)");
        List<Object> sorted = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_MESSWERT_SUCHE");
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            model.sort(model.findColumn("MST_NR"), true, true, false);
            for (int r = 0; r < model.getRowCount(); r++) {
                sorted.add(model.getValueAt(r, model.findColumn("MW_NR")));
            }
        });
        // Ascending MST_NR would put the two values of site 9311 first; the folder order puts
        // 93112, from site 9312, first instead.
        assertEquals(List.of(93112L, 93111L, 93113L), sorted);
    }
}
