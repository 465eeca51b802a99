// Stand-in for the xcnf host framework's KeylistEditor (not the maker's code): cell editor of a key column: a combo box of the keylist's texts.
package xcnf.core.keylist;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JComboBox;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.model.ViewModel;

public class KeylistEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;
    private final JComboBox<Object> combo = new JComboBox<>();
    private String keylistName;
    private Object checkedKey;

    /** params: [KEYLIST] (else the keylist of the column). */
    @Override
    public void parseParams(String params) {
        super.parseParams(params);
        StringTokenizer t = new StringTokenizer(myParams);
        keylistName = t.hasMoreTokens() ? t.nextToken() : null;
    }

    private Keylist keylist() {
        EditDesc d = getEditDesc();
        return keylistName == null && d instanceof ColumnDescKeylist ? ((ColumnDescKeylist) d).getKeyList()
                : getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
    }

    @Override
    public Component getEditorComponent() {
        return combo;
    }

    @Override
    public void startCellEditing() {
        Keylist kl = keylist();
        ViewModel m = kl.getBaseModel();
        combo.removeAllItems();
        combo.addItem("");
        for (int r = 0; r < m.getRowCount(); r++) {
            combo.addItem(m.getValueAt(r, kl.getValueIndex()));
        }
        Object text = myValue == null ? "" : kl.getValue(myValue);
        combo.setSelectedItem(text == null ? "" : text);
    }

    /** Runs the column's configured value checker (CHECKER_TYPE) on the chosen key, which it may change. */
    @Override
    protected String checkValue() {
        Object sel = combo.getSelectedItem();
        Object key = sel == null || "".equals(sel) ? null : keylist().getKey(sel);
        EditDesc d = getEditDesc();
        checkedKey = key != null && d instanceof ColumnDescKeylist ? ((ColumnDescKeylist) d).loadValue(key) : key;
        if (!isSelectMode && myModel != null && d instanceof AbstractColumnDesc) {
            try {
                checkedKey = ((AbstractColumnDesc) d).checkValue(checkedKey, myModel, myRow, myColumn);
            } catch (Exception e) {
                return e.getMessage();
            }
        }
        return null;
    }

    /** Takes the chosen key into the row at once (what the row derives from it is there for subclasses). */
    @Override
    protected void updateValue() {
        myValue = checkedKey;
        if (!isSelectMode && myModel != null && myRow >= 0) {
            myModel.setValueAt(myValue, myRow, myColumn);
        }
        removeListeners();
    }
}
