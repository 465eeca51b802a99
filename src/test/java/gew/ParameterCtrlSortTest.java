/*
 * Stores search criteria that select parameter list 9321, runs the search silently in
 * GEW_PARAMETER_AUSWAHL, sorts on PARAMETER_NR and reads the resulting order.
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

/** The parameters of the searched parameter list; ctrl-sort on the parameter follows the list's order. */
class ParameterCtrlSortTest {

    @Test
    void ctrlSortFollowsParameterListOrder() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (9321, 'Liste 9321', 4)");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (9321, 'P1'), (9322, 'P2'), (9323, 'P3'), "
                + "(9324, 'P4')");
        // The list positions put 9323 first, 9321 second and 9322 third. 9324 is not in the list,
        // so the search does not select it.
        db.update("insert into GEW_ZT_PARLISTE_PAR values (9321, 9323, 1), (9321, 9321, 2), (9321, 9322, 3)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values "
                + "('GEW_PARAMETER_AUSWAHL', 'PARLISTE.parListe', 'Liste 9321', 1), "
                + "('GEW_PARAMETER_AUSWAHL', 'PARLISTE.parListeNr', '9321', null)");
        List<Object> sorted = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_PARAMETER_AUSWAHL");
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            // Numeric order would give 9321, 9322, 9323; the assertion expects the list's position
            // order instead.
            model.sort(model.findColumn("PARAMETER_NR"), true, true, false);
            for (int r = 0; r < model.getRowCount(); r++) {
                sorted.add(model.getValueAt(r, model.findColumn("PARAMETER_NR")));
            }
        });
        assertEquals(List.of(9323, 9321, 9322), sorted);
    }
}
