// Stand-in for the xcnf host framework's Keylist (not the maker's code): the rows of an XCNF_KEYLIST SELECT (key column, text column); key <-> text look-ups.
package xcnf.core.keylist;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

public class Keylist {
    protected int myKeyIndex;
    protected int myValueIndex = 1;
    protected int myValidIndex = -1;
    protected String keylistName;
    protected ViewContext viewContext;
    protected AbstractColumnDesc[] columnDescs;
    protected List<Object[]> rows = new ArrayList<>();
    private ViewModel baseModel;
    private boolean reload;

    /** Runs the SELECT; key = first column, text = the second column (of a whole table: KURZNAME if there is one). */
    void load(ViewContext ctx, String name, String select, boolean wholeTable) {
        viewContext = ctx;
        keylistName = name;
        try (Connection c = ctx.getDataSource().getConnection(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(select)) {
            ResultSetMetaData md = rs.getMetaData();
            columnDescs = ColumnDescs.create(ctx, null, md);
            int k = ColumnDescs.findColumnByName(columnDescs, "KURZNAME");
            myValueIndex = wholeTable && k > 0 ? k : Math.min(1, columnDescs.length - 1);
            rows.clear();
            while (rs.next()) {
                Object[] r = new Object[columnDescs.length];
                for (int i = 0; i < r.length; i++) {
                    r[i] = columnDescs[i].loadValue(rs.getObject(i + 1));
                }
                rows.add(r);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Schlüsselliste " + name + ": " + e.getMessage(), e);
        }
    }

    public String getKeylistName() {
        return keylistName;
    }

    public int getKeyIndex() {
        return myKeyIndex;
    }

    public int getValueIndex() {
        return myValueIndex;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    boolean isReload() {
        return reload;
    }

    /** All rows as a view model (columns named as in the SELECT). */
    public ViewModel getBaseModel() {
        if (baseModel == null) {
            SimpleViewModel m = new SimpleViewModel();
            m.setColumnDesc(viewContext, columnDescs);
            for (Object[] r : rows) {
                m.addLoadedRow(r.clone());
            }
            baseModel = m;
        }
        return baseModel;
    }

    public ViewModel getModel() {
        return getBaseModel();
    }

    private static Object norm(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros();
        }
        return v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?") ? norm(new BigDecimal(((String) v).trim())) : v;
    }

    /** The row of a key in the base model, -1 if unknown. */
    public int getRow(Object key) {
        Object k = norm(key);
        for (int i = 0; key != null && i < rows.size(); i++) {
            if (Objects.equals(k, norm(rows.get(i)[myKeyIndex]))) {
                return i;
            }
        }
        return -1;
    }

    /** The text of a key, null if unknown. */
    public Object getValue(Object key) {
        int r = getRow(key);
        return r == -1 ? null : rows.get(r)[myValueIndex];
    }

    /** The key of a text, null if unknown. */
    public Object getKey(Object value) {
        for (Object[] r : rows) {
            if (value != null && value.toString().equals(Objects.toString(r[myValueIndex], null))) {
                return r[myKeyIndex];
            }
        }
        return null;
    }
}
