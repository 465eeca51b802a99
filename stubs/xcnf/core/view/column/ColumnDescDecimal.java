// Stand-in for the xcnf host framework's ColumnDescDecimal (not the maker's code): common base of the numeric columns.
package xcnf.core.view.column;

public abstract class ColumnDescDecimal extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    protected ColumnDescDecimal() {
    }

    protected ColumnDescDecimal(String columnName) {
        super(columnName);
    }

    /** Converts a number to this column's class. */
    protected abstract Object fromNumber(Number n);

    @Override
    public Object loadValue(Object value) {
        if (value == null || value instanceof Number) {
            return value == null ? null : fromNumber((Number) value);
        }
        if (value instanceof Boolean) {
            return fromNumber((Boolean) value ? 1 : 0);
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.contains(",")) {
            text = text.replace(".", "").replace(',', '.');
        }
        return fromNumber(new java.math.BigDecimal(text));
    }

    @Override
    public String xmlType() {
        return "decimal";
    }
}
