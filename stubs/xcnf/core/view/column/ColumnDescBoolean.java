// Stand-in for the xcnf host framework's ColumnDescBoolean (not the maker's code): Boolean column (stored as 1/0), shown as check box.
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;

public class ColumnDescBoolean extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    public ColumnDescBoolean() {
    }

    public ColumnDescBoolean(String columnName) {
        super(columnName);
    }

    @Override
    public Class<?> getColumnClass() {
        return Boolean.class;
    }

    @Override
    public Object loadValue(Object value) {
        if (value == null || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String t = value.toString().trim().toLowerCase();
        return t.isEmpty() ? null : t.equals("1") || t.equals("true") || t.equals("ja") || t.equals("j") || t.equals("x");
    }

    @Override
    public String formatValue(Object value) {
        return value == null ? "" : (Boolean) loadValue(value) ? "ja" : "nein";
    }

    @Override
    public String storeValue(Object value) {
        Object b = loadValue(value);
        return b == null ? "null" : (Boolean) b ? "1" : "0";
    }

    @Override
    public IMaskField createDataField() {
        return new EditBox(this);
    }

    @Override
    public String xmlType() {
        return "boolean";
    }
}
