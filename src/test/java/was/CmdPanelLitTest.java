/*
 * Tests the literature dialog of the taxa view. A daemon thread plays the user: it polls the open
 * windows until a showing JDialog holds a table with a SEL column. It then records the preset
 * ticks into PRESET, reticks the rows and presses OK. The test thread opens the view, selects the
 * taxon and clicks the assign button with dialogs enabled. Afterwards it checks both the preset
 * and the stored links.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The literature ticked in the dialog (preset: the taxon's literature) becomes the taxon's literature. */
class CmdPanelLitTest {

    /**
     * Written on the EDT and read on the test thread, hence a concurrent list.
     */
    private static final List<Object> PRESET = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Test
    void tickedLiteratureIsAssignedToTaxon() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (6500, 'Gammarus 6500')");
        db.update("insert into OFW_SL_LITERATUR (LIT_NR, KURZNAME) values (6501, 'L1'), (6502, 'L2'), (6503, 'L3')");
        db.update("insert into OFW_ZT_TAXA_LITERATUR (ZT_NR, DV_NR, LIT_NR) values (6510, 6500, 6501)");
        // Started before the click, because the modal dialog blocks inside doClick until OK is
        // pressed.
        Thread user = new Thread(CmdPanelLitTest::tickInDialog);
        user.setDaemon(true);
        user.start();
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "OFW_TAXA_LIT");
                ViewPanel taxa = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "OFW_TAXA_LIT".equals(p.getViewName())).get(0);
                int row = taxa.getJTable().convertRowIndexToView(ViewModels.findRowByValue(taxa.getViewModel(), "DV_NR", 6500));
                taxa.getJTable().setRowSelectionInterval(row, row);
                // Enabled only around the click and reset in finally, so later tests run without
                // dialogs.
                Global.showDialogs = true;
                try {
                    TestHost.button(taxa.getDetailPanel("Literatur"), "Literatur zuordnen").doClick();
                } finally {
                    Global.showDialogs = false;
                }
            });
        } finally {
            // Stops the poller if the dialog never appeared.
            user.interrupt();
        }
        // The taxon's single existing link, 6501, must have been ticked when the dialog opened.
        assertEquals(List.of(6501), PRESET);
        // After OK, the taxon's links must be exactly the rows ticked in the dialog.
        assertEquals(List.of(6502, 6503), db.queryForList(
                "select LIT_NR from OFW_ZT_TAXA_LITERATUR where DV_NR=6500 order by LIT_NR", Integer.class));
    }

    /** The user in the dialog: sees L1 ticked, unticks it, ticks L2 and L3, presses OK. */
    private static void tickInDialog() {
        while (!Thread.currentThread().isInterrupted()) {
            for (Window w : Window.getWindows()) {
                // Finds the dialog by its table rather than by its title: the table model must be
                // an AbstractTableModel with a SEL column.
                List<JTable> tables = w instanceof JDialog && w.isShowing()
                        ? TestHost.find(w, JTable.class, t -> t.getModel() instanceof AbstractTableModel
                                && ((AbstractTableModel) t.getModel()).findColumn("SEL") >= 0) : List.of();
                if (!tables.isEmpty()) {
                    // The model is changed on the EDT, which the modal dialog's own event loop
                    // keeps running.
                    SwingUtilities.invokeLater(() -> {
                        AbstractTableModel m = (AbstractTableModel) tables.get(0).getModel();
                        int sel = m.findColumn("SEL");
                        int lit = m.findColumn("LIT_NR");
                        for (int r = 0; r < m.getRowCount(); r++) {
                            if (Boolean.TRUE.equals(m.getValueAt(r, sel))) {
                                PRESET.add(m.getValueAt(r, lit));
                            }
                            // Every row except 6501 ends up ticked, which yields the expected 6502
                            // and 6503.
                            m.setValueAt(!Integer.valueOf(6501).equals(m.getValueAt(r, lit)), r, sel);
                        }
                        TestHost.button(w, "OK").doClick();
                    });
                    // Only one update is queued, so the dialog is handled once.
                    return;
                }
            }
            try {
                // Polls every 20 ms; an interrupt during the sleep ends the thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
