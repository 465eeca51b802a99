/*
 * Shows a boolean column through the data field that the column description creates, placed at the
 * left of the panel, and prints it as "ja" or "nein". setJTable builds the field and wires it to
 * the table's base cell editor. Loading, clearing and storing then go through that field.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;

import xcnf.basicPackage.IMaskField;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ViewTable;

/**
 * Darstellung eines Boolean-Feldes; im Druck als "ja"/"nein"
 */
public final class BooleanPaneField extends NumberPaneField {

    private static final long serialVersionUID = 1L;

    private IMaskField myCheckField;

    public BooleanPaneField(final String column) {
        super(column, -1);
        myColumn = column;
    }

    @Override
    public void setJTable(final JTable table) {
        // The superclass call resolves the model and column index that the lines below use.
        super.setJTable(table);
        final AbstractColumnDesc columnDesc = getModel().getColumnDesc(getColumnIndex());
        myCheckField = columnDesc.createDataField();
        myCheckField.setModel(getModel(), getColumnIndex());
        myCheckField.setEditor(((ViewTable) table).getBaseCellEditor(getColumnIndex()));

        setLayout(new BorderLayout());
        setBackground(COLOR);

        final JComponent component = myCheckField.getComponent();
        component.setBackground(COLOR);

        add(component, BorderLayout.WEST);
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public void loadValue(final int row) {
        myCheckField.loadValue(row);
        checkSetNotNull();
    }

    @Override
    public void clearValue() {
        myCheckField.clearValue();
    }

    @Override
    public void storeValue() {
        if (isCaching()) {
            final int row = JTables.selectedModelRowOf(getJTable());
            // With caching on, the value held in model row 0 is copied to the model row selected
            // in the table.
            final Object value = getModel().getValueAt(0, getColumnIndex());
            getModel().setValueAt(value, row, getColumnIndex());
        }
    }

    /**
     * Overridden as a no-op, so the call in loadValue never changes the background.
     */
    @Override
    public void checkSetNotNull() {
        // do nothing
    }

    @Override
    protected void printValue(final FopDocument doc,
                              final ViewModel mod,
                              final int row) throws IOException {
        openPrintValue(doc, "1cm", "center");
        if (mod != null) {
            final Boolean value = (Boolean) mod.getValueAt(row, getColumnIndex());
            // null and false both print as "nein".
            doc.writeRaw((value != null && value) ? "ja" : "nein");
        } else {
            // Without a model, a blank leader fills the cell instead of a value.
            doc.selfClosingTag("leader", "leader-pattern=\"space\" leader-length=\"100%\"");
        }
        closePrintValue(doc);
    }
}
