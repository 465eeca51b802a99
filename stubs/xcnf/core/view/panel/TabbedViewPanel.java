// Stand-in for the xcnf host framework's TabbedViewPanel (not the maker's code): detail panels in tabs following the master's selection.
package xcnf.core.view.panel;

import java.util.List;

import javax.swing.JTabbedPane;

public class TabbedViewPanel extends JTabbedPane {
    private static final long serialVersionUID = 1L;

    private final List<ViewPanel> panels;
    private final List<String> names;
    private int[] masterRows = new int[0];
    private boolean selectionChanged;

    TabbedViewPanel(List<ViewPanel> panels, List<String> names) {
        this.panels = panels;
        this.names = names;
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).init();
            addTab(names.get(i), panels.get(i));
        }
        addChangeListener(e -> { // a tab shown again without changes of its own re-reads what another tab saved
            int i = getSelectedIndex();
            if (i >= 0 && (selectionChanged || !panels.get(i).getViewModel().isModified())) {
                refreshPanel(i);
            }
        });
    }

    void masterSelectionChanged(int[] rows) {
        masterRows = rows;
        for (int i = 0; i < panels.size(); i++) {
            refreshPanel(i);
        }
        selectionChanged = false;
    }

    /** Re-reads the detail rows of panel index for the master's selected rows. */
    public void refreshPanel(int index) {
        refreshPanel(index, null);
    }

    public void refreshPanel(int index, ViewPanel panel) {
        ViewPanel p = panel != null ? panel : panels.get(index);
        if (p.checkForSave(false) == xcnf.core.view.Viewlet.SaveType.CANCEL) {
            return;
        }
        p.getViewModel().setMasterRows(masterRows);
        p.refresh();
    }

    public boolean existViewPanel(int index) {
        return getPanel(index) != null;
    }

    public int getIndex(String name) {
        return names.indexOf(name);
    }

    public ViewPanel getPanel(int index) {
        return index < 0 || index >= panels.size() ? null : panels.get(index);
    }

    public ViewPanel getViewPanel(int index) {
        return getPanel(index);
    }

    public ViewPanel getPanelByName(String name) {
        return getPanel(getIndex(name));
    }

    public void setSelectionChanged(boolean changed) {
        selectionChanged = changed;
    }
}
