// Stand-in for the xcnf host framework's PasterAdapter (not the maker's code): pastes copied rows into a model of a view panel.
package xcnf.core.view.paster;

import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public class PasterAdapter {

    private ViewPanel viewPanel;

    public void setViewPanel(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    public ViewContext getViewContext() {
        return viewPanel == null ? null : viewPanel.getViewContext();
    }

    /** Appends the selected source rows to the destination (columns mapped by the index arrays). */
    public int[] paste(ViewModel dstModel, int[] dstSelected, TableModel srcModel, int[] srcSelected, int[] srcIndex,
            int[] dstIndex, boolean accessControl, boolean mustPaste, boolean ctrl) {
        return dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
    }
}
