/*
 * Tests assigning a position to a sampling sub-point through the position tab. The test selects
 * sub-point 6711 (currently on position 6790) and queues a runnable that plays the user in the
 * position list. It then clicks "Zuordnen", saves the panel, and reads the stored POSITION_NR back
 * from the database.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Zuordnen" on the position tab: the position picked in the position list becomes the sampling point's position. */
class EmbPositionCmdPanelTest {

    @Test
    void pickedPositionIsAssignedToSamplingPoint() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (6790, 3.1, 5.1), (6791, 3.2, 5.2)");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST, POSITION_NR) values (6711, 6701, 'P', 6790)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_PNST");
            ViewPanel pnst = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_PNST".equals(p.getViewName())).get(0);
            pnst.refresh();
            int row = pnst.getJTable().convertRowIndexToView(ViewModels.findRowByValue(pnst.getViewModel(), "PNST_NR", 6711L));
            pnst.getJTable().setRowSelectionInterval(row, row);
            // Queued before the click: it can run only once the EDT processes events again, and
            // the modal list dialog's event loop does that while the dialog is showing.
            SwingUtilities.invokeLater(() -> { // the user in the position list: picks 6791 and takes it
                for (Window w : Window.getWindows()) {
                    // Acts on every showing ViewDialog, picking row 6791 by model index converted
                    // to view index.
                    if (w instanceof ViewDialog && w.isShowing()) {
                        ViewPanel lov = ((ViewDialog) w).getViewPanel();
                        int r = lov.getJTable().convertRowIndexToView(ViewModels.findRowByValue(lov.getViewModel(), "POSITION_NR", 6791L));
                        lov.getJTable().setRowSelectionInterval(r, r);
                        TestHost.button(lov, "\u00dcbernehmen").doClick();
                    }
                }
            });
            TestHost.button(pnst.getDetailPanel("Position"), "Zuordnen").doClick();
            // The check below reads the database, so the panel is saved through its own Save
            // button first.
            KombiPasterTest.ownButton(pnst, "Speichern").doClick();
        });
        assertEquals(6791L, TestHost.jdbc().queryForObject("select POSITION_NR from GEW_PNST where PNST_NR=6711", Long.class));
    }
}
