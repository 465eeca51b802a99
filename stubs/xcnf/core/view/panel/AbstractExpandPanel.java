// Stand-in for the xcnf host framework's AbstractExpandPanel (not the maker's code): the panel of an ExpandModel dialog, remembering its source panel.
package xcnf.core.view.panel;

public abstract class AbstractExpandPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;

    private ViewPanel sourcePanel;

    /** Width of the expanded value columns. */
    protected abstract int getColumnWidth();

    @Override
    protected void finalInit() {
        for (int c = 0; c < getJTable().getColumnCount(); c++) {
            getJTable().getColumnModel().getColumn(c).setPreferredWidth(getColumnWidth());
        }
    }

    public ViewPanel getSourcePanel() {
        return sourcePanel;
    }

    public void setSourcePanel(ViewPanel sourcePanel) {
        this.sourcePanel = sourcePanel;
    }
}
