// Stand-in for the xcnf host framework's ViewPanels (not the maker's code): static helpers around view panels.
package xcnf.core.view.panel;

import java.awt.Window;

import javax.swing.SwingUtilities;

public final class ViewPanels {
    private ViewPanels() {
    }

    public static Window findWindow(ViewPanel panel) {
        return SwingUtilities.getWindowAncestor(panel);
    }

    public static void selectFirstRow(ViewPanel panel) {
        if (panel.getJTable().getRowCount() > 0) {
            panel.getJTable().setRowSelectionInterval(0, 0);
        }
    }

    public static void selectFirstRowIfExistant(ViewPanel panel) {
        selectFirstRow(panel);
    }

    public static void selectFirstRowOnEmptySelection(ViewPanel panel) {
        if (panel.getJTable().getSelectedRowCount() == 0) {
            selectFirstRow(panel);
        }
    }

    public static ViewPanel getDetail(ViewPanel panel, String linkName) {
        return panel.getDetailPanel(linkName);
    }
}
