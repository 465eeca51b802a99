// Stand-in for the xcnf host framework's EditArea (not the maker's code): multi-line text field of a form column.
package xcnf.core.view.column;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;

public class EditArea extends JTextArea implements IMaskField {
    private static final long serialVersionUID = 1L;
    private IDataModel myModel;
    private int myColumn = -1;
    private int myRow = -1;

    public EditArea(int rows) {
        super(rows, 20);
        setLineWrap(true);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                EditField.store(EditArea.this, myModel, myRow, myColumn);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getLines() {
        return getRows();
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
    public void loadValue(int row) {
        myRow = row;
        Object v = row < 0 || myModel == null ? null : myModel.getValueAt(row, myColumn);
        setText(v == null ? "" : v.toString());
        setEditable(row >= 0 && myModel != null && myModel.isCellEditable(row, myColumn));
    }

    @Override
    public void clearValue() {
        myRow = -1;
        setText("");
    }
}
