// Stand-in for the xcnf host framework's XTabbedPane (not the maker's code): the detail area under a view table.
package xcnf.core.view.panel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class XTabbedPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JComponent comp;

    XTabbedPane(JComponent comp) {
        super(new BorderLayout());
        this.comp = comp;
        add(comp, BorderLayout.CENTER);
    }

    public javax.swing.JTabbedPane getTabbedPane() {
        return comp instanceof javax.swing.JTabbedPane ? (javax.swing.JTabbedPane) comp : null;
    }

    public JComponent getComp() {
        return comp;
    }

    /** Selects tab index (-1: keep) and focuses column of its table. */
    public void setFocusAt(int index, int column) {
        if (comp instanceof TabbedViewPanel) {
            TabbedViewPanel t = (TabbedViewPanel) comp;
            if (index >= 0 && index < t.getTabCount()) {
                t.setSelectedIndex(index);
            }
            ViewPanel p = t.getPanel(t.getSelectedIndex());
            if (p != null && column >= 0) {
                p.getJTable().changeSelection(Math.max(0, p.getJTable().getSelectedRow()),
                        p.getJTable().convertColumnIndexToView(column), false, false);
                p.getJTable().requestFocusInWindow();
            }
        }
    }

    public ViewPanel getDetailPanel(String linkName) {
        return comp instanceof TabbedViewPanel ? ((TabbedViewPanel) comp).getPanelByName(linkName) : null;
    }
}
