/*
 * Drives the site-folder view on the Swing event thread. A position, a site at that position and a
 * folder are inserted directly. The folder is opened and its default detail gets a new row
 * pointing at the site, which is then saved. The link table and the coordinate read back after a
 * refresh are checked outside the event thread.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A site folder opens its sites (with their map coordinates); a site added there is kept in the folder. */
class MessstellenMappeViewPanelTest {

    @Test
    void siteAddedToFolderIsSaved() throws Exception {
        TestHost.jdbc().update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (100801, 4420100, 5650100)");
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, POSITION_NR) values (100802, 'J8 Ilm', 100801)");
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (100803, 'J8 Mappe', 1, 1)");
        // A one-element array lets the lambda passed to TestHost.onEdt hand a value back, since a
        // lambda can only capture effectively final locals.
        Object[] shown = new Object[1];
        TestHost.onEdt(() -> {
            ViewPanel folders = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MST_MAPPE")
                    .where("B.BDO_NR=100803").generateViewFrame().getViewPanel();
            // The where clause narrows the list to folder 100803, so row 0 is that folder, and the
            // detail opened next belongs to it.
            folders.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel sites = folders.openDefaultDetail(false);
            TestHost.button(sites, "Neu").doClick();
            ViewModel m = sites.getViewModel();
            // Only the site number is typed; RW4 is never set here, so the value read after the
            // refresh has to come from the stored position of site 100802.
            m.setValueAt(100802L, 0, m.findColumn("MST_NR"));
            TestHost.button(sites, "Speichern").doClick();
            // Refresh rereads the rows, so the RW4 cell reflects what the database now links to
            // the saved site.
            m.refresh(null);
            shown[0] = m.getValueAt(0, m.findColumn("RW4"));
        });
        assertEquals(List.of(100802L), TestHost.jdbc().queryForList(
                "select MST_NR from GEW_ZT_MST_MAPPE_MST where BDO_NR=100803", Long.class));
        // The expected value is a Double, so the model hands RW4 back as a floating value although
        // it was inserted as the integer 4420100.
        assertEquals(4420100.0, shown[0]);
    }
}
