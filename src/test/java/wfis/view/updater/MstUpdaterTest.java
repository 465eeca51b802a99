package wfis.view.updater;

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

/** Saving a new site creates its position (from the site's coordinates, SRID 25832) and its sampling point. */
class MstUpdaterTest {

    @Test
    void newSiteGetsPositionAndSamplingPoint() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MST").generateViewFrame()
                    .getViewPanel();
            own(panel, "Neu").doClick();
            ViewModel model = panel.getViewModel();
            int row = model.getRowCount() - 1;
            model.setValueAt("Messstelle 8701", row, model.findColumn("NAME"));
            model.setValueAt(4470000.0, row, model.findColumn("TOP_RW4"));
            model.setValueAt(5330000.0, row, model.findColumn("TOP_HW4"));
            model.setValueAt(2, row, model.findColumn("ERF_GUETE_NR"));
            own(panel, "Speichern").doClick();
        });
        Long mstNr = db.queryForObject("select MST_NR from GEW_MST where NAME='Messstelle 8701'", Long.class);
        Map<String, Object> pos = db.queryForMap("select RW4, HW4, ERF_GUETE_NR, SRID from GEW_POSITION where MST_NR=?", mstNr);
        assertEquals(Map.of("RW4", 4470000.0, "HW4", 5330000.0, "ERF_GUETE_NR", 2, "SRID", 25832), pos);
        assertEquals(mstNr, db.queryForObject("select PNST_NR from GEW_PNST where MST_NR=?", Long.class, mstNr));
    }

    /** The panel's own button (not one of its detail tabs). */
    private static AbstractButton own(ViewPanel panel, String text) {
        return TestHost.find(panel, AbstractButton.class,
                b -> text.equals(b.getText()) && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }
}
