package wfis.view.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Neu" of a site in FAQHYD: the office's coordinates and the site types of the chosen kind of water (running water). */
class MstCreatorTest {

    @Test
    void newSiteGetsOfficeCoordinatesAndTypesOfItsWater() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Office 1; the new site is expected to take its RW4 and HW4.
        db.update("insert into UIS_DIENSTSTELLE (DIENSTSTELLE_NR, NAME, RW4, HW4) values (1, 'Dienststelle', 4400000, 5600000)");
        // FAQHYD picks running water as the kind of water. It is cleared in finally so no other
        // test sees it.
        System.setProperty("system.type", "FAQHYD");
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MST").generateViewFrame()
                        .getViewPanel();
                own(panel, "Neu").doClick(); // the dialog "Messstelle neu" with its presets, taken as they are
                ViewModel model = panel.getViewModel();
                // The new row is the last one of the model.
                model.setValueAt("Messstelle 8951", model.getRowCount() - 1, model.findColumn("NAME"));
                own(panel, "Speichern").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // Map.equals compares value types too: the coordinates come back as Double, the type as
        // Integer 384.
        assertEquals(Map.of("TOP_RW4", 4400000.0, "TOP_HW4", 5600000.0, "TOP_M_MST_TYP", 384),
                db.queryForMap("select TOP_RW4, TOP_HW4, TOP_M_MST_TYP from GEW_MST where NAME='Messstelle 8951'"));
    }

    /** The panel's own button (not one of its detail tabs). */
    private static AbstractButton own(ViewPanel panel, String text) {
        return TestHost.find(panel, AbstractButton.class,
                b -> text.equals(b.getText()) && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }
}
