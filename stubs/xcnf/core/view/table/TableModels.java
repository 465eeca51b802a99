// Stand-in for the xcnf host framework's TableModels (not the maker's code): cell access by column name on any TableModel.
package xcnf.core.view.table;

import javax.swing.table.TableModel;

public final class TableModels {
    private TableModels() {
    }

    public static int findColumn(TableModel model, String name) {
        for (int c = 0; c < model.getColumnCount(); c++) {
            if (model.getColumnName(c).equalsIgnoreCase(name)) {
                return c;
            }
        }
        return -1;
    }

    private static int column(TableModel model, String name) {
        int c = findColumn(model, name);
        if (c < 0) {
            throw new IllegalArgumentException("Spalte " + name + " nicht gefunden");
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValueAt(TableModel model, int row, String column) {
        return (T) model.getValueAt(row, column(model, column));
    }

    public static <T> T getValueAt(TableModel model, int row, String column, Class<T> type) {
        return type.cast(model.getValueAt(row, column(model, column)));
    }

    /** null where row or column do not exist. */
    @SuppressWarnings("unchecked")
    public static <T> T getValueAtQuietly(TableModel model, int row, int column) {
        return row < 0 || column < 0 || row >= model.getRowCount() || column >= model.getColumnCount() ? null
                : (T) model.getValueAt(row, column);
    }

    public static <T> T getValueAtQuietly(TableModel model, int row, String column) {
        return getValueAtQuietly(model, row, findColumn(model, column));
    }

    public static <T> T getValueAtQuietly(TableModel model, int row, String column, Class<T> type) {
        return type.cast(getValueAtQuietly(model, row, column));
    }

    public static void setValueAtQuietly(TableModel model, Object value, int row, int column) {
        if (column >= 0 && row >= 0 && row < model.getRowCount() && column < model.getColumnCount()) {
            model.setValueAt(value, row, column);
        }
    }

    public static void setValueAt(TableModel model, Object value, int row, String column) {
        model.setValueAt(value, row, column(model, column));
    }

    /** Does nothing where the column does not exist. */
    public static void setValueAtQuietly(TableModel model, Object value, int row, String column) {
        int c = findColumn(model, column);
        if (c >= 0 && row >= 0 && row < model.getRowCount()) {
            model.setValueAt(value, row, c);
        }
    }
}
