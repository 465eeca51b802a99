/*
 * Selects a seeded site in M_GEW_MST and presses "Erzeugen und Zuordnen" in the embedded
 * GewPositionViewPanel. It fills RW4 and HW4 in the "Positionen" frame, saves and takes the
 * position over, then saves the site. The closing query must return exactly one position, joined
 * through the site's TOP_POSITION_NR and holding the typed coordinates.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The site's position form (GIS) creates a position in the position list and assigns it to the site. */
class EmbPositionCmdPanelTest {

    @Test
    void createAndAssignPosition() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100701, 'J7 Gera')");
        TestHost.onEdt(() -> {
            ViewPanel sites = ViewFrameGenerator.generator(TestHost.start()).viewName("M_GEW_MST")
                    .where("MST.MST_NR=100701").generateViewFrame().getViewPanel();
            sites.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel form = TestHost.find(sites, GewPositionViewPanel.class, p -> true).get(0);
            TestHost.button(form, "Erzeugen und Zuordnen").doClick();
            ViewPanel positions = null;
            // The loop does not stop at a match, so the last visible "Positionen" frame wins; with
            // none, positions stays null and the next step throws NullPointerException.
            for (JInternalFrame f : Global.getDesktop().getAllFrames()) {
                if (f.isVisible() && "Positionen".equals(f.getTitle())) {
                    positions = ((ViewFrame) f).getViewPanel();
                }
            }
            ViewModel m = positions.getViewModel();
            m.setValueAt(4428000.0, 0, m.findColumn("RW4"));
            m.setValueAt(5648000.0, 0, m.findColumn("HW4"));
            TestHost.button(positions, "Speichern").doClick();
            TestHost.button(positions, "Übernehmen").doClick();
            // The site's own Speichern: its nearest ViewPanel ancestor must be sites, not a detail
            // panel inside it.
            TestHost.find(sites, JButton.class, b -> "Speichern".equals(b.getText())
                    && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == sites).get(0).doClick();
        });
        List<Map<String, Object>> pos = TestHost.jdbc().queryForList("select RW4, HW4 from GEW_POSITION P join M_GEW_MST M"
                + " on M.TOP_POSITION_NR=P.POSITION_NR where M.MST_NR=100701");
        assertEquals(List.of(Map.of("RW4", 4428000.0, "HW4", 5648000.0)), pos);
    }
}
