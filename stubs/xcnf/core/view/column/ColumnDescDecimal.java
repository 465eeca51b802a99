// Stand-in for the xcnf host framework's ColumnDescDecimal (not the maker's code): common base of the whole-number columns (Integer, Long, Keylist).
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
        Number n = toNumber(value);
        return n == null ? null : fromNumber(n);
    }

    /** A number, boolean (1/0) or text ("1.234,5" or "1234.5") as a number; null for null or blank. */
    static Number toNumber(Object value) {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.contains(",")) {
            text = text.replace(".", "").replace(',', '.');
        }
        return new java.math.BigDecimal(text);
    }

    @Override
    public String xmlType() {
        return "decimal";
    }
}
