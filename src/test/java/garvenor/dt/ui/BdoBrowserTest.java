/*
 * Drives the desktop through TestHost and checks the database afterwards. One test selects a node
 * in the BDO browser's tree and presses "Neu" in the list panel found under the browser. The other
 * opens a view from a main-menu item, edits one cell and saves. The UI steps run inside
 * TestHost.onEdt and the JDBC queries come after it returns, so they run only once the clicks are
 * done.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;

/** The start: the BDO browser lists the BDO types, a type's list creates a BDO; a menu view edits rows. */
class BdoBrowserTest {

    @Test
    void insertInBdoListFromBrowserSavesBdo() throws Exception {
        TestHost.start();
        TestHost.onEdt(() -> {
            BdoBrowser browser = TestHost.find(TestHost.desktop(), BdoBrowser.class, b -> true).get(0);
            JTree tree = TestHost.find(browser, JTree.class, t -> true).get(0);
            tree.setSelectionRow(4); // Parameterlisten
            List<BdosViewPanel> lists = TestHost.find(browser, BdosViewPanel.class, p -> p.isShowing() || true);
            // Takes the last BdosViewPanel the search returns; the view-name assertion below
            // confirms it is the GEW_PARLISTE list before anything is created.
            BdosViewPanel list = lists.get(lists.size() - 1);
            assertEquals("GEW_PARLISTE", list.getViewDesc().getViewName());
            TestHost.button(list, "Neu").doClick();
        });
        // Exactly one type-4 BDO of user 1 may exist afterwards, so the database must hold none
        // before the test, and that one must be named "unbenannt-1".
        List<String> names = TestHost.jdbc().queryForList(
                "select NAME from GEW_BDO where BDO_TYP_NR=4 and ERZ_BENUTZER_NR=1", String.class);
        assertEquals(1, names.size());
        assertEquals("unbenannt-1", names.get(0));
    }

    @Test
    void viewFromMenuSavesEditedRow() throws Exception {
        TestHost.start();
        TestHost.onEdt(() -> {
            TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class, i -> "BDO-Typen".equals(i.getText()))
                    .get(0).doClick();
            List<SimpleViewPanel> panels = TestHost.find(TestHost.desktop(), SimpleViewPanel.class,
                    p -> "GEW_SL_BDO_TYP".equals(p.getViewDesc().getViewName()));
            assertFalse(panels.isEmpty());
            ViewModel model = panels.get(0).getViewModel();
            int row = 0;
            // Scans rows from 0 until BDO_TYP_NR is 5. The cell may hold any Number type, hence
            // the cast and intValue(). The loop has no upper bound, so the view must contain that
            // type.
            while (((Number) model.getValueAt(row, model.findColumn("BDO_TYP_NR"))).intValue() != 5) {
                row++;
            }
            model.setValueAt("Grenzwert-Listen", row, model.findColumn("NAME"));
            TestHost.button(panels.get(0), "Speichern").doClick();
        });
        assertEquals("Grenzwert-Listen",
                TestHost.jdbc().queryForObject("select NAME from GEW_SL_BDO_TYP where BDO_TYP_NR=5", String.class));
    }
}
