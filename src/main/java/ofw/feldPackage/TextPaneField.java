/*
 * Puts a data field, created by the column's description, into this panel and binds it to the
 * table model and to the table's cell editor for that column. setJTable must run before loadValue,
 * clearValue or setBGround, because maskField is created there. maxSize chooses the layout: -1
 * stretches the field across the panel, 0 sizes a text field from the column's data precision, and
 * other values set text columns or a pixel width. Nothing is printed here; NumberPaneField
 * supplies printing.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import xcnf.basicPackage.IMaskField;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ViewTable;

public class TextPaneField extends AbstractPaneField
{
    private static final long serialVersionUID = 1L;
    private IMaskField maskField;
    private final int myMaxSize;

    public TextPaneField(String columnName, int maxSize)
    {
        myColumn = columnName;
        myMaxSize = maxSize;
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    protected int getFieldSize()
    {
        AbstractColumnDesc columnDesc = getModel().getColumnDesc(getColumnIndex());
        // When maxSize is 0, the width is the precision plus 2: precision 10 gives 12 columns, and
        // a missing precision gives 2.
        return myMaxSize == 0 ? ((Integer) columnDesc.getDataPrecision().orElse(Integer.valueOf(0))).intValue() + 2 : myMaxSize;
    }

    @Override
    public void setJTable(JTable table)
    {
        super.setJTable(table);
        AbstractColumnDesc columnDesc = getModel().getColumnDesc(getColumnIndex());
        maskField = columnDesc.createDataField();

        maskField.setModel(getModel(), getColumnIndex());
        // The table must be a ViewTable, or this cast throws.
        maskField.setEditor(((ViewTable) table).getBaseCellEditor(getColumnIndex()));

        setLayout(new BorderLayout());
        setBackground(COLOR);

        if (myMaxSize == -1)
        {
            add(maskField.getComponent(), BorderLayout.CENTER);
            // With -1 the field sits in the center and fills the panel, so no size is set.
            return;
        }
        JComponent textFieldComponent = maskField.getComponent();
        if (textFieldComponent instanceof JTextField)
        {
            ((JTextField) textFieldComponent).setColumns(getFieldSize());
        }
        else
        {
            Dimension dim = textFieldComponent.getPreferredSize();
            // For components other than text fields, myMaxSize is used directly as a pixel width,
            // and the preferred height is kept.
            dim.width = myMaxSize;
            textFieldComponent.setPreferredSize(dim);
        }
        add(textFieldComponent, BorderLayout.WEST);
    }

    @Override
    public int getRows()
    {
        return 1;
    }

    @Override
    public void loadValue(int row)
    {
        myCurrentRow = row;
        maskField.loadValue(row);
        checkSetNotNull();
    }

    @Override
    public void clearValue()
    {
        maskField.clearValue();
    }

    @Override
    public void storeValue()
    {
        // Only while caching: the value is read from model row 0 and written to the table's
        // selected model row in the same column. When not caching, this method writes nothing.
        if (isCaching())
        {
            int row = JTables.selectedModelRowOf(getJTable());
            Object value = getModel().getValueAt(0, getColumnIndex());
            getModel().setValueAt(value, row, getColumnIndex());
        }
    }

    @Override
    protected void setBGround(Color color)
    {
        // The background colour is handed to the data field rather than applied to this panel.
        maskField.setColor(color);
    }

    @Override
    protected void printValue(final FopDocument doc, final ViewModel model, final int row) throws IOException
    {
    }
}
