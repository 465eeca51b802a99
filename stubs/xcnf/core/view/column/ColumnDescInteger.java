// Stand-in for the xcnf host framework's ColumnDescInteger (not the maker's code): Integer column.
package xcnf.core.view.column;

public class ColumnDescInteger extends ColumnDescDecimal {
    private static final long serialVersionUID = 1L;

    public ColumnDescInteger() {
    }

    public ColumnDescInteger(String columnName) {
        super(columnName);
    }

    @Override
    public Class<?> getColumnClass() {
        return Integer.class;
    }

    @Override
    protected Object fromNumber(Number n) {
        return n.intValue();
    }

    @Override
    public String xmlType() {
        return "integer";
    }
}
