// Stand-in for the xcnf host framework's ColumnDescVirtual (not the maker's code): a column that is not in the database.
package xcnf.core.view.column;

public class ColumnDescVirtual extends ColumnDescString {
    private static final long serialVersionUID = 1L;

    public ColumnDescVirtual(String columnName) {
        super(columnName);
        dbColumn = null;
        importable = false;
    }

    /** type is ignored: the column holds any object and shows its text. */
    public static AbstractColumnDesc makeColumnDescVirtual(int type, String label) {
        return new ColumnDescVirtual(label);
    }

    @Override
    public Class<?> getColumnClass() {
        return Object.class;
    }

    @Override
    public Object loadValue(Object value) {
        return value;
    }
}
