/*
 * Drives the site view GEW_MST through its "Neu" and "Speichern" buttons on the event thread, then
 * checks the database. A new site with coordinates should get a GEW_POSITION row and a GEW_PNST
 * row numbered like the site. A site created after a point was added in the PNST detail tab should
 * also get its own point. own() picks the button with the given text that belongs directly to the
 * given panel, because the nested detail panels carry buttons with the same captions.
 */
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
import xcnf.core.view.model.ViewModels;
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
            // The row that "Neu" adds is taken to be the last one.
            int row = model.getRowCount() - 1;
            model.setValueAt("Messstelle 8701", row, model.findColumn("NAME"));
            // Coordinates entered in the site's TOP_RW4/TOP_HW4 are expected to come back in
            // GEW_POSITION's RW4/HW4, together with SRID 25832.
            model.setValueAt(4470000.0, row, model.findColumn("TOP_RW4"));
            model.setValueAt(5330000.0, row, model.findColumn("TOP_HW4"));
            model.setValueAt(2, row, model.findColumn("ERF_GUETE_NR"));
            own(panel, "Speichern").doClick();
        });
        // queryForObject fails unless exactly one row matches, so this also checks that the site
        // was saved once.
        Long mstNr = db.queryForObject("select MST_NR from GEW_MST where NAME='Messstelle 8701'", Long.class);
        Map<String, Object> pos = db.queryForMap("select RW4, HW4, ERF_GUETE_NR, SRID from GEW_POSITION where MST_NR=?", mstNr);
        assertEquals(Map.of("RW4", 4470000.0, "HW4", 5330000.0, "ERF_GUETE_NR", 2, "SRID", 25832), pos);
        // The new point's number must equal the site's number.
        assertEquals(mstNr, db.queryForObject("select PNST_NR from GEW_PNST where MST_NR=?", Long.class, mstNr));
    }

    /** "Neu" of a site after a point made in the tab "PNST": the site is stored with its own point (PNST_NR = MST_NR), as
     *  site numbers and point numbers do not meet. */
    @Test
    void newSiteAfterNewPointGetsItsOwnPoint() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (59181, 'Messstelle 59181')");
        TestHost.onEdt(() -> {
            ViewPanel panel = TestHost.openView("GEW_MST");
            // The model row of site 59181 is converted to a view index, because the table may be
            // sorted and setRowSelectionInterval takes view indices.
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "MST_NR", 59181L));
            panel.getJTable().setRowSelectionInterval(row, row);
            // The PNST detail tab works on the site selected just before.
            ViewPanel pnst = panel.getDetailPanel("PNST");
            own(pnst, "Neu").doClick();
            ViewModels.setValueAt(pnst.getViewModel(), "Punkt 59181", pnst.getViewModel().getRowCount() - 1, "PNST");
            own(pnst, "Speichern").doClick();
            own(panel, "Neu").doClick();
            ViewModel model = panel.getViewModel();
            model.setValueAt("Messstelle 59182", model.getRowCount() - 1, model.findColumn("NAME"));
            own(panel, "Speichern").doClick();
        });
        // The point from the detail tab is stored once under site 59181, not under the site
        // created afterwards.
        assertEquals(1, db.queryForObject("select count(*) from GEW_PNST where PNST='Punkt 59181' and MST_NR=59181", Integer.class));
        Long mstNr = db.queryForObject("select MST_NR from GEW_MST where NAME='Messstelle 59182'", Long.class);
        assertEquals(mstNr, db.queryForObject("select PNST_NR from GEW_PNST where MST_NR=?", Long.class, mstNr));
    }

    /** The panel's own button (not one of its detail tabs). */
    private static AbstractButton own(ViewPanel panel, String text) {
        // getAncestorOfClass returns the nearest enclosing ViewPanel, so buttons of nested detail
        // panels fail the test. get(0) throws if no button matches.
        return TestHost.find(panel, AbstractButton.class,
                b -> text.equals(b.getText()) && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }
}
