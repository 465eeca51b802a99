// Stand-in for the xcnf host framework's ToggleMaskItem (not the maker's code): a form item that is a check box, on or off.
package xcnf.core.view.column;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;

public class ToggleMaskItem implements IMaskItem {
    private final EditBox box = new EditBox(null);
    private final JLabel label = new JLabel();

    @Override
    public void setModel(IDataModel model, int column) {
        box.setModel(model, column);
    }

    public boolean isOn() {
        return box.isSelected();
    }

    @Override
    public JComponent getField() {
        return box;
    }

    @Override
    public JComponent getLabel() {
        return label;
    }

    @Override
    public IMaskField getMaskField() {
        return box;
    }
}
