/*
 * Checks which pasted rows a network's point list keeps. Network 34000 is selected in
 * GEW_MESSNETZ, and its PNST detail panel receives two pastes: all points of sites A and B, then
 * the sites themselves. After saving, only the points are linked to the network.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import was.bio.CmdPanelProbeTest;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Sampling points pasted into a network stay; pasted sites, which name no sampling point, are dropped. */
class MessnetzPnstPasterTest {

    @Test
    void onlySamplingPointsOfTheirSiteStay() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_MESSNETZ (MESSNETZ_NR, KURZNAME) values (34000, 'Netz')");
        db.update("insert into GEW_MST (MST_NR, NAME) values (34001, 'A'), (34002, 'B')");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (34011, 34001, 'A1'), (34012, 34002, 'B1')");
        TestHost.onEdt(() -> {
            // The where clause "true" shows all networks, so 34000 is among the rows.
            ViewPanel network = open("GEW_MESSNETZ", "true");
            int row = network.getJTable().convertRowIndexToView(ViewModels.findRowByValue(network.getViewModel(), "MESSNETZ_NR", 34000L));
            network.getJTable().setRowSelectionInterval(row, row);
            // The detail panel follows the network row selected just above.
            ViewPanel points = network.getDetailPanel("PNST");
            CmdPanelProbeTest.own(open("GEW_PNST", "pnst.MST_NR in (34001, 34002)"), "Zeilen kopieren").doClick();
            CmdPanelProbeTest.own(points, "Zeilen einfügen").doClick();
            // The second copy replaces the first, so this paste brings sites only.
            CmdPanelProbeTest.own(open("GEW_MST", "MST.MST_NR in (34001, 34002)"), "Zeilen kopieren").doClick();
            CmdPanelProbeTest.own(points, "Zeilen einfügen").doClick();
            CmdPanelProbeTest.own(points, "Speichern").doClick();
        });
        // Both points are stored once, and the pasted sites add nothing.
        assertEquals(List.of(34011L, 34012L), db.queryForList(
                "select PNST_NR from GEW_ZT_MESSNETZ_MST_PNST where MESSNETZ_NR=34000 order by PNST_NR", Long.class));
    }

    /**
     * Opens the view and reloads it with the given where clause. It then selects every row, so
     * that "Zeilen kopieren" copies all of them.
     */
    private static ViewPanel open(String view, String where) throws Exception {
        Main.openView(TestHost.start(), view);
        ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> view.equals(p.getViewName())).get(0);
        panel.getViewModel().refresh(where);
        panel.getJTable().selectAll();
        return panel;
    }
}
