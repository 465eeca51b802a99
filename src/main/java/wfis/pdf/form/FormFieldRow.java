/*
 * Turns a set of click panels supplied by the caller into a single-choice mask field for one model
 * column, and forwards most other calls to a wrapped field. setModel binds the column. loadValue
 * then sets panel editability from the cell and checks the panel whose key equals the Integer
 * there. Nothing in this class writes back to the model.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.select.Selector;

/**
 * MaskField zur Beschreibung einer Zahl und einer Auswahl
 * 
 */
final class FormFieldRow implements IMaskField {

    /**
     * Bound by setModel and may differ from the wrapped field's model, which getDataModel and
     * getColumn report instead.
     */
    private IDataModel myModel;

    private int myColumn;

    private final IMaskField myMaskField;

    /**
     * Come from the caller; this class only reads their keys and sets their selection and
     * editability.
     */
    private final ClickPanel[] myClickPanel;

    /**
     * Konstruktor
     * 
     * @param field
     * @param clickPanel
     */
    public FormFieldRow(final IMaskField field, final ClickPanel[] clickPanel) {
        myMaskField = field;
        myClickPanel = clickPanel;
    }

    @Override
    public void setModel(final IDataModel model, final int columnIndex) {
        myModel = model;
        myColumn = columnIndex;
    }

    /**
     * Select-dialog and select-mode calls are dropped here, unlike the getters, which forward to
     * the wrapped field.
     */
    @Override
    public void setSelectDialogPanel(final ISelectDialogPanel dialogPanel) {
    }

    @Override
    public void setSelectMode(final boolean selectMode) {
    }

    @Override
    public void setColor(final Color color) {
    }

    public void setEditColor(final Color color) {
    }

    @Override
    public JComponent getComponent() {
        // The visible component is the wrapped field's, not the panels.
        return myMaskField.getComponent();
    }

    @Override
    public int getLines() {
        return 1;
    }

    @Override
    public void loadValue(final int row) {
        setEditable(myModel.isCellEditable(row, myColumn));
        // The cell must be an Integer or null. Unlike FormFieldChoice, no current row is stored.
        final Integer value = (Integer) myModel.getValueAt(row, myColumn);
        loadValue(value);
    }

    private void loadValue(final Integer value) {
        final int intValue = value != null ? value.intValue() : 0;
        // Only an equal key is checked, so an Integer 3 checks the panel keyed 3, and null
        // unchecks all of them.
        for (final ClickPanel element : myClickPanel) {
            final boolean selected = value != null && element.getKey().intValue() == intValue;
            element.setSelected(selected);
        }
    }

    private void setEditable(final boolean editable) {
        for (final ClickPanel element : myClickPanel) {
            element.setEditable(editable);
        }
    }

    @Override
    public boolean isEmpty(final int row) {
        return false;
    }

    @Override
    public void clearValue() {
        myMaskField.clearValue();

    }

    /**
     * @param listener
     */
    public void addMListener(final MouseListener listener) {
        for (final ClickPanel element : myClickPanel) {
            element.addMListener(listener);
        }
    }

    @Override
    public void setEditor(final Editor editor) {
    }

    @Override
    public int getColumn() {
        return myMaskField.getColumn();
    }

    @Override
    public int getRow() {
        return myMaskField.getRow();
    }

    @Override
    public IDataModel getDataModel() {
        return myMaskField.getDataModel();
    }

    @Override
    public Selector getSelector() {
        return myMaskField.getSelector();
    }

    @Override
    public void setButton(final AbstractButton button) {
        myMaskField.setButton(button);
    }

    @Override
    public Object getXValue() {
        return myMaskField.getXValue();
    }

    @Override
    public void setXValue(final Object value) {
        myMaskField.setXValue(value);
    }

    @Override
    public boolean isXEnabled() {
        return myMaskField.isXEnabled();
    }

    @Override
    public boolean isXNegated() {
        return myMaskField.isXNegated();
    }

    @Override
    public String getXModifier() {
        return myMaskField.getXModifier();
    }

    @Override
    public void setMode(final boolean enabled, final boolean negated, final String modifier) {
        // Enabled mode also makes every panel editable; disabled mode locks them.
        myMaskField.setMode(enabled, negated, modifier);
        for (final ClickPanel element : myClickPanel) {
            element.setEditable(enabled);
        }
    }

    @Override
    public void setMultipleEdit(final boolean mEdit) {
        myMaskField.setMultipleEdit(mEdit);
    }

    @Override
    public String[] getModifiers() {
        return myMaskField.getModifiers();
    }

    @Override
    public void setModifier(final String modifier) {
        myMaskField.setModifier(modifier);
    }

    @Override
    public void setFocus() {
        myMaskField.setFocus();
    }

    @Override
    public boolean isEditable() {
        return myMaskField.isEditable();
    }

    public boolean isEditing() {
        return false;
    }
}
