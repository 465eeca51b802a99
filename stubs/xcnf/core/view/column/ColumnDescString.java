// Stand-in for the xcnf host framework's ColumnDescString (not the maker's code): text column.
package xcnf.core.view.column;

import java.sql.Clob;
import java.sql.SQLException;

public class ColumnDescString extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    public ColumnDescString() {
    }

    public ColumnDescString(String columnName) {
        super(columnName);
    }

    @Override
    public Class<?> getColumnClass() {
        return String.class;
    }

    @Override
    public Object loadValue(Object value) {
        if (value instanceof Clob) {
            try {
                Clob clob = (Clob) value;
                return clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return value == null ? null : value.toString();
    }
}
