// Stand-in for the xcnf host framework's ModelUpgrader (not the maker's code): merges query results or another model's rows into a model by key.
package xcnf.core.view.model;

import java.sql.SQLException;
import java.util.List;

import xcnf.core.jdbc.SqlExecutor;

public class ModelUpgrader {

    /** Rows of the query (first columns the key columns in order, the others by name) update the model row with
     *  the same key or become new rows. */
    public void upgrade(ViewModel model, String[] keyColumns, String sql) throws SQLException {
        List<String> names;
        List<Object[]> rows;
        try (java.sql.PreparedStatement ps = model.getViewContext().getDataSource().getConnection().prepareStatement(sql);
                java.sql.ResultSet rs = ps.executeQuery()) {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            names = new java.util.ArrayList<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                names.add(md.getColumnLabel(i));
            }
            rows = new java.util.ArrayList<>();
            while (rs.next()) {
                Object[] v = new Object[names.size()];
                for (int i = 0; i < v.length; i++) {
                    v[i] = rs.getObject(i + 1);
                }
                rows.add(v);
            }
        }
        int[] dst = names.stream().mapToInt(model::findColumn).toArray();
        int[] keys = new int[keyColumns.length];
        for (int k = 0; k < keyColumns.length; k++) {
            keys[k] = ViewModels.findColumn(model, keyColumns[k]);
            dst[k] = keys[k];
        }
        for (Object[] v : rows) {
            LinearSearch s = new LinearSearch(model);
            for (int k = 0; k < keys.length; k++) {
                s.addValue(v[k], keys[k]);
            }
            int r = keys.length == 0 ? -1 : s.findRow();
            if (r < 0) {
                r = model.insertRow();
            }
            for (int i = 0; i < v.length; i++) {
                if (dst[i] >= 0 && !java.util.Objects.equals(SqlExecutor.convert(v[i], model.getColumnClass(dst[i])),
                        model.getValueAt(r, dst[i]))) {
                    model.setValueAt(v[i], r, dst[i]);
                }
            }
        }
    }

    /** Rows of src (columns srcIndex) update the dst row with equal key columns among dstIndex, or become new rows. */
    public void upgrade(ViewModel dst, ViewModel src, int[] srcIndex, int[] dstIndex) {
        int[] keys = dst.getKeyIndizes();
        for (int sr = 0; sr < src.getRowCount(); sr++) {
            LinearSearch s = new LinearSearch(dst);
            boolean anyKey = false;
            for (int i = 0; i < dstIndex.length; i++) {
                for (int k : keys) {
                    if (k == dstIndex[i]) {
                        s.addValue(src.getValueAt(sr, srcIndex[i]), k);
                        anyKey = true;
                    }
                }
            }
            int r = anyKey ? s.findRow() : -1;
            if (r < 0) {
                r = dst.insertRow();
            }
            for (int i = 0; i < dstIndex.length; i++) {
                Object v = src.getValueAt(sr, srcIndex[i]);
                if (!java.util.Objects.equals(v, dst.getValueAt(r, dstIndex[i]))) {
                    dst.setValueAt(v, r, dstIndex[i]);
                }
            }
        }
    }
}
