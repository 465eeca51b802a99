/*
 * Opens the site view for one site and starts editing its type cell. The editor shows its choice
 * dialog, which the test waits for off the event thread, because the dialog appears later. The
 * test then records the offered labels, ticks two of them, confirms and saves. The database value
 * is checked as the sum of the two chosen bits.
 */
package wfis.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.structuredPackage.SChoiceDialog;

/** The types of a site are chosen among the leaves of the site-type tree only; the value is the sum of their bits. */
class LeafChoiceEditorTest {

    @Test
    void offersLeafTypesAndStoresTheChosenBits() throws Exception {
        // The site starts with type 384; the save below replaces it with the new sum.
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, TOP_M_MST_TYP) values (8961, 'Messstelle 8961', 384)");
        ViewPanel[] panel = new ViewPanel[1];
        TestHost.onEdt(() -> {
            panel[0] = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MST").andWhere("MST.MST_NR=8961")
                    .generateViewFrame().getViewPanel();
            JTable table = panel[0].getJTable();
            table.editCellAt(0, table.convertColumnIndexToView(panel[0].getViewModel().findColumn("TOP_M_MST_TYP")));
        });
        SChoiceDialog dialog = null;
        // This loop polls off the event thread, and the sleep lets the event thread show the
        // dialog.
        while (dialog == null) { // the editor opens its dialog after the table listens
            for (Window w : Window.getWindows()) {
                if (w instanceof SChoiceDialog && w.isShowing()) {
                    dialog = (SChoiceDialog) w;
                }
            }
            Thread.sleep(20);
        }
        List<Object> offered = new ArrayList<>();
        // A final copy of the found dialog, for use inside the lambda.
        SChoiceDialog shown = dialog;
        TestHost.onEdt(() -> {
            JTable choices = TestHost.find(shown, JTable.class, t -> true).get(0);
            for (int r = 0; r < choices.getRowCount(); r++) {
                // Column 1 holds the label and column 0 the tick box.
                offered.add(choices.getValueAt(r, 1));
                // Every row is set, true for the two wanted labels and false for all others, so no
                // earlier tick survives.
                choices.setValueAt("Fließgewässer Chemie".equals(choices.getValueAt(r, 1))
                        || "Standgewässer Biologie".equals(choices.getValueAt(r, 1)), r, 0);
            }
            TestHost.button(shown, "OK").doClick();
        });
        TestHost.onEdt(() -> TestHost.find(panel[0], AbstractButton.class, b -> "Speichern".equals(b.getText())
                && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel[0]).get(0).doClick());
        // Only the four leaves are offered, in this order.
        assertEquals(List.of("Fließgewässer Chemie", "Fließgewässer Biologie", "Standgewässer Chemie", "Standgewässer Biologie"),
                offered);
        // The stored value is exactly the sum of the two chosen bits, 128 + 8192 = 8320.
        assertEquals(128 + 8192, TestHost.jdbc().queryForObject("select TOP_M_MST_TYP from GEW_MST where MST_NR=8961",
                Integer.class));
    }
}
