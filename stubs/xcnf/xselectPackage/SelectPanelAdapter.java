// Stand-in for the xcnf host framework's SelectPanelAdapter (not the maker's code): a view panel wrapping another panel and its select form.
package xcnf.xselectPackage;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.panel.ViewPanel;

public interface SelectPanelAdapter {
    ViewPanel getInner();

    ISelectDialogPanel getInnerSelect();

    void setEditable(boolean editable);
}
