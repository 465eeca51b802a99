/*
 * Seeds a site and selects it in the M_GEW_MST view, then presses "Erzeugen und Zuordnen" in its
 * "Position" detail. It fills coordinates in the frame that opened, saves and takes them over, and
 * saves the site. The final query joins the site's TOP_POSITION_NR to GEW_POSITION, so it proves
 * the new position is both stored and assigned.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Erzeugen und Zuordnen" creates a position in the LOV frame and assigns it to the selected site. */
class CreateAssignCmdPanelTest {

    @Test
    void createAndAssignPosition() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100901, 'J6 Quelle')");
        TestHost.onEdt(() -> {
            ViewPanel sites = ViewFrameGenerator.generator(TestHost.start()).viewName("M_GEW_MST")
                    .where("MST.MST_NR=100901").generateViewFrame().getViewPanel();
            sites.getJTable().setRowSelectionInterval(0, 0);
            List<ViewFrame> before = TestHost.find(TestHost.desktop(), ViewFrame.class, f -> true);
            TestHost.button(sites.getDetailPanel("Position"), "Erzeugen und Zuordnen").doClick();
            // The new frame is the first one not in the snapshot taken before the click.
            ViewPanel lov = TestHost.find(TestHost.desktop(), ViewFrame.class, f -> !before.contains(f)).get(0).getViewPanel();
            ViewModel pos = lov.getViewModel();
            pos.setValueAt(4400000.0, 0, pos.findColumn("RW4"));
            pos.setValueAt(5600000.0, 0, pos.findColumn("HW4"));
            TestHost.button(lov, "Speichern").doClick();
            TestHost.button(lov, "Übernehmen").doClick();
            // Only a Speichern whose nearest enclosing ViewPanel is the site panel itself
            // qualifies, which excludes the buttons of detail panels nested inside it.
            TestHost.find(sites, AbstractButton.class, b -> "Speichern".equals(b.getText()) // the site's, not the tab's
                    && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == sites).get(0).doClick();
        });
        assertEquals(Map.of("RW4", 4400000.0, "HW4", 5600000.0), TestHost.jdbc().queryForMap("select P.RW4, P.HW4 from"
                + " GEW_POSITION P join M_GEW_MST M on M.TOP_POSITION_NR=P.POSITION_NR where M.MST_NR=100901"));
    }
}
