/*
 * Tests two commands of the sampling-point view GEW_PNST. The first selects point 5411, clicks
 * Neue Position with preset coordinates, then checks the point's new position row and that its
 * former position 5491 is gone. The second selects all points of one site, deletes and saves them,
 * and checks which point is left.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Neue Position" replaces the sampling point's own position by a new one with the dialog's coordinates. */
class PnstCmdPanelTest {

    @Test
    void newPositionReplacesOwnPosition() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (5490, 1, 1), (5491, 2, 2)");
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, POSITION_NR) values (5401, 'A', 5490)");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST, POSITION_NR) values (5411, 5401, 'P', 5491)");
        // Preset coordinates for the new-position dialog, read back below as the doubles 3512345.5
        // and 5412345.5.
        TestHost.jdbc().update("insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, INIT_PARAMS) values"
                + " ('GEW_PNST_POS_NEU', 'RW4', '3512345.5'), ('GEW_PNST_POS_NEU', 'HW4', '5412345.5')");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_PNST");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_PNST".equals(p.getViewName())).get(0);
            ViewModel m = panel.getViewModel();
            int row = 0;
            // Linear search for the model row holding PNST_NR 5411.
            while (!Long.valueOf(5411).equals(m.getValueAt(row, m.findColumn("PNST_NR")))) {
                row++;
            }
            // Converted to a view index because JTable selection works on view rows.
            int v = panel.getJTable().convertRowIndexToView(row);
            panel.getJTable().setRowSelectionInterval(v, v);
            TestHost.button(panel, "Neue Position").doClick();
        });
        Map<String, Object> pos = TestHost.jdbc().queryForMap("select POS.* from GEW_POSITION POS join GEW_PNST P"
                + " on P.POSITION_NR=POS.POSITION_NR where P.PNST_NR=5411");
        assertEquals(3512345.5, pos.get("RW4"));
        assertEquals(5412345.5, pos.get("HW4"));
        // Zero rows for 5491 shows that the old position row was deleted, not just unlinked from
        // the point.
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_POSITION where POSITION_NR=5491",
                Integer.class));
    }

    /** "Löschen" of a site's sampling points keeps the site's own point (PNST_NR = MST_NR, was.PnstModel.canDelete). */
    @Test
    void loeschenKeepsTheSitesOwnPoint() throws Exception {
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME) values (5421, 'B')");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (5421, 5421, 'B'), (5422, 5421, 'B2')");
        TestHost.onEdt(() -> {
            ViewPanel panel = TestHost.openView("GEW_PNST");
            ViewModel m = panel.getViewModel();
            // Cleared first, so only the rows of site 5421 end up selected.
            panel.getJTable().clearSelection();
            for (int row = 0; row < m.getRowCount(); row++) {
                if (Long.valueOf(5421).equals(m.getValueAt(row, m.findColumn("MST_NR")))) {
                    int v = panel.getJTable().convertRowIndexToView(row);
                    panel.getJTable().addRowSelectionInterval(v, v);
                }
            }
            // The panel's own buttons are found with CmdPanelProbeTest.own; the umlaut of Löschen
            // is written as a unicode escape.
            was.bio.CmdPanelProbeTest.own(panel, "L\u00f6schen").doClick();
            was.bio.CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        // Of the two points, 5422 must be deleted and 5421, equal to the site number, kept.
        assertEquals(java.util.List.of(5421L), TestHost.jdbc().queryForList("select PNST_NR from GEW_PNST where MST_NR=5421",
                Long.class));
    }
}
