// Stand-in for the xcnf host framework's ExpandModel (not the maker's code): pivots a model: one row per key, one column per expand value.
package xcnf.core.view.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.CellRenderer;

public class ExpandModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /** Where an expanded cell's value comes from: the base model's row (-1: none yet). */
    public static class CellMap {
        public int baseRow = -1;
    }

    protected ViewModel myModel;
    private final String[] keyColumn;
    private final String[] infoColumn;
    private final String expandColumn;
    private final String dimColumn;
    private final String valueColumn;
    private Object[] expandValue;
    private final CellRenderer valueRenderer;
    private Sortable sorter;

    public ExpandModel(ViewModel model, String[] keyColumn, String[] infoColumn, String expandColumn, String dimColumn,
            String valueColumn, Object[] expandValue, String editorType, CellRenderer valueRenderer) {
        super(model.getViewContext());
        this.myModel = model;
        this.keyColumn = keyColumn;
        this.infoColumn = infoColumn;
        this.expandColumn = expandColumn;
        this.dimColumn = dimColumn;
        this.valueColumn = valueColumn;
        this.expandValue = expandValue;
        this.valueRenderer = valueRenderer;
        data.desc = model.getViewDesc();
        build();
    }

    /**
     * Key and info columns of the base model, then one value column per expand value (labelled with the value as the
     * expand column shows it, the value renderer).
     */
    protected void makeColumns(String[] keyColumn, String[] infoColumn) {
        List<String> fixed = new ArrayList<>(Arrays.asList(keyColumn));
        fixed.addAll(Arrays.asList(infoColumn));
        int n = fixed.size() + expandValue.length;
        AbstractColumnDesc expandDesc = myModel.getColumnDesc(ViewModels.findColumn(myModel, expandColumn));
        data.cds = new AbstractColumnDesc[n];
        data.names = new String[n];
        for (int i = 0; i < n; i++) {
            String base = i < fixed.size() ? fixed.get(i) : valueColumn;
            int c = ViewModels.findColumn(myModel, base);
            data.cds[i] = myModel.getColumnDesc(c);
            data.names[i] = i < fixed.size() ? base : String.valueOf(expandValue[i - fixed.size()]);
            if (i >= fixed.size()) {
                data.cds[i] = data.cds[i].clone();
                data.cds[i].columnLabel = expandDesc.formatValue(expandValue[i - fixed.size()]);
                if (valueRenderer != null) {
                    data.cds[i].setCellRenderer(valueRenderer);
                }
            }
        }
    }

    private void build() {
        if (expandValue == null || expandValue.length == 0) {
            int ec = ViewModels.findColumn(myModel, expandColumn);
            LinkedHashSet<Object> s = new LinkedHashSet<>();
            for (int r = 0; r < myModel.getRowCount(); r++) {
                s.add(myModel.getValueAt(r, ec));
            }
            expandValue = s.toArray();
        }
        makeColumns(keyColumn, infoColumn);
        int fixed = keyColumn.length + infoColumn.length;
        int ec = ViewModels.findColumn(myModel, expandColumn);
        int vc = ViewModels.findColumn(myModel, valueColumn);
        Map<List<Object>, Integer> byKey = new LinkedHashMap<>();
        data.rows.clear();
        for (int r = 0; r < myModel.getRowCount(); r++) {
            List<Object> key = new ArrayList<>();
            for (String k : keyColumn) {
                key.add(ViewModels.getValueAt(myModel, r, k));
            }
            Integer row = byKey.get(key);
            if (row == null) {
                Object[] v = new Object[getColumnCount()];
                for (int i = 0; i < fixed; i++) {
                    v[i] = ViewModels.getValueAt(myModel, r, getColumnName(i));
                }
                row = data.rows.size();
                byKey.put(key, row);
                Row nr = new Row(v, true);
                CellMap[] cm = new CellMap[getColumnCount()];
                for (int i = 0; i < cm.length; i++) {
                    cm[i] = new CellMap();
                }
                nr.tag = cm;
                data.rows.add(nr);
            }
            int x = Arrays.asList(expandValue).indexOf(myModel.getValueAt(r, ec));
            if (x >= 0) {
                data.rows.get(row).v[fixed + x] = myModel.getValueAt(r, vc);
                data.rows.get(row).orig[fixed + x] = myModel.getValueAt(r, vc);
                ((CellMap[]) data.rows.get(row).tag)[fixed + x].baseRow = r;
            }
        }
        changed();
        fireAll();
    }

    /** Where the cell's value comes from; null for a cell without a base row. */
    public CellMap getCellMap(int row, int column) {
        CellMap cm = ((CellMap[]) row(row).tag)[column];
        return cm.baseRow < 0 ? null : cm;
    }

    public ViewModel getBase() {
        return myModel;
    }

    public void setSorter(Sortable sorter) {
        this.sorter = sorter;
    }

    /**
     * A key or info cell takes no edit (it is not carried to the base rows). An empty expanded cell takes a value only
     * where the base view's table (that of its key columns) holds the expand column: else the new base row would not keep
     * the column it was typed in (e.g. a date or a short name).
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return super.isCellEditable(row, column) && column >= keyColumn.length + infoColumn.length
                && (getCellMap(row, column) != null
                || Objects.equals(myModel.getColumnDesc(myModel.getKeyIndizes()[0]).tableSyn,
                        myModel.getColumnDesc(ViewModels.findColumn(myModel, expandColumn)).tableSyn));
    }

    /**
     * An expanded cell writes to its base row (a new base row with key and expand value when there is none, and the unit
     * of the column's other values).
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        super.setValueAt(value, row, column);
        int fixed = keyColumn.length + infoColumn.length;
        if (column < fixed) {
            return;
        }
        CellMap cm = ((CellMap[]) row(row).tag)[column];
        if (cm.baseRow < 0) {
            cm.baseRow = myModel.insertRow();
            for (int k = 0; k < keyColumn.length; k++) {
                ViewModels.setValueAt(myModel, getValueAt(row, k), cm.baseRow, keyColumn[k]);
            }
            ViewModels.setValueAt(myModel, expandValue[column - fixed], cm.baseRow, expandColumn);
            boolean dimIsKey = dimColumn == null || Arrays.asList(keyColumn).contains(dimColumn);
            for (int r = 0; r < getRowCount() && !dimIsKey; r++) {
                CellMap other = ((CellMap[]) row(r).tag)[column]; // the column's unit, as its other values have it
                if (other != cm && other.baseRow >= 0) {
                    ViewModels.setValueAt(myModel, ViewModels.getValueAt(myModel, other.baseRow, dimColumn), cm.baseRow, dimColumn);
                    break;
                }
            }
        }
        ViewModels.setValueAt(myModel, value, cm.baseRow, valueColumn);
    }

    /** Takes no new rows: its values are made by typing in an empty expanded cell. */
    @Override
    public boolean canInsert(boolean ignoreAccessControl) {
        return false;
    }

    /** Deletes no row: a deleted expanded row would not reach the base rows. */
    @Override
    public boolean canDelete(int row) {
        return false;
    }

    @Override
    public void refresh(String where) throws IOException {
        myModel.refresh(where);
        build();
    }

    @Override
    public void save(boolean commit) throws Exception {
        myModel.save(commit);
        confirm();
    }

    @Override
    public boolean isModified() {
        return myModel.isModified();
    }

    @Override
    public boolean sort(int column, boolean ascending, boolean ctrl, boolean passThrough) {
        return ctrl && !passThrough && sorter != null ? sorter.sort(this, column, ascending)
                : super.sort(column, ascending, ctrl, passThrough);
    }
}
