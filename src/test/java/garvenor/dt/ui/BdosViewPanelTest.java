/*
 * Two list tests on BDO rows seeded by JDBC. The first copies a folder, renames the copy through
 * the dialog of a context-menu item and deletes the original. The second renames a temporary
 * parameter list in its frame and saves. Each test reads the database only after onEdt returns, so
 * the assertions see what the clicks committed.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A BDO list copies a BDO (committed at once), renames the own copy through the name dialog, deletes the original. */
class BdosViewPanelTest {

    @Test
    void copyRenameDeleteCommitAtOnce() throws Exception {
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (100101, 'J1 Mappe A', 1, 1)");
        TestHost.onEdt(() -> {
            ViewPanel list = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MST_MAPPE")
                    .where("B.NAME like 'J1 %'").generateViewFrame().getViewPanel();
            list.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(list, "Kopieren").doClick(); // copy commits, the name dialog keeps the name
            ViewModel m = list.getViewModel();
            // The copy is taken as the model's last row; with the one seeded folder the list then
            // has two rows, the copy at index 1.
            int copy = m.getRowCount() - 1;
            list.getJTable().setRowSelectionInterval(copy, copy);
            // Non-repeating, so it fires once after 300 ms: it fills NAME in row 0 of the
            // ViewPanel inside any showing JDialog, then presses that dialog's OK.
            Timer answer = new Timer(300, e -> { // the user types a new name in the dialog and presses OK
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        ViewPanel p = TestHost.find(w, ViewPanel.class, x -> true).get(0);
                        p.getViewModel().setValueAt("J1 Mappe B", 0, p.getViewModel().findColumn("NAME"));
                        TestHost.button(w, "OK").doClick();
                    }
                }
            });
            answer.setRepeats(false);
            answer.start();
            // Switched on just for the rename and reset in finally, so the following delete and
            // later tests run with it false again.
            Global.showDialogs = true;
            try {
                TestHost.find(list.getContextMenu(), JMenuItem.class, i -> "Umbenennen...".equals(i.getText()))
                        .get(0).doClick();
            } finally {
                Global.showDialogs = false;
            }
            // With two rows, 1 - copy picks the other one: copy 1 gives row 0, the original.
            list.getJTable().setRowSelectionInterval(1 - copy, 1 - copy);
            TestHost.button(list, "Löschen").doClick(); // the original, deleted at once
        });
        List<String> names = TestHost.jdbc().queryForList(
                "select NAME from GEW_BDO where NAME like 'J1 %' order by NAME", String.class);
        // A single remaining name proves both that the copy was renamed to "J1 Mappe B" and that
        // the original "J1 Mappe A" was deleted.
        assertEquals(List.of("J1 Mappe B"), names);
    }

    /** A temporary BDO renamed in its list is kept (BdoNameUpdater); the list frame shows the portfolio icon (BdoFrameModifier). */
    @Test
    void renamedTemporaryBdoIsKept() throws Exception {
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR, TEMPORAER)"
                + " values (100104, 'unbenannt-J1', 4, 1, true)");
        TestHost.onEdt(() -> {
            ViewFrame frame = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PARLISTE")
                    .where("B.BDO_NR=100104").generateViewFrame();
            // String.valueOf turns a missing icon into "null", so that case fails the assertion
            // instead of throwing.
            assertTrue(String.valueOf(frame.getFrameIcon()).endsWith("icons/portfolio.png"));
            ViewModel m = frame.getViewPanel().getViewModel();
            m.setValueAt("Nährstoffe (J1)", 0, m.findColumn("NAME"));
            TestHost.button(frame.getViewPanel(), "Speichern").doClick();
        });
        assertEquals(false, TestHost.jdbc().queryForObject("select TEMPORAER from GEW_BDO where BDO_NR=100104", Boolean.class));
    }
}
