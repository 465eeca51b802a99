// Stand-in for the xcnf host framework's ViewModels (not the maker's code): cell access by column name, typed, plus small model helpers.
package xcnf.core.view.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.AbstractColumnDesc;

public final class ViewModels {

    private ViewModels() {
    }

    /** One "column = value" term of buildAndComparison. */
    public static final class Comparison {
        final String column;
        final Object value;

        private Comparison(String column, Object value) {
            this.column = column;
            this.value = value;
        }

        public static Comparison equal(String column, Object value) {
            return new Comparison(column, value);
        }
    }

    /** Column index; IllegalArgumentException when the model has no such column. */
    public static int findColumn(ViewModel m, String column) {
        int c = m.findColumn(column);
        if (c < 0) {
            throw new IllegalArgumentException("Spalte " + column + " fehlt in "
                    + (m.getViewDesc() == null ? m.getClass().getSimpleName() : m.getViewDesc().getViewName()));
        }
        return c;
    }

    public static int[] findColumns(ViewModel m, String[] columns) {
        return Arrays.stream(columns).mapToInt(c -> findColumn(m, c)).toArray();
    }

    public static AbstractColumnDesc findColumnDesc(ViewModel m, String column) {
        return m.getColumnDesc(findColumn(m, column));
    }

    public static Object getValueAt(ViewModel m, int row, String column) {
        return m.getValueAt(row, findColumn(m, column));
    }

    public static <T> T getValueAt(ViewModel m, int row, String column, Class<T> type) {
        return getValueAt(m, row, findColumn(m, column), type);
    }

    public static <T> T getValueAt(ViewModel m, int row, int column, Class<T> type) {
        return SqlExecutor.convert(m.getValueAt(row, column), type);
    }

    /** Null when the column is missing. */
    public static Object getValueAtQuietly(xcnf.basicPackage.IDataModel m, int row, String column) {
        int c = m.findColumn(column);
        return c < 0 ? null : m.getValueAt(row, c);
    }

    public static <T> T getValueAtQuietly(ViewModel m, int row, String column, Class<T> type) {
        return SqlExecutor.convert(getValueAtQuietly(m, row, column), type);
    }

    /** Empty when the value is null or the row is not there. */
    public static Optional<Object> getOptionalValueAt(ViewModel m, int row, String column) {
        return row < 0 || row >= m.getRowCount() ? Optional.empty() : Optional.ofNullable(getValueAt(m, row, column));
    }

    public static <T> Optional<T> getOptionalValueAt(ViewModel m, int row, String column, Class<T> type) {
        return getOptionalValueAt(m, row, column).map(v -> SqlExecutor.convert(v, type));
    }

    public static void setValueAt(ViewModel m, Object value, int row, String column) {
        m.setValueAt(value, row, findColumn(m, column));
    }

    /** Does nothing when the column is missing. */
    public static void setValueAtQuietly(ViewModel m, Object value, int row, String column) {
        int c = m.findColumn(column);
        if (c >= 0) {
            m.setValueAt(value, row, c);
        }
    }

    public static void silentSetValue(ViewModel m, Object value, int row, String column) {
        m.silentSetValue(value, row, findColumn(m, column));
    }

    public static void silentSetValueQuietly(ViewModel m, Object value, int row, String column) {
        int c = m.findColumn(column);
        if (c >= 0) {
            m.silentSetValue(value, row, c);
        }
    }

    public static boolean isModified(ViewModel m, int row, String column) {
        return m.isModified(row, findColumn(m, column));
    }

    public static boolean isColumnIndexAnyOf(ViewModel m, int column, String... names) {
        for (String n : names) {
            if (column >= 0 && column == m.findColumn(n)) {
                return true;
            }
        }
        return false;
    }

    public static void sort(ViewModel m, String column, boolean ascending) {
        m.sort(findColumn(m, column), ascending);
    }

    /** Sorts by the position of the value in order. */
    public static void sort(ViewModel m, String column, boolean ascending, Object[] order) {
        m.sort(findColumn(m, column), ascending, order);
    }

    /** First row whose column equals the value (numbers compared by value), -1 if none. */
    public static int findRowByValue(ViewModel m, String column, Object value) {
        int c = findColumn(m, column);
        for (int r = 0; r < m.getRowCount(); r++) {
            if (ViewModel.compareValues(m.getValueAt(r, c), value) == 0) {
                return r;
            }
        }
        return -1;
    }

    /** The column's expression in the view's SELECT (e.g. "M.PROB_NR"). */
    public static String qualifiedColumnNameOf(ViewModel m, String column) {
        return m.qualifiedName(column);
    }

    static String qualifiedColumnNameOf(String select, String column) {
        if (select == null) {
            return column;
        }
        Matcher mt = Pattern.compile("(?i)^\\s*select\\s+(distinct\\s+)?").matcher(select);
        if (!mt.find()) {
            return column;
        }
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = mt.end();
        for (int i = start; i < select.length(); i++) {
            char ch = select.charAt(i);
            depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
            boolean from = Character.isWhitespace(ch) && select.regionMatches(true, i + 1, "from", 0, 4)
                    && (i + 5 >= select.length() || Character.isWhitespace(select.charAt(i + 5)));
            if (depth == 0 && (ch == ',' || from)) {
                items.add(select.substring(start, i).trim());
                start = i + 1;
                if (ch != ',') {
                    break;
                }
            }
        }
        for (String item : items) {
            if (item.matches("(?i)(\\w+\\.)?" + Pattern.quote(column))) {
                return item;
            }
            Matcher al = Pattern.compile("(?is)(.*?)\\s+(as\\s+)?\"?" + Pattern.quote(column) + "\"?").matcher(item);
            if (al.matches()) {
                String expr = al.group(1).trim();
                return expr.matches("[\\w.]+") ? expr : "(" + expr + ")";
            }
        }
        return column;
    }

    /** "A.X=v and B.Y=w" over the view's qualified columns. */
    public static String buildAndComparison(ViewModel m, Comparison... comparisons) {
        StringBuilder sb = new StringBuilder();
        for (Comparison c : comparisons) {
            SqlTools.appendSqlAndIfNotEmpty(sb).append(qualifiedColumnNameOf(m, c.column));
            sb.append(c.value == null ? " is null" : "=" + SqlTools.literal(c.value));
        }
        return sb.toString();
    }

    /** Copies the columns by index; a null source value takes the default (when given). */
    public static void copySafely(ViewModel src, int srcRow, int[] srcColumns, ViewModel dst, int dstRow,
            int[] dstColumns, Object[] defaults) {
        for (int i = 0; i < srcColumns.length; i++) {
            Object v = srcColumns[i] < 0 ? null : src.getValueAt(srcRow, srcColumns[i]);
            if (v == null && defaults != null && i < defaults.length) {
                v = defaults[i];
            }
            if (dstColumns[i] >= 0) {
                dst.setValueAt(v, dstRow, dstColumns[i]);
            }
        }
    }

    /** Copies all columns of the same name except the excluded ones. */
    public static void copyRowByName(ViewModel src, int srcRow, ViewModel dst, int dstRow, String... excluded) {
        List<String> ex = Arrays.asList(excluded);
        for (int c = 0; c < src.getColumnCount(); c++) {
            String n = src.getColumnName(c);
            int d = dst.findColumn(n);
            if (d >= 0 && ex.stream().noneMatch(n::equalsIgnoreCase)) {
                dst.setValueAt(src.getValueAt(srcRow, c), dstRow, d);
            }
        }
    }

    /** Keeps in dst (a clone of src) only the selected rows (all when none are selected). */
    public static <T extends ViewModel> T fillModelWithSelection(ViewModel src, T dst, int[] selected) {
        if (selected.length == 0) {
            return dst;
        }
        List<ViewModel.Row> keep = new ArrayList<>();
        for (int r : selected) {
            keep.add(dst.row(r));
        }
        dst.data.rows.retainAll(keep);
        dst.changed();
        return dst;
    }
}
