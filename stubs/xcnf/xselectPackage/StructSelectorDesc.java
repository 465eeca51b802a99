// Stand-in for the xcnf host framework's StructSelectorDesc (not the maker's code): a selector whose value object's public fields are the criteria, stored as `<pane>.<field>` rows in XCNF_SELECT_CRITERIA.
package xcnf.xselectPackage;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModels;

public abstract class StructSelectorDesc extends SelectorDesc {
    private static final long serialVersionUID = 1L;
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] SUFFIXES = {"Enabled", "Neg", "Mod"};

    /** Formats dates as SQL literals for the where-terms. */
    protected final ColumnDescDate dateCd = new ColumnDescDate();
    /** The view's key columns, qualified with the view's alias: `M.KEY` or `(M.K1,M.K2)`. */
    protected final transient Supplier<String> primaryKeyTupleSupplier = this::primaryKeyTuple;

    @Override
    public ViewContext getViewContext() {
        ViewContext ctx = super.getViewContext();
        return ctx != null ? ctx : ViewContexts.currentContext();
    }

    public boolean isOr() {
        return false;
    }

    /** The criteria prefix: the selector's name (default "start"). */
    public String getPaneName() {
        return columnName != null ? columnName : "start";
    }

    /** Sets the value's public fields from `field=value` lines (Properties format); true if one was set. */
    public boolean loadSelectValue(String value) {
        if (value == null || selectValue == null) {
            return false;
        }
        Properties props = new Properties();
        try {
            props.load(new StringReader(value));
        } catch (IOException exc) {
            throw new IllegalArgumentException(exc);
        }
        boolean loaded = false;
        for (Field field : selectValue.getClass().getFields()) {
            if (isCriterion(field) && props.containsKey(field.getName())) {
                try {
                    field.set(selectValue, parse(props.getProperty(field.getName()), field.getType()));
                    loaded = true;
                } catch (IllegalAccessException | ParseException | RuntimeException exc) {
                    throw new IllegalArgumentException("criteria " + field.getName() + ": " + exc.getMessage(), exc);
                }
            }
        }
        return loaded;
    }

    /** The value's public fields (with their Enabled/Neg/Mod flags) as `field=value` lines; null fields left out. */
    public String storeSelectValue() {
        Properties props = new Properties();
        for (Field field : selectValue == null ? new Field[0] : selectValue.getClass().getFields()) {
            Object v = isCriterion(field) ? get(field) : null;
            if (v != null) {
                props.setProperty(field.getName(), format(v));
            }
        }
        StringWriter out = new StringWriter();
        try {
            props.store(out, null);
        } catch (IOException exc) {
            throw new IllegalStateException(exc);
        }
        return out.toString();
    }

    /** Loads the criteria stored for view and context (the selection's BDO_NR) into the value. */
    public boolean loadCriteria(String viewName, Object contextNr) throws SQLException {
        String prefix = getPaneName() + ".";
        List<Object[]> rows = SqlExecutor.selectModelAsList(getViewContext(),
                "select CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CRITERIA_NEGATED, CRITERIA_MODIFIER from XCNF_SELECT_CRITERIA"
                        + " where VIEW_NAME=? and CRITERIA_NAME like ? and " + contextTerm(contextNr),
                5, contextArgs(viewName, prefix + "%", contextNr));
        Properties props = new Properties();
        for (Object[] row : rows) {
            String name = ((String) row[0]).substring(prefix.length());
            if (row[1] != null) {
                props.setProperty(name, row[1].toString());
            }
            putFlag(props, name + "Enabled", row[2]);
            putFlag(props, name + "Neg", row[3]);
            if (row[4] != null) {
                props.setProperty(name + "Mod", row[4].toString());
            }
        }
        StringWriter out = new StringWriter();
        try {
            props.store(out, null);
        } catch (IOException exc) {
            throw new IllegalStateException(exc);
        }
        return !rows.isEmpty() && loadSelectValue(out.toString());
    }

    /** Replaces the stored criteria of view and context by the value's fields. */
    public void saveCriteria(String viewName, Object contextNr) throws SQLException {
        ViewContext ctx = getViewContext();
        String prefix = getPaneName() + ".";
        SqlExecutor.executeCmd(ctx, "delete from XCNF_SELECT_CRITERIA where VIEW_NAME=? and CRITERIA_NAME like ? and "
                + contextTerm(contextNr), contextArgs(viewName, prefix + "%", contextNr));
        for (Field field : valueFields()) {
            Object v = get(field);
            SqlExecutor.executeCmd(ctx, "insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CONTEXT_NR, CRITERIA_VALUE,"
                    + " IS_ENABLED, CRITERIA_NEGATED, CRITERIA_MODIFIER) values (?,?,?,?,?,?,?)",
                    viewName, prefix + field.getName(), contextNr, v == null ? null : format(v),
                    flag(field.getName() + "Enabled"), flag(field.getName() + "Neg"), sibling(field.getName() + "Mod"));
        }
    }

    private String primaryKeyTuple() {
        String[] keys = getViewModel().getViewDesc().getKeyColumns();
        List<String> cols = Stream.of(keys).map(k -> ViewModels.qualifiedColumnNameOf(getViewModel(), k))
                .collect(Collectors.toList());
        return cols.size() == 1 ? cols.get(0) : "(" + String.join(",", cols) + ")";
    }

    private List<Field> valueFields() {
        List<Field> fields = new ArrayList<>();
        if (selectValue != null) {
            for (Field f : selectValue.getClass().getFields()) {
                if (isCriterion(f) && Stream.of(SUFFIXES).noneMatch(s -> f.getName().endsWith(s) && hasField(f.getName(), s))) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private boolean hasField(String name, String suffix) {
        return siblingField(name.substring(0, name.length() - suffix.length())) != null;
    }

    private Field siblingField(String name) {
        try {
            return selectValue.getClass().getField(name);
        } catch (NoSuchFieldException exc) {
            return null;
        }
    }

    private Object sibling(String name) {
        Field f = siblingField(name);
        return f == null ? null : get(f);
    }

    private Integer flag(String name) {
        Object v = sibling(name);
        return Boolean.TRUE.equals(v) ? 1 : null; // a flag that is off is stored as null (no criterion), read as off
    }

    private Object get(Field field) {
        try {
            return field.get(selectValue);
        } catch (IllegalAccessException exc) {
            throw new IllegalStateException(exc);
        }
    }

    private static void putFlag(Properties props, String name, Object v) {
        if (v != null) {
            props.setProperty(name, String.valueOf(((Number) v).intValue() != 0));
        }
    }

    private static boolean isCriterion(Field f) {
        Class<?> t = f.getType();
        return !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                && (t.isPrimitive() || t == String.class || t == Object.class || Number.class.isAssignableFrom(t)
                        || t == Boolean.class || Date.class.isAssignableFrom(t));
    }

    private static String contextTerm(Object contextNr) {
        return contextNr == null ? "CONTEXT_NR is null" : "CONTEXT_NR=?";
    }

    private static Object[] contextArgs(String viewName, String pattern, Object contextNr) {
        return contextNr == null ? new Object[] {viewName, pattern} : new Object[] {viewName, pattern, contextNr};
    }

    static String format(Object v) {
        return v instanceof Date ? new SimpleDateFormat(DATE_PATTERN).format((Date) v) : v.toString();
    }

    static Object parse(String s, Class<?> type) throws ParseException {
        if (s == null || s.isEmpty()) {
            return type.isPrimitive() ? (type == boolean.class ? Boolean.FALSE : (Object) parse("0", type)) : null;
        }
        if (type == String.class || type == Object.class) {
            return s;
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(s.trim());
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(s.trim());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(s.trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(s.trim());
        }
        if (Date.class.isAssignableFrom(type)) {
            return ColumnDescDate.parseDateValue(s, false); // the date columns' forms; an impossible date is refused
        }
        return s;
    }
}
