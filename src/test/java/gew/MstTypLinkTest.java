/*
 * Opens the site, position and measuring-point views, selects rows, and reads the MST_TYP_NR
 * column of the "Typen" detail panel each one links to. A double click on a measuring point opens
 * the type view as a new frame. Two further tests edit M_MST_TYP of a type's sites in the detail
 * panel, save, and check which value the database keeps. The helpers open a view filtered by a
 * where clause and collect a panel's type numbers in row order.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Site types through the links' value generators (gew.MstLinkGen, MstSingleLinkGen, PosLinkGen), checked on saving a
 *  type's sites (gew.AuftragMstValidator). */
class MstTypLinkTest {

    @Test
    void linksShowTheTypesOfTheSelectedRows() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Site 189101 has type 128, site 189102 has type 4096 and site 189103 has none. Only
        // 189101 has a position, and only 189102 has a measuring point.
        db.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP, POSITION_NR) values (189101, 'T Fluss', 128, 189121),"
                + " (189102, 'T See', 4096, null), (189103, 'T ohne', null, null)");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (189111, 189102, 'T See 1')");
        db.update("insert into GEW_POSITION (POSITION_NR, MST_NR, RW4, HW4) values (189121, 189101, 1, 1)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel sites = open("GEW_MST_AUSWAHL", "MST.MST_NR between 189101 and 189103");
            sites.getJTable().setRowSelectionInterval(0, 1); // river and lake chemistry, with their parent types
            shown.add(types(sites.getDetailPanel("Typen")));
            sites.getJTable().setRowSelectionInterval(2, 2); // no type: all valid types
            shown.add(types(sites.getDetailPanel("Typen")));
            ViewPanel positions = open("GEW_POSITION_UMGEBUNG", "POS.POSITION_NR = 189121");
            positions.getJTable().setRowSelectionInterval(0, 0);
            // Position 189121 belongs to site 189101, so its types match those shown for type 128.
            shown.add(types(positions.getDetailPanel("Typen")));
            ViewPanel points = open("GEW_PNST_AUSWAHL", "PNST.PNST_NR = 189111");
            JTable table = points.getJTable();
            table.setRowSelectionInterval(0, 0);
            Rectangle cell = table.getCellRect(0, 0, true);
            // A MOUSE_CLICKED event with click count 2, placed just inside the first cell, acts as
            // a double click.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
            shown.add(types(TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_SL_MST_TYP".equals(p.getViewName())
                    && p.getViewModel().getMasterModel() == points.getViewModel()).get(0))); // the frame opened
        });
        // In each list the selected type appears next to a value that contains its bit: 384 has
        // bit 128 set and 12288 has bit 4096 set.
        assertEquals(List.of(List.of(384, 128, 12288, 4096), List.of(384, 128, 256, 12288, 4096, 8192), List.of(384, 128),
                List.of(12288, 4096)), shown);
    }

    @Test
    void typesSitesKeepTheirType() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (189131, 'T See 2', 4096)");
        TestHost.onEdt(() -> {
            ViewPanel types = open("GEW_SL_MST_TYP", "T.MST_TYP_NR = 4096");
            types.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel sites = types.getDetailPanel("Messstellen");
            int row = ViewModels.findRowByValue(sites.getViewModel(), "MST_NR", 189131L);
            for (int type : new int[] {4096 | 8192, 128}) { // lake chemistry and biology: kept; river chemistry: refused
                ViewModels.setValueAt(sites.getViewModel(), type, row, "M_MST_TYP");
                TestHost.button(sites, "Speichern").doClick();
            }
        });
        // 12288 remains after the second save, so the value 128 was refused and not written.
        assertEquals(4096 | 8192, db.queryForObject("select M_MST_TYP from GEW_MST where MST_NR = 189131", Integer.class));
    }

    @Test
    void typesSiteWithoutTypeIsSaved() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (67111, 'T See 67', 4096)");
        TestHost.onEdt(() -> {
            ViewPanel types = open("GEW_SL_MST_TYP", "T.MST_TYP_NR = 4096");
            types.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel sites = types.getDetailPanel("Messstellen");
            int row = ViewModels.findRowByValue(sites.getViewModel(), "MST_NR", 67111L);
            ViewModels.setValueAt(sites.getViewModel(), null, row, "M_MST_TYP"); // no type: all valid types
            TestHost.button(sites, "Speichern").doClick();
        });
        // Clearing the type stores null rather than being refused.
        assertEquals(null, db.queryForObject("select M_MST_TYP from GEW_MST where MST_NR = 67111", Integer.class));
    }

    /**
     * Builds a frame for the view, restricted by the where clause, and returns its panel.
     */
    private static ViewPanel open(String view, String where) throws Exception {
        return ViewFrameGenerator.generator(TestHost.start()).viewName(view).where(where).generateViewFrame().getViewPanel();
    }

    /**
     * Reads MST_TYP_NR from every row in model order; the expected lists depend on that order.
     */
    private static List<Object> types(ViewPanel panel) {
        ViewModel m = panel.getViewModel();
        List<Object> l = new ArrayList<>();
        for (int row = 0; row < m.getRowCount(); row++) {
            l.add(ViewModels.getValueAt(m, row, "MST_TYP_NR"));
        }
        return l;
    }
}
