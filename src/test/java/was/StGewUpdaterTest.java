/*
 * Seeds one water with two sites and a site of a second water, sets the water's WRRL_TYP_NR to 5
 * in its open view, saves, and then reads the sites' types back through JDBC.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A water's changed WRRL type is written to all its sites. */
class StGewUpdaterTest {

    @Test
    void changedWrrlTypeGoesToSitesOfWater() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_GEWAESSER (GEW_NR, NAME, WRRL_TYP_NR) values (57, 'Bach', 1)");
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, GEW_NR, WRRL_TYP_NR) values (5701, 57, 1), (5702, 57, 2), (5703, 58, 1)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_GEWAESSER");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_GEWAESSER".equals(p.getViewName())).get(0);
            ViewModel m = panel.getViewModel();
            int row = 0;
            // Steps through the model rows until GEW_NR equals 57. The match uses Integer
            // equality, so the column has to deliver Integer values.
            while (!Integer.valueOf(57).equals(m.getValueAt(row, m.findColumn("GEW_NR")))) {
                row++;
            }
            m.setValueAt(5, row, m.findColumn("WRRL_TYP_NR"));
            TestHost.button(panel, "Speichern").doClick();
        });
        // Read in MST_NR order. 5701 and 5702 of water 57 both become 5, including 5702, whose old
        // type 2 already differed from the water's. 5703 of water 58 keeps 1.
        assertEquals(List.of(5, 5, 1), TestHost.jdbc().queryForList(
                "select WRRL_TYP_NR from GEW_MST where MST_NR in (5701, 5702, 5703) order by MST_NR", Integer.class));
    }
}
