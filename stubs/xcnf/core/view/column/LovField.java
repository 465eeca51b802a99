// Stand-in for the xcnf host framework's LovField (not the maker's code): form field of a list-of-values column: shows the cell's value.
package xcnf.core.view.column;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;

public class LovField extends JPanel implements IMaskField {
    private static final long serialVersionUID = 1L;
    protected IDataModel myModel;
    protected int myColumn = -1;
    protected int myRow = -1;
    private final JLabel valueLabel = new JLabel();

    public LovField() {
        this(0);
    }

    public LovField(int pdfModifier) {
        super(new BorderLayout());
        add(valueLabel, BorderLayout.CENTER);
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

    /** The value of the bound cell, shown in the field. */
    protected Object loadVal() {
        Object v = myRow < 0 || myModel == null ? null : myModel.getValueAt(myRow, myColumn);
        valueLabel.setText(v == null ? "" : v.toString());
        return v;
    }

    @Override
    public void loadValue(int row) {
        myRow = row;
        loadVal();
    }

    @Override
    public void clearValue() {
        myRow = -1;
        valueLabel.setText("");
    }
}
