/*
 * Two scenarios on the Position detail of the site view. The first presses Zuordnen..., finds the
 * picker as the one ViewFrame on the desktop that was not open before, selects position 100911 and
 * checks that Übernehmen writes it into TOP_POSITION_NR. Löschen in the detail then clears that
 * column, while the GEW_POSITION row stays. The second checks that Zuordnen... is enabled for one
 * selected site and disabled for two.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Zuordnen..." picks a position from the view's copy and assigns it to the site; deleting unassigns it. */
class AssignCmdPanelTest {

    /**
     * Reads the position assigned to the test site; it is null once nothing is assigned.
     */
    private static final String POSITION = "select TOP_POSITION_NR from M_GEW_MST where MST_NR=100902";

    @Test
    void assignPickedPositionThenUnassign() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100902, 'J5 Quelle')");
        TestHost.jdbc().update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (100911, 4410000, 5610000)");
        TestHost.onEdt(() -> {
            ViewPanel sites = ViewFrameGenerator.generator(TestHost.start()).viewName("M_GEW_MST")
                    .where("MST.MST_NR=100902").generateViewFrame().getViewPanel();
            sites.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel position = sites.getDetailPanel("Position");
            // Snapshot of the open frames, so the newly opened picker can be told apart from them.
            List<ViewFrame> before = TestHost.find(TestHost.desktop(), ViewFrame.class, f -> true);
            TestHost.button(position, "Zuordnen...").doClick();
            ViewPanel pick = TestHost.find(TestHost.desktop(), ViewFrame.class, f -> !before.contains(f)).get(0).getViewPanel();
            ViewModel all = pick.getViewModel();
            // Searches in model order for the row of 100911; the loop relies on that row being
            // present in the picker.
            int row = 0;
            while (((Number) all.getValueAt(row, all.findColumn("POSITION_NR"))).longValue() != 100911) {
                row++;
            }
            // The model row is mapped to its view row before it is selected.
            pick.getJTable().setRowSelectionInterval(pick.getJTable().convertRowIndexToView(row),
                    pick.getJTable().convertRowIndexToView(row));
            TestHost.button(pick, "Übernehmen").doClick();
            // Checked inside the event-thread block, right after Übernehmen and before Löschen
            // runs.
            assertEquals(100911L, TestHost.jdbc().queryForObject(POSITION, Long.class));
            position.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(position, "Löschen").doClick();
        });
        assertNull(TestHost.jdbc().queryForObject(POSITION, Long.class));
        // Unassigning must leave the position row itself in place.
        assertEquals(1, TestHost.jdbc().queryForObject("select count(*) from GEW_POSITION where POSITION_NR=100911", Integer.class));
    }

    @Test
    void assignFollowsTheSitesSelection() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (67121, 'J5 A'), (67122, 'J5 B')");
        // An array lets the lambda on the event thread hand its results back; they are asserted
        // after onEdt returns.
        boolean[] enabled = new boolean[2];
        TestHost.onEdt(() -> {
            ViewPanel sites = ViewFrameGenerator.generator(TestHost.start()).viewName("M_GEW_MST")
                    .where("MST.MST_NR in (67121, 67122)").generateViewFrame().getViewPanel();
            sites.getJTable().setRowSelectionInterval(0, 0);
            enabled[0] = TestHost.button(sites.getDetailPanel("Position"), "Zuordnen...").isEnabled();
            sites.getJTable().setRowSelectionInterval(0, 1); // two sites: no single site to assign to
            enabled[1] = TestHost.button(sites.getDetailPanel("Position"), "Zuordnen...").isEnabled();
        });
        assertEquals(true, enabled[0]);
        assertEquals(false, enabled[1]);
    }
}
