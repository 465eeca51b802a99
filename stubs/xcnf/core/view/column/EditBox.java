// Stand-in for the xcnf host framework's EditBox (not the maker's code): check box of a Boolean form column; ticking it writes the model cell.
package xcnf.core.view.column;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;

public class EditBox extends JCheckBox implements IMaskField {
    private static final long serialVersionUID = 1L;
    private IDataModel myModel;
    private int myColumn = -1;
    private int myRow = -1;

    public EditBox(EditDesc desc) {
        super(desc == null ? null : desc.maskLabel);
        addActionListener(e -> {
            if (myModel != null && myRow >= 0 && myModel.isCellEditable(myRow, myColumn)) {
                myModel.setValueAt(isSelected(), myRow, myColumn);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setModel(IDataModel model, int column) {
        myModel = model;
        myColumn = column;
    }

    @Override
    public IDataModel getDataModel() {
        return myModel;
    }

    @Override
    public int getColumn() {
        return myColumn;
    }

    @Override
    public int getRow() {
        return myRow;
    }

    @Override
    public void loadValue(int row) {
        myRow = row;
        Object v = row < 0 || myModel == null ? null : myModel.getValueAt(row, myColumn);
        setSelected(Boolean.TRUE.equals(v) || v instanceof Number && ((Number) v).intValue() != 0);
    }

    @Override
    public void clearValue() {
        myRow = -1;
        setSelected(false);
    }
}
