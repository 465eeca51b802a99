/*
 * Tests "Position zuweisen" in the GIS-Position detail of the GEW_MST view: a site on position
 * 33090 is selected, a queued task picks 33091 in the position dialog, and afterwards the site
 * must carry 33091 with its coordinates while 33090 is gone.
 */
package was.pos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Position zuweisen" gives the site the position picked in the list; its old position, now unused, goes. */
class PositionCmdPanelTest {

    @Test
    void pickedPositionIsAssignedToSite() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_POSITION (POSITION_NR, RW4, HW4, SRID) values (33090, 4400000, 5500000, 31468),"
                + " (33091, 4410000, 5510000, 31468)");
        db.update("insert into GEW_MST (MST_NR, NAME, POSITION_NR, TOP_RW4, TOP_HW4) values (33001, 'Pegel', 33090, 4400000, 5500000)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_MST");
            ViewPanel sites = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_MST".equals(p.getViewName())).get(0);
            // Reloads the rows so that the site inserted over JDBC shows in the table.
            sites.refresh();
            // findRowByValue gives a model row, but the selection needs the view row, which
            // differs once the table is sorted.
            int row = sites.getJTable().convertRowIndexToView(ViewModels.findRowByValue(sites.getViewModel(), "MST_NR", 33001L));
            sites.getJTable().setRowSelectionInterval(row, row);
            // Queued before the click because the modal dialog keeps doClick from returning until
            // it closes; the dialog's own event loop runs this task.
            SwingUtilities.invokeLater(() -> { // the user in the position list: picks 33091, OK
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        ViewPanel list = TestHost.find(w, ViewPanel.class, p -> true).get(0);
                        int r = list.getJTable().convertRowIndexToView(
                                ViewModels.findRowByValue(list.getViewModel(), "POSITION_NR", 33091L));
                        list.getJTable().setRowSelectionInterval(r, r);
                        TestHost.button(list, "OK").doClick();
                    }
                }
            });
            TestHost.button(sites.getDetailPanel("GIS-Position"), "Position zuweisen").doClick();
        });
        // List.copyOf relies on queryForMap keeping the select's column order; TOP_RW4 and TOP_HW4
        // take the RW4 and HW4 of 33091.
        assertEquals(List.of(33091L, 4410000.0, 5510000.0), List.copyOf(db.queryForMap(
                "select POSITION_NR, TOP_RW4, TOP_HW4 from GEW_MST where MST_NR=33001").values()));
        // Only 33091 remains: 33090, no longer used by the site, was deleted.
        assertEquals(List.of(33091L), db.queryForList("select POSITION_NR from GEW_POSITION where POSITION_NR in (33090, 33091)",
                Long.class));
    }
}
