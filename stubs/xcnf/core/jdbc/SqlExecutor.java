// Stand-in for the xcnf host framework's SqlExecutor (not the maker's code): runs one SQL statement with its bind args.
package xcnf.core.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;

public final class SqlExecutor {
    private static final int H2_UNKNOWN_DATA_TYPE = 50004;

    private SqlExecutor() {
    }

    public static int executeCmd(ViewContext ctx, String sql, Object... args) throws SQLException {
        return executeCmd(ctx.getDataSource(), sql, args);
    }

    public static int executeCmd(DataSource ds, String sql, Object... args) throws SQLException {
        try (Connection c = ds.getConnection(); PreparedStatement ps = prepare(c, sql, args)) {
            return ps.executeUpdate();
        }
    }

    public static int executeCmd(ViewContext ctx, xcnf.core.view.query.ViewQuery q) throws SQLException {
        return executeCmd(ctx.getDataSource(), q.getSQL(), q.getBindings().toArray());
    }

    /** Runs the statement in its own transaction (or in the open one). */
    public static int executeCmdInTransaction(ViewContext ctx, String sql, Object... args) throws SQLException {
        XCNFDataSource ds = ctx.getDataSource();
        boolean own = ds.getConnection().getAutoCommit();
        if (own) {
            ds.beginTransaction();
        }
        try {
            int n = executeCmd(ds, sql, args);
            if (own) {
                ds.commit();
            }
            return n;
        } catch (SQLException e) {
            if (own) {
                ds.rollback();
            }
            throw e;
        }
    }

    public static <T> T selectSingleValue(ViewContext ctx, String sql, Class<T> type, Object... args) throws SQLException {
        return selectSingleValue(ctx.getDataSource(), sql, type, args);
    }

    /** The first row's value; no row is an error (a row may be missing: selectOptionalValue). */
    public static <T> T selectSingleValue(DataSource ds, String sql, Class<T> type, Object... args) throws SQLException {
        List<T> l = selectList(ds, sql, type, args);
        if (l.isEmpty()) {
            throw new SQLException("Keine Zeile: " + sql);
        }
        return l.get(0);
    }

    public static <T> Optional<T> selectOptionalValue(ViewContext ctx, String sql, Class<T> type, Object... args)
            throws SQLException {
        return selectOptionalValue(ctx.getDataSource(), sql, type, args);
    }

    public static <T> Optional<T> selectOptionalValue(DataSource ds, String sql, Class<T> type, Object... args)
            throws SQLException {
        List<T> l = selectList(ds, sql, type, args);
        return l.isEmpty() ? Optional.empty() : Optional.ofNullable(l.get(0));
    }

    public static <T> Optional<T> selectOptionalValueUnchecked(DataSource ds, String sql, Class<T> type, Object... args) {
        try {
            return selectOptionalValue(ds, sql, type, args);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> selectList(ViewContext ctx, String sql, Class<T> type, Object... args) throws SQLException {
        return selectList(ctx.getDataSource(), sql, type, args);
    }

    public static <T> List<T> selectList(DataSource ds, String sql, Class<T> type, Object... args) throws SQLException {
        List<T> l = new ArrayList<>();
        for (Object[] row : selectModelAsList(ds, sql, 1, args)) {
            l.add(convert(row[0], type));
        }
        return l;
    }

    /** First row's first n values (null when no row). */
    public static Object[] selectMultipleValues(ViewContext ctx, String sql, int n, Object... args) throws SQLException {
        List<Object[]> l = selectModelAsList(ctx, sql, n, args);
        return l.isEmpty() ? null : l.get(0);
    }

    public static List<Object[]> selectModelAsList(ViewContext ctx, String sql, int n, Object... args) throws SQLException {
        return selectModelAsList(ctx.getDataSource(), sql, n, args);
    }

    public static List<Object[]> selectModelAsList(DataSource ds, String sql, int n, Object... args) throws SQLException {
        List<Object[]> l = new ArrayList<>();
        try (Connection c = ds.getConnection(); PreparedStatement ps = prepare(c, sql, args);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                l.add(row);
            }
        }
        return l;
    }

    public static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps;
        try {
            ps = c.prepareStatement(sql);
        } catch (SQLException e) {
            if (e.getErrorCode() != H2_UNKNOWN_DATA_TYPE || args == null) {
                throw e;
            }
            ps = c.prepareStatement(typedParameters(sql, args));
        }
        for (int i = 0; args != null && i < args.length; i++) {
            Object a = args[i];
            if (a instanceof java.util.Date && !(a instanceof java.sql.Timestamp) && !(a instanceof java.sql.Date)) {
                a = new java.sql.Timestamp(((java.util.Date) a).getTime());
            }
            ps.setObject(i + 1, a);
        }
        return ps;
    }

    /**
     * H2 cannot type a bind parameter that is the argument of a function (e.g. bitand(?,x)): each ? of the statement
     * (outside quotes) is handed over as CAST(? AS type) of its value.
     */
    private static String typedParameters(String sql, Object[] args) {
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        int n = 0;
        for (char ch : sql.toCharArray()) {
            quoted ^= ch == '\'';
            if (ch == '?' && !quoted && n < args.length) {
                Object a = args[n++];
                b.append("CAST(? AS ").append(a instanceof Integer || a instanceof Short ? "INT" : a instanceof Long ? "BIGINT"
                        : a instanceof Number ? "DOUBLE PRECISION" : a instanceof Boolean ? "BOOLEAN"
                        : a instanceof java.util.Date ? "TIMESTAMP" : "VARCHAR").append(')');
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    /** Converts a JDBC value to the requested class (numbers, dates, booleans, strings). */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object v, Class<T> type) {
        if (type == java.util.Date.class && v instanceof java.util.Date && v.getClass() != java.util.Date.class) {
            return (T) new java.util.Date(((java.util.Date) v).getTime());
        }
        if (v == null || type == null || type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof java.sql.Clob) {
            try {
                java.sql.Clob clob = (java.sql.Clob) v;
                v = clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        if (type == String.class) {
            return (T) v.toString();
        }
        if (v instanceof Boolean && Number.class.isAssignableFrom(type)) {
            v = (Boolean) v ? 1 : 0;
        }
        if (v instanceof String && Number.class.isAssignableFrom(type)) {
            v = new BigDecimal(((String) v).trim());
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Integer.class) {
                return (T) Integer.valueOf(n.intValue());
            } else if (type == Long.class) {
                return (T) Long.valueOf(n.longValue());
            } else if (type == Double.class || type == Number.class) {
                return (T) Double.valueOf(n.doubleValue());
            } else if (type == Float.class) {
                return (T) Float.valueOf(n.floatValue());
            } else if (type == Short.class) {
                return (T) Short.valueOf(n.shortValue());
            } else if (type == BigDecimal.class) {
                return (T) new BigDecimal(n.toString());
            } else if (type == Boolean.class) {
                return (T) Boolean.valueOf(n.intValue() != 0);
            }
        }
        if (v instanceof String && type == Boolean.class) {
            String s = (String) v;
            return (T) Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s) || "J".equalsIgnoreCase(s));
        }
        if (java.util.Date.class.isAssignableFrom(type)) {
            long t;
            if (v instanceof java.util.Date) {
                t = ((java.util.Date) v).getTime();
            } else if (v instanceof java.time.LocalDateTime) {
                t = java.sql.Timestamp.valueOf((java.time.LocalDateTime) v).getTime();
            } else if (v instanceof java.time.LocalDate) {
                t = java.sql.Date.valueOf((java.time.LocalDate) v).getTime();
            } else if (v instanceof java.time.OffsetDateTime) {
                t = ((java.time.OffsetDateTime) v).toInstant().toEpochMilli();
            } else {
                return type.cast(v);
            }
            if (type == java.sql.Timestamp.class) {
                return (T) new java.sql.Timestamp(t);
            } else if (type == java.sql.Date.class) {
                return (T) new java.sql.Date(t);
            }
            return (T) new java.util.Date(t);
        }
        return type.cast(v);
    }
}
