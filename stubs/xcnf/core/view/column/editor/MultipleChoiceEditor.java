// Stand-in for the xcnf host framework's MultipleChoiceEditor (not the maker's code): picks several keylist entries in a dialog; the value is the sum of their bit keys.
package xcnf.core.view.column.editor;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.structuredPackage.SChoiceDialog;

public class MultipleChoiceEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;
    protected SChoiceDialog myDialog;
    protected ChoiceModel choiceModel;
    protected String sortColumn;
    protected String validColumn;
    protected String leafColumn;
    protected String myInfoColumn;
    protected int myInfoWidth;
    protected boolean myOrdered;
    private String keylistName;

    /** params: KEYLIST [SORT_COLUMN [VALID_COLUMN [INFO_COLUMN]]] [title in brackets]. */
    @Override
    public void parseParams(String params) {
        super.parseParams(params);
        StringTokenizer t = new StringTokenizer(myParams.replaceAll("\\[.*\\]", ""));
        keylistName = t.hasMoreTokens() ? t.nextToken() : null;
        sortColumn = t.hasMoreTokens() ? t.nextToken() : null;
        validColumn = t.hasMoreTokens() ? t.nextToken() : null;
        myInfoColumn = t.hasMoreTokens() ? t.nextToken() : null;
    }

    public String getKeylistName() {
        return keylistName;
    }

    protected Supplier<Integer> getPreferredChoiceColumnWidthSupplier() {
        return () -> 200;
    }

    @Override
    public void startCellEditing() {
        Keylist kl = getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
        ViewModel klm = kl.getBaseModel();
        long bits = myValue instanceof Number ? ((Number) myValue).longValue() : 0;
        List<JCheckBox> boxes = new ArrayList<>();
        JPanel p = new JPanel(new GridLayout(0, 1));
        for (int r = 0; r < klm.getRowCount(); r++) {
            Object key = klm.getValueAt(r, kl.getKeyIndex());
            JCheckBox b = new JCheckBox(String.valueOf(klm.getValueAt(r, kl.getValueIndex())),
                    key instanceof Number && (bits & ((Number) key).longValue()) != 0);
            b.putClientProperty("key", key);
            boxes.add(b);
            p.add(b);
        }
        String title = getEditDesc() == null ? keylistName : getEditDesc().columnLabel;
        EditorControl.push();
        int ok = JOptionPane.showConfirmDialog(textField, new JScrollPane(p), title, JOptionPane.OK_CANCEL_OPTION);
        EditorControl.pop();
        if (ok != JOptionPane.OK_OPTION) {
            cancelCellEditing();
            return;
        }
        long sum = 0;
        for (JCheckBox b : boxes) {
            if (b.isSelected()) {
                sum |= ((Number) b.getClientProperty("key")).longValue();
            }
        }
        myValue = sum == 0 ? null : getEditDesc() instanceof xcnf.core.view.column.AbstractColumnDesc
                ? ((xcnf.core.view.column.AbstractColumnDesc) getEditDesc()).loadValue(sum) : (Object) (int) sum;
        textField.setText(myValue == null ? "" : myValue.toString());
        stopCellEditing();
    }

    @Override
    protected void updateValue() {
        removeListeners();
    }

    @Override
    protected String checkValue() {
        return null;
    }
}
