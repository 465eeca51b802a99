// Stand-in for the xcnf host framework's ColumnDescAdapter (not the maker's code): column whose values are ValueAdapters formatted by their own column desc.
package xcnf.core.view.column;

import xcnf.core.view.column.value.ValueAdapter;

public class ColumnDescAdapter extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    @Override
    public Class<?> getColumnClass() {
        return Object.class;
    }

    @Override
    public String formatValue(Object value) {
        if (value instanceof ValueAdapter) {
            ValueAdapter a = (ValueAdapter) value;
            return a.getColumnDesc() == null ? super.formatValue(a.getValue()) : a.getColumnDesc().formatValue(a.getValue());
        }
        return super.formatValue(value);
    }
}
