// Stand-in for the xcnf host framework's BasicTextEditor (not the maker's code): text-field cell editor that converts, checks and stores the typed value; its own factory.
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.model.ViewModel;

public class BasicTextEditor extends AbstractCellEditor
        implements Editor<EditField>, EditorFactoryLegacy<EditField, EditField> {
    private static final long serialVersionUID = 1L;
    protected final EditField textField = new EditField();
    protected IDataModel myModel;
    protected ViewModel myViewModel;
    protected int myRow = -1;
    protected int myColumn = -1;
    protected Object myValue;
    protected boolean isSelectMode;
    protected int myClickCount = 2;
    protected String myParams;
    protected EditDesc myEditDesc;
    private transient ViewContext viewContext;

    @Override
    public BasicTextEditor getEditor(ViewContext ctx, String params) {
        return Editors.initalizeEditor(ctx, this, params);
    }

    @Override
    public BasicTextEditor getSelectEditor(ViewContext ctx, String params) {
        isSelectMode = true;
        return getEditor(ctx, params);
    }

    public void parseParams(String params) {
        myParams = params == null ? "" : params;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public void setViewContext(ViewContext ctx) {
        viewContext = ctx;
    }

    public void setEditDesc(EditDesc desc) {
        myEditDesc = desc;
    }

    public EditDesc getEditDesc() {
        return myEditDesc != null || myModel == null ? myEditDesc : myModel.getEditDesc(myColumn);
    }

    /** Whether one click starts the edit. */
    public boolean editOnClick(boolean selectMode) {
        return false;
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        return !(event instanceof MouseEvent) || ((MouseEvent) event).getClickCount() >= myClickCount
                || editOnClick(isSelectMode);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        myModel = table.getModel() instanceof IDataModel ? (IDataModel) table.getModel() : null;
        myViewModel = myModel instanceof ViewModel ? (ViewModel) myModel : null;
        myRow = table.convertRowIndexToModel(row);
        myColumn = table.convertColumnIndexToModel(column);
        myValue = value;
        if (viewContext == null && myModel != null) {
            viewContext = myModel.getViewContext();
        }
        EditorControl.setCurrent(this);
        textField.setText(getTextToEdit());
        if (startsAtOnce()) {
            startCellEditing();
        } else {
            SwingUtilities.invokeLater(this::startCellEditing); // dialog editors: after the table listens
        }
        return getEditorComponent();
    }

    private boolean startsAtOnce() {
        try {
            Class<?> c = getClass().getMethod("startCellEditing").getDeclaringClass();
            return c == BasicTextEditor.class || c.getName().equals("xcnf.core.keylist.KeylistEditor");
        } catch (NoSuchMethodException e) {
            return true;
        }
    }

    @Override
    public Component getEditorComponent() {
        return textField;
    }

    public void startCellEditing() {
        textField.setText(getTextToEdit());
    }

    protected String getTextToEdit() {
        EditDesc d = getEditDesc();
        if (myValue == null) {
            return "";
        }
        return d instanceof AbstractColumnDesc && !(myValue instanceof String) // a select text as typed
                ? ((AbstractColumnDesc) d).formatValue(myValue) : myValue.toString();
    }

    /** The typed text as a value of the column's class. */
    protected Object toValue(String text) {
        EditDesc d = getEditDesc();
        return text.isEmpty() ? null : d instanceof AbstractColumnDesc ? ((AbstractColumnDesc) d).loadInitialValue(text) : text;
    }

    /** Null when the typed text is fine, else the error text; a select text is checked by the column (checkSelectValue). */
    protected String checkValue() {
        if (isSelectMode) {
            return null;
        }
        Object value;
        try {
            value = toValue(textField.getText().trim());
        } catch (RuntimeException e) {
            return "ungültiger Wert: " + textField.getText();
        }
        return isSelectMode || myModel == null ? null : myModel.checkValueAt(value, myRow, myColumn);
    }

    /** Runs the column's configured value checker on the typed text (which it may change). */
    private String runChecker() {
        EditDesc d = getEditDesc();
        if (isSelectMode || myModel == null || getEditorComponent() != textField || !(d instanceof AbstractColumnDesc)
                || ((AbstractColumnDesc) d).checker == null) {
            return null;
        }
        String text = textField.getText().trim();
        try {
            Object v = ((AbstractColumnDesc) d).checkValue(text.isEmpty() ? null : text, myModel, myRow, myColumn);
            String t = v == null ? "" : v instanceof String ? (String) v : ((AbstractColumnDesc) d).formatValue(v);
            textField.setText(t);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    protected void updateValue() {
        myValue = isSelectMode ? emptyToNull(textField.getText().trim()) : toValue(textField.getText().trim());
        removeListeners();
    }

    private static String emptyToNull(String s) {
        return s.isEmpty() ? null : s;
    }

    protected void removeListeners() {
    }

    @Override
    public Object getCellEditorValue() {
        return myValue;
    }

    @Override
    public boolean stopCellEditing() {
        String error = checkValue();
        if (error == null) {
            error = runChecker();
        }
        if (error != null) {
            JOptionPane.showMessageDialog(textField, error, "Eingabefehler", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        updateValue();
        if (EditorControl.getCurrent() == this) {
            EditorControl.setCurrent(null);
        }
        fireEditingStopped();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        if (EditorControl.getCurrent() == this) {
            EditorControl.setCurrent(null);
        }
        fireEditingCanceled();
    }
}
