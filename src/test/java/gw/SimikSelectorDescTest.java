/*
 * Checks that the SIMIK value search applies the criteria stored for its view. It stores a site
 * folder and a parameter group as criteria, opens GW_SIMIK_MESSWERT, presses "Auswahl...", and
 * collects the MESSWERT of every row the model holds. Only values whose site is in the folder and
 * whose parameter is in the group should remain.
 */
package gw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The SIMIK search form keeps the values of the stored site folder's sites and the parameter group's parameters. */
class SimikSelectorDescTest {

    @Test
    void searchBySiteFolderAndParameterGroup() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Two sites, but only the first (102001) goes into the folder 102003 below.
        db.update("insert into GEW_MST (MST_NR, NAME) values (102001, 'GWM 1'), (102002, 'GWM 2')");
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (102003, 'J20 Mappe', 1)");
        db.update("insert into GEW_ZT_MST_MAPPE_MST (BDO_NR, MST_NR) values (102003, 102001)");
        // Two parameters, but only the first (102004) goes into the group 102006.
        db.update("insert into GEW_PARAMETER values (102004, 'NO3', 'Nitrat'), (102005, 'Cl', 'Chlorid')");
        db.update("insert into GEW_PGRUPPE values (102006, 'J20 Gruppe')");
        db.update("insert into GEW_ZT_PGRUPPE_PARAMETER values (102006, 102004)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (102007, 102001, date '2024-04-01'),"
                + " (102008, 102002, date '2024-04-01')");
        // The three values are traced through both criteria. Value 11 has site 102001 and
        // parameter 102004, so it passes both. Value 12 has parameter 102005, which is not in the
        // group. Value 21 has site 102002, which is not in the folder. Only 11 is expected to
        // remain.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values (102011, 102007, 102004, 11),"
                + " (102012, 102007, 102005, 12), (102013, 102008, 102004, 21)");
        // Each criterion is stored as a shown name with IS_ENABLED 1, plus a "…Nr" row that
        // carries the key and has IS_ENABLED null.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('GW_SIMIK_MESSWERT', 'start.mstMappe', 'J20 Mappe', 1), ('GW_SIMIK_MESSWERT', 'start.mstMappeNr', '102003', null),"
                + " ('GW_SIMIK_MESSWERT', 'start.parGruppe', 'J20 Gruppe', 1), ('GW_SIMIK_MESSWERT', 'start.parGruppeNr', '102006', null)");
        List<Object> values = new ArrayList<>();
        TestHost.onEdt(() -> {
            // The view frame is built directly through ViewFrameGenerator rather than opened from
            // a menu.
            ViewPanel p = ViewFrameGenerator.generator(TestHost.start()).viewName("GW_SIMIK_MESSWERT")
                    .generateViewFrame().getViewPanel();
            TestHost.button(p, "Auswahl...").doClick();
            ViewModel m = p.getViewModel();
            for (int r = 0; r < m.getRowCount(); r++) {
                // The column is looked up by name because its position in the model is not fixed
                // here.
                values.add(m.getValueAt(r, m.findColumn("MESSWERT")));
            }
        });
        // The value comes back as a Double, so it is compared with 11.0 rather than an integer.
        assertEquals(List.of(11.0), values);
    }
}
