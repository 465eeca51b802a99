// Stand-in for the xcnf host framework's AbstractRowImporter (not the maker's code): turns XDE rows into column maps and inserts them into the view's table
// (a row whose primary key is there already is updated).
package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import de.fraunhofer.iosb.xcnf.viewexport.ColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.xde.Xde;
import xcnf.core.xml.XMLElementHandler;

public abstract class AbstractRowImporter implements XMLElementHandler<JAXBElement<DataType>> {
    private final ViewContext viewContext;
    private String viewName;
    private List<ColumnType> columns = List.of();
    private Set<String> columnNames = Set.of();
    private String tableName;
    private Set<String> tableColumns;
    private Set<String> keyColumns;

    protected AbstractRowImporter(ViewContext ctx) {
        viewContext = ctx;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException {
        viewName = viewname;
        columns = viewMetadata.getValue().getColumnMetadata().getColumn();
        Set<String> names = new LinkedHashSet<>();
        columns.forEach(c -> names.add(c.getName()));
        columnNames = Collections.unmodifiableSet(names);
        tableName = null;
        tableColumns = null;
    }

    /** Default: inserts the row (unless its data map is empty) into the table of the target view. */
    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        Map<String, Object> dataMap = buildDataMap(element);
        if (!dataMap.isEmpty()) {
            try {
                insert(dataMap);
            } catch (SQLException exc) {
                throw new XMLElementHandler.XMLHandlingException(exc);
            }
        }
    }

    public void finish() throws IOException {
    }

    /** Column name to typed value (NUMBER: Integer/Long/BigDecimal, DATE: Timestamp) of the row. */
    protected Map<String, Object> buildDataMap(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        List<String> values = element.getValue().getValue();
        if (values.size() != columns.size()) {
            throw new XMLElementHandler.XMLHandlingException(
                    viewName + ": " + values.size() + " Werte für " + columns.size() + " Spalten");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < columns.size(); i++) {
            String text = values.get(i);
            if (text != null) {
                try {
                    map.put(columns.get(i).getName(), Xde.fromText(text, columns.get(i).getType()));
                } catch (RuntimeException exc) {
                    throw new XMLElementHandler.XMLHandlingException(columns.get(i).getName() + ": " + text);
                }
            }
        }
        return map;
    }

    /** The text of column in the row, null if NULL or not present. */
    protected String rawValueOf(JAXBElement<DataType> element, String column) {
        int i = new ArrayList<>(columnNames).indexOf(column);
        return i < 0 ? null : element.getValue().getValue().get(i);
    }

    protected Set<String> getColumnNames() {
        return columnNames;
    }

    public String getViewName() {
        return viewName;
    }

    /** The view whose table the rows go to. */
    protected String getTargetViewName() {
        return viewName;
    }

    /** INSERT of the map's columns that the target table has; UPDATE of the row if its primary key is there. */
    protected void insert(Map<String, Object> dataMap) throws SQLException {
        if (tableName == null) {
            tableName = SqlExecutor.selectOptionalValue(viewContext, "select TABLE_NAME from XCNF_VIEW where VIEW_NAME=?",
                    String.class, getTargetViewName()).orElse(getTargetViewName());
            tableColumns = columnsOf(tableName);
        }
        List<String> cols = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        List<String> sets = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        List<Object> setArgs = new ArrayList<>();
        List<Object> keyArgs = new ArrayList<>();
        dataMap.forEach((k, v) -> {
            if (tableColumns.contains(k.toUpperCase(Locale.ROOT))) {
                cols.add(k);
                args.add(v);
                boolean key = keyColumns.contains(k.toUpperCase(Locale.ROOT));
                (key ? keys : sets).add(k + "=?");
                (key ? keyArgs : setArgs).add(v);
            }
        });
        if (cols.isEmpty()) {
            throw new SQLException("Tabelle " + tableName + " hat keine der Spalten " + dataMap.keySet());
        }
        if (!keyColumns.isEmpty() && keys.size() == keyColumns.size() && !keyArgs.contains(null)) {
            String where = " where " + String.join(" and ", keys);
            setArgs.addAll(keyArgs);
            if (sets.isEmpty() ? !SqlExecutor.selectList(viewContext, "select 1 from " + tableName + where, Object.class,
                    keyArgs.toArray()).isEmpty()
                    : SqlExecutor.executeCmd(viewContext, "update " + tableName + " set " + String.join(",", sets) + where,
                            setArgs.toArray()) > 0) {
                return;
            }
        }
        SqlExecutor.executeCmd(viewContext, "insert into " + tableName + " (" + String.join(",", cols) + ") values ("
                + String.join(",", Collections.nCopies(cols.size(), "?")) + ")", args.toArray());
    }

    private Set<String> columnsOf(String table) throws SQLException {
        Set<String> result = new LinkedHashSet<>();
        try (Connection c = viewContext.getDataSource().getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            String t = table.toUpperCase(Locale.ROOT);
            String schema = null;
            if (t.contains(".")) {
                schema = t.substring(0, t.indexOf('.'));
                t = t.substring(t.indexOf('.') + 1);
            }
            try (ResultSet rs = md.getColumns(null, schema, t, null)) {
                while (rs.next()) {
                    result.add(rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT));
                }
            }
            keyColumns = new LinkedHashSet<>();
            try (ResultSet rs = md.getPrimaryKeys(null, schema, t)) {
                while (rs.next()) {
                    keyColumns.add(rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT));
                }
            }
        }
        if (result.isEmpty()) {
            throw new SQLException("Tabelle " + table + " nicht gefunden");
        }
        return result;
    }
}
