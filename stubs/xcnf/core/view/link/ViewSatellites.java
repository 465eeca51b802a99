// Stand-in for the xcnf host framework's ViewSatellites (not the maker's code): satellite cell access by column name, typed.
package xcnf.core.view.link;

import xcnf.core.jdbc.SqlExecutor;

public final class ViewSatellites {

    private ViewSatellites() {
    }

    private static int column(ViewSatellite sat, String column) {
        int c = sat.findColumn(column);
        if (c < 0) {
            throw new IllegalArgumentException("Spalte " + column + " fehlt im Master");
        }
        return c;
    }

    public static Object getValueAt(ViewSatellite sat, String column) {
        return sat.getValueAt(column(sat, column));
    }

    public static <T> T getValueAt(ViewSatellite sat, String column, Class<T> type) {
        return SqlExecutor.convert(getValueAt(sat, column), type);
    }

    /** Value in the master row of the detail row. */
    public static <T> T getValueAt(ViewSatellite sat, int detailRow, String column, Class<T> type) {
        return getValueAtForBaseRow(sat, sat.resolveBaseRowIndex(detailRow), column, type);
    }

    public static Object getValueAtQuietly(ViewSatellite sat, int detailRow, String column) {
        return getValueAtQuietly(sat, detailRow, column, Object.class);
    }

    public static <T> T getValueAtQuietly(ViewSatellite sat, int detailRow, String column, Class<T> type) {
        return getValueAtQuietlyForBaseRow(sat, sat.resolveBaseRowIndex(detailRow), column, type);
    }

    public static <T> T getValueAtForBaseRow(ViewSatellite sat, int baseRow, String column, Class<T> type) {
        return SqlExecutor.convert(sat.getValueAt(baseRow, column(sat, column)), type);
    }

    public static <T> T getValueAtQuietlyForBaseRow(ViewSatellite sat, int baseRow, String column, Class<T> type) {
        int c = sat.findColumn(column);
        return c < 0 ? null : SqlExecutor.convert(sat.getValueAt(baseRow, c), type);
    }

    public static void setValueAt(ViewSatellite sat, Object value, String column) {
        sat.setValueAt(value, column(sat, column));
    }
}
