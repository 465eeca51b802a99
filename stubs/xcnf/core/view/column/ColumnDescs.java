// Stand-in for the xcnf host framework's ColumnDescs (not the maker's code): builds a view's column descs from the query's JDBC metadata and its XCNF_COLUMN rows.
package xcnf.core.view.column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.context.ViewContext;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;

public final class ColumnDescs {
    private ColumnDescs() {
    }

    public static int findColumnByName(AbstractColumnDesc[] cds, String name) {
        return EditDesc.getIndexByName(cds, name);
    }

    /** One column desc per result column; desc (may be null) names the view whose XCNF_COLUMN rows apply. */
    public static AbstractColumnDesc[] create(ViewContext ctx, ViewDesc desc, ResultSetMetaData md) throws SQLException {
        Map<String, Map<String, Object>> settings = desc == null ? Map.of() : loadSettings(ctx, desc.getViewName());
        Map<String, String[]> aliases = desc == null ? Map.of() : selectAliases(desc.getSelectText());
        AbstractColumnDesc[] cds = new AbstractColumnDesc[md.getColumnCount()];
        for (int i = 0; i < cds.length; i++) {
            String name = md.getColumnLabel(i + 1).toUpperCase();
            Map<String, Object> s = settings.getOrDefault(name, Map.of());
            AbstractColumnDesc cd = create(ctx, name, md.getColumnType(i + 1), md.getPrecision(i + 1), md.getScale(i + 1), s);
            cd.columnIndex = i;
            String[] src = aliases.get(name);
            cd.tableSyn = src == null ? null : src[0];
            cd.dbColumn = src == null ? md.getColumnName(i + 1).toUpperCase() : src[1];
            if (md.getPrecision(i + 1) > 0 && cd.getColumnClass() == String.class && cd.getDataSize().isEmpty()) {
                cd.setDataSize(md.getPrecision(i + 1));
            }
            if ((cd instanceof ColumnDescDecimal || cd instanceof ColumnDescDouble) && md.getPrecision(i + 1) > 0) {
                cd.setDataPrecision(md.getPrecision(i + 1));
            }
            cds[i] = cd;
        }
        return cds;
    }

    private static AbstractColumnDesc create(ViewContext ctx, String name, int type, int precision, int scale, Map<String, Object> s) {
        String colType = (String) s.get("COLUMN_TYPE");
        String keylist = (String) s.get("KEYLIST");
        AbstractColumnDesc cd;
        if (colType != null) {
            cd = ClassLoaderUtils.newInstance(colType.contains(".") ? colType : "xcnf.core.view.column." + colType, ctx, null);
        } else if (keylist != null) {
            cd = new ColumnDescKeylist();
        } else {
            cd = byJdbcType(type, precision, scale);
        }
        cd.columnName = name;
        cd.columnLabel = s.get("LABEL") != null ? (String) s.get("LABEL") : name;
        cd.maskLabel = cd.columnLabel;
        cd.setViewContext(ctx);
        if (cd instanceof ColumnDescKeylist) {
            Class<?> c = byJdbcType(type, precision, scale).getColumnClass();
            ((ColumnDescKeylist) cd).keyClass = c == Long.class || c == Double.class || c == String.class ? c : Integer.class;
            if (keylist != null) {
                ((ColumnDescKeylist) cd).keylistName = keylist;
            }
        }
        cd.initParams = (String) s.get("INIT_PARAMS");
        cd.editorType = (String) s.get("EDITOR_TYPE");
        cd.editorParams = (String) s.get("EDITOR_PARAMS");
        cd.rendererType = (String) s.get("RENDERER_TYPE");
        cd.rendererParams = (String) s.get("RENDERER_PARAMS");
        cd.selectRendererType = (String) s.get("SELECT_RENDERER_TYPE");
        if (s.get("CHECKER_TYPE") != null) {
            cd.checker = ClassLoaderUtils.newInstance((String) s.get("CHECKER_TYPE"), ctx, null);
            callSetParams(cd.checker, (String) s.get("CHECKER_PARAMS"));
        }
        if (s.get("VALUE_GENERATOR_TYPE") != null) {
            ValueGeneratorFactory f = ClassLoaderUtils.newInstance((String) s.get("VALUE_GENERATOR_TYPE"), ctx, null);
            cd.valueGenerator = f.newGenerator(ctx, (String) s.get("VALUE_GENERATOR_PARAMS"));
        }
        if (s.get("UPDATE_GENERATOR_TYPE") != null) {
            ValueGeneratorFactory f = ClassLoaderUtils.newInstance((String) s.get("UPDATE_GENERATOR_TYPE"), ctx, null);
            cd.updateGenerator = f.newGenerator(ctx, (String) s.get("UPDATE_GENERATOR_PARAMS"));
        }
        if (s.get("EDITABLE") != null) {
            cd.editable = ((Number) s.get("EDITABLE")).intValue();
        }
        if (s.get("NOT_NULL") != null) {
            cd.notNull = ((Number) s.get("NOT_NULL")).intValue() != 0;
        }
        if (s.get("VISIBLE") != null) {
            cd.columnPresent = ((Number) s.get("VISIBLE")).intValue() != 0;
        }
        if (s.get("DATA_SIZE") != null) {
            cd.setDataSize(((Number) s.get("DATA_SIZE")).intValue());
        }
        cd.parseParams();
        return cd;
    }

    private static void callSetParams(Object checker, String params) {
        try {
            checker.getClass().getMethod("setParams", String.class).invoke(checker, params);
        } catch (NoSuchMethodException e) {
            // checker without parameters
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AbstractColumnDesc byJdbcType(int type, int precision, int scale) {
        switch (type) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return new ColumnDescInteger();
            case Types.BIGINT:
                return new ColumnDescLong();
            case Types.NUMERIC: case Types.DECIMAL:
                if (scale != 0 || precision == 0) {
                    return new ColumnDescDouble();
                }
                return precision <= 9 ? new ColumnDescInteger() : new ColumnDescLong();
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return new ColumnDescDouble();
            case Types.BOOLEAN: case Types.BIT:
                return new ColumnDescBoolean();
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return new ColumnDescDate();
            default:
                return new ColumnDescString();
        }
    }

    /** Output column name -> {table alias, column} for select items of the form ALIAS.COL [[AS] NAME]. */
    static Map<String, String[]> selectAliases(String select) {
        Map<String, String[]> map = new HashMap<>();
        if (select == null) {
            return map;
        }
        String s = select.replaceAll("\\s+", " ").trim();
        int depth = 0;
        int start = s.toLowerCase().startsWith("select ") ? 7 : 0;
        for (int i = start; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && (c == ',' || s.regionMatches(true, i, " from ", 0, 6))) {
                Matcher m = ITEM.matcher(s.substring(start, i).trim());
                if (m.matches()) {
                    String out = (m.group(3) != null ? m.group(3) : m.group(2)).toUpperCase();
                    map.put(out, new String[] {m.group(1).toUpperCase(), m.group(2).toUpperCase()});
                }
                if (c != ',') {
                    break;
                }
                start = i + 1;
            }
        }
        return map;
    }

    private static final Pattern ITEM = Pattern.compile("(?i)(?:distinct )?(\\w+)\\.(\\w+)(?: (?:as )?(\\w+))?");

    /** The view's XCNF_COLUMN rows: upper-case COLUMN_NAME -> (upper-case setting -> value), null settings left out. */
    public static Map<String, Map<String, Object>> loadSettings(ViewContext ctx, String viewName) throws SQLException {
        Map<String, Map<String, Object>> map = new HashMap<>();
        try (Connection c = ctx.getDataSource().getConnection();
             PreparedStatement ps = c.prepareStatement("select * from XCNF_COLUMN where VIEW_NAME=?")) {
            ps.setString(1, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        if (rs.getObject(i) != null) {
                            row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                        }
                    }
                    map.put(rs.getString("COLUMN_NAME").toUpperCase(), row);
                }
            }
        }
        return map;
    }
}
