// Stand-in for the xcnf host framework's DoubleFormatAdapter (not the maker's code): a value shown with a given column desc's format.
package xcnf.core.view.column;

import xcnf.core.view.column.value.ValueAdapter;

public class DoubleFormatAdapter implements ValueAdapter {
    private final AbstractColumnDesc columnDesc;
    private Object value;

    public DoubleFormatAdapter(AbstractColumnDesc columnDesc) {
        this.columnDesc = columnDesc;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public AbstractColumnDesc getColumnDesc() {
        return columnDesc;
    }

    @Override
    public String toString() {
        return columnDesc.formatValue(value);
    }
}
