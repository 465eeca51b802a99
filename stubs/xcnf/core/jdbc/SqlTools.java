// Stand-in for the xcnf host framework's SqlTools (not the maker's code): builds SQL text (and-joins, in-lists, date literals).
package xcnf.core.jdbc;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.function.Predicate;

public final class SqlTools {

    private static final int MAX_IN = 1000;

    private SqlTools() {
    }

    /** Appends " and " when the buffer already holds a term. */
    public static StringBuilder appendSqlAndIfNotEmpty(StringBuilder sb) {
        if (sb.toString().trim().length() > 0) {
            sb.append(" and ");
        }
        return sb;
    }

    /** Appends " and " unless the buffer is empty or already ends with "and" or "(". */
    public static StringBuilder appendSqlAnd(StringBuilder sb) {
        String s = sb.toString().trim().toLowerCase();
        if (!s.isEmpty() && !s.endsWith(" and") && !s.endsWith("(") && !s.equals("and")) {
            sb.append(" and ");
        }
        return sb;
    }

    /** Appends " intersect " when the predicate says the buffer holds a query already. */
    public static StringBuilder appendSqlIntersectConditionally(StringBuilder sb, Predicate<StringBuilder> modified) {
        if (modified.test(sb)) {
            sb.append(" intersect ");
        }
        return sb;
    }

    /** Oracle date literal. */
    public static String toSQLDate(Date d) {
        if (d == null) {
            return "NULL";
        }
        return "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "','YYYY-MM-DD HH24:MI:SS')";
    }

    /** expr in (v1,...) split into chunks of 1000 (or-joined); "1=0" when empty. */
    public static StringBuilder appendInCondition(StringBuilder sb, String expr, Iterable<?> values) {
        Iterator<?> it = values.iterator();
        if (!it.hasNext()) {
            return sb.append("1=0");
        }
        sb.append('(');
        int n = 0;
        while (it.hasNext()) {
            if (n % MAX_IN == 0) {
                sb.append(n == 0 ? "" : ") or ").append(expr).append(" in (");
            } else {
                sb.append(',');
            }
            sb.append(literal(it.next()));
            n++;
        }
        return sb.append("))");
    }

    public static StringBuilder toAppendableInCondition(String expr, Collection<?> values) {
        return appendInCondition(new StringBuilder(), expr, values);
    }

    public static String toInCondition(String expr, Collection<?> values) {
        return toAppendableInCondition(expr, values).append(' ').toString();
    }

    /** SQL literal of a value. */
    public static String literal(Object v) {
        if (v == null) {
            return "NULL";
        } else if (v instanceof Number) {
            return v.toString();
        } else if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        } else if (v instanceof Date) {
            return toSQLDate((Date) v);
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }
}
