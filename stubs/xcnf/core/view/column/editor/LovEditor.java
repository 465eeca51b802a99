// Stand-in for the xcnf host framework's LovEditor (not the maker's code): list-of-values editor: pick a row of another view, copy its columns into the edited row.
package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.LovField;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public class LovEditor<T extends LovField> extends BasicTextEditor {
    private static final long serialVersionUID = 1L;
    private String lovView;
    private final List<String[]> pairs = new ArrayList<>();

    /** params: VIEW [$flags] SRC_COL DST_COL ...; the first pair gives the value of the edited column. */
    @Override
    public void parseParams(String params) {
        super.parseParams(params);
        StringTokenizer t = new StringTokenizer(myParams);
        lovView = t.hasMoreTokens() ? t.nextToken() : null;
        List<String> rest = new ArrayList<>();
        while (t.hasMoreTokens()) {
            String s = t.nextToken();
            if (!s.startsWith("$")) {
                rest.add(s);
            }
        }
        pairs.clear();
        for (int i = 0; i + 1 < rest.size(); i += 2) {
            pairs.add(new String[] {rest.get(i), rest.get(i + 1)});
        }
    }

    @SuppressWarnings("unchecked")
    public T newDataField(int pdfModifier) {
        return (T) new LovField(pdfModifier);
    }

    private ViewModel loadLov() {
        return ViewModelGenerators.generateViewModel(getViewContext(), lovView);
    }

    /** Takes the LOV row at once when exactly one LOV row fits the row's values in the other paired columns. */
    public void setSingleValue(IDataModel model, int row, int column) {
        ViewModel lov = loadLov();
        int single = -1;
        for (int r = 0; r < lov.getRowCount(); r++) {
            if (fits(lov, r, model, row, column)) {
                if (single != -1) {
                    return;
                }
                single = r;
            }
        }
        if (single != -1) {
            copy(lov, single, model, row, -1);
        }
    }

    private boolean fits(ViewModel lov, int lovRow, IDataModel model, int row, int column) {
        for (String[] p : pairs) {
            int src = lov.findColumn(p[0]);
            int dst = model.findColumn(p[1]);
            Object v = dst == -1 || dst == column ? null : model.getValueAt(row, dst);
            if (src != -1 && v != null && !String.valueOf(v).equals(String.valueOf(lov.getValueAt(lovRow, src)))) {
                return false;
            }
        }
        return true;
    }

    /** Copies the LOV row's paired values that differ from the row's (none into the column skip). */
    private void copy(ViewModel lov, int lovRow, IDataModel model, int row, int skip) {
        for (String[] p : pairs) {
            int src = lov.findColumn(p[0]);
            int dst = model.findColumn(p[1]);
            if (src != -1 && dst != -1 && dst != skip
                    && !String.valueOf(lov.getValueAt(lovRow, src)).equals(String.valueOf(model.getValueAt(row, dst)))) {
                model.setValueAt(lov.getValueAt(lovRow, src), row, dst);
            }
        }
    }

    @Override
    public void startCellEditing() {
        ViewModel lov = loadLov();
        JTable table = new JTable(lov);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        EditorControl.push();
        int ok = JOptionPane.showConfirmDialog(textField, new JScrollPane(table), lovView, JOptionPane.OK_CANCEL_OPTION);
        EditorControl.pop();
        int r = table.getSelectedRow();
        if (ok != JOptionPane.OK_OPTION || r == -1) {
            cancelCellEditing();
            return;
        }
        r = table.convertRowIndexToModel(r);
        if (myModel != null && !isSelectMode) {
            copy(lov, r, myModel, myRow, myColumn);
        }
        int own = pairs.isEmpty() ? -1 : lov.findColumn(pairs.get(0)[0]);
        for (String[] p : pairs) {
            if (myModel != null && myModel.findColumn(p[1]) == myColumn) {
                own = lov.findColumn(p[0]);
            }
        }
        myValue = own == -1 ? null : lov.getValueAt(r, own);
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
