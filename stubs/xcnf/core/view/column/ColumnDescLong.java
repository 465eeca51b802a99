// Stand-in for the xcnf host framework's ColumnDescLong (not the maker's code): Long column.
package xcnf.core.view.column;

public class ColumnDescLong extends ColumnDescDecimal {
    private static final long serialVersionUID = 1L;

    public ColumnDescLong() {
    }

    public ColumnDescLong(String columnName) {
        super(columnName);
    }

    @Override
    public Class<?> getColumnClass() {
        return Long.class;
    }

    @Override
    protected Object fromNumber(Number n) {
        return n.longValue();
    }

    @Override
    public String xmlType() {
        return "long";
    }
}
