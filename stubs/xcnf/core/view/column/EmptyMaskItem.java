// Stand-in for the xcnf host framework's EmptyMaskItem (not the maker's code): a blank place in a form.
package xcnf.core.view.column;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;

public class EmptyMaskItem implements IMaskItem {
    private final JLabel field = new JLabel();
    private final JLabel label = new JLabel();

    @Override
    public void setModel(IDataModel model, int column) {
    }

    @Override
    public JComponent getField() {
        return field;
    }

    @Override
    public JComponent getLabel() {
        return label;
    }

    @Override
    public IMaskField getMaskField() {
        return () -> field;
    }
}
