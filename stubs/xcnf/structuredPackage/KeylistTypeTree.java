// Stand-in for the xcnf host framework's KeylistTypeTree (not the maker's code): reads a type tree table (key, base view, leaf flag, parent ...).
package xcnf.structuredPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public class KeylistTypeTree {
    private String[] params;
    private final List<TypeDesc> types = new ArrayList<>();

    /** "TABLE KEY_COL BASE_VIEW_COL IS_LEAF_COL PARENT_COL VALID_COL TABLE_SYN_COL SKIP_FROM_COL". */
    public void parseParams(String p) {
        params = p.trim().split("\\s+");
    }

    public void build(ViewContext ctx) {
        types.clear();
        String sql = "select " + params[1] + ", " + params[2] + ", " + params[3] + ", " + params[4] + ", " + params[6]
                + ", " + params[7] + " from " + params[0] + " where coalesce(" + params[5] + ",1)<>0 order by 1";
        try {
            for (Object[] r : SqlExecutor.selectModelAsList(ctx, sql, 6)) {
                TypeDesc t = new TypeDesc();
                t.typeNr = r[0];
                t.baseView = (String) r[1];
                t.leaf = r[2] instanceof Number && ((Number) r[2]).intValue() != 0;
                t.parentNr = r[3];
                t.tableSyn = (String) r[4];
                t.skipFrom = (String) r[5];
                types.add(t);
            }
        } catch (SQLException exc) {
            throw new IllegalStateException("type tree " + params[0] + " not readable", exc);
        }
    }

    public TypeDesc[] getLeafDescs() {
        return types.stream().filter(t -> t.leaf).toArray(TypeDesc[]::new);
    }
}
