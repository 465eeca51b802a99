// Stand-in for the xcnf host framework's EditField (not the maker's code): text input field of a form column, bound to a model cell.
package xcnf.core.view.column;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;

public class EditField extends JTextField implements IMaskField {
    private static final long serialVersionUID = 1L;
    protected IDataModel myModel;
    protected int myColumn = -1;
    protected int myRow = -1;

    public EditField() {
        addActionListener(e -> store(this, myModel, myRow, myColumn));
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                store(EditField.this, myModel, myRow, myColumn);
            }
        });
    }

    public EditField(EditDesc desc) {
        this();
    }

    /** Writes the typed text, converted to the column's class, into the model cell when it changed. */
    static void store(JTextComponent field, IDataModel model, int row, int column) {
        if (model == null || row < 0 || row >= model.getRowCount() || !field.isEditable()) {
            return;
        }
        EditDesc d = model.getEditDesc(column);
        String t = field.getText().trim();
        Object v = t.isEmpty() ? null : d instanceof AbstractColumnDesc ? ((AbstractColumnDesc) d).loadInitialValue(t) : t;
        if (!Objects.equals(v, model.getValueAt(row, column))) {
            model.setValueAt(v, row, column);
        }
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
        EditDesc d = myModel == null ? null : myModel.getEditDesc(myColumn);
        setText(v == null ? "" : d instanceof AbstractColumnDesc ? ((AbstractColumnDesc) d).formatValue(v) : v.toString());
        setEditable(row >= 0 && myModel != null && myModel.isCellEditable(row, myColumn));
    }

    @Override
    public void clearValue() {
        myRow = -1;
        setText("");
    }
}
