// Stand-in for the xcnf host framework's LabelMaskItem (not the maker's code): a form item: label (the column's mask label) plus its field.
package xcnf.core.view.column;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;

public class LabelMaskItem implements IMaskItem {
    private final IMaskField field;
    private final JLabel label = new JLabel();

    public LabelMaskItem(IMaskField field) {
        this.field = field;
    }

    @Override
    public void setModel(IDataModel model, int column) {
        field.setModel(model, column);
        EditDesc d = model.getEditDesc(column);
        label.setText(d == null ? "" : d.maskLabel);
    }

    @Override
    public JComponent getField() {
        return field.getComponent();
    }

    @Override
    public JComponent getLabel() {
        return label;
    }

    @Override
    public IMaskField getMaskField() {
        return field;
    }
}
