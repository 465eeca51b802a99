// Stand-in for the xcnf host framework's SimpleCnfMask (not the maker's code): makes the label + input field item of one column in a form mask.
package xcnf.core.view.form.pane;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.LabelMaskItem;

public final class SimpleCnfMask {
    private SimpleCnfMask() {
    }

    /** The item with the column's own field (text field, check box ...); a blank place for a column not there (-1). */
    public static IMaskItem makeMaskItem(IDataPanel.Mode mode, IDataModel model, int column, boolean allNew,
            boolean[] modified, ISelectDialogPanel sdp) {
        if (column < 0) {
            return new EmptyMaskItem();
        }
        return makeMaskItem(mode, model, column, model.getEditDesc(column).createDataField(), allNew, modified, sdp);
    }

    /** The item with the given field; its label is the column's mask label. */
    public static IMaskItem makeMaskItem(IDataPanel.Mode mode, IDataModel model, int column, IMaskField field,
            boolean allNew, boolean[] modified, ISelectDialogPanel sdp) {
        field.setSelectDialogPanel(sdp);
        field.setSelectMode(mode == IDataPanel.Mode.SELECT);
        IMaskItem item = new LabelMaskItem(field);
        item.setModel(model, column);
        return item;
    }
}
