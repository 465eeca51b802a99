// Stand-in for the xcnf host framework's SimpleViewQuery (not the maker's code): fixed SQL text with bind values.
package xcnf.core.view.query;

import java.util.Arrays;
import java.util.List;

public class SimpleViewQuery implements ViewQuery {

    private final String sql;
    private final List<Object> bindings;

    public SimpleViewQuery(String sql, Object... bindings) {
        this.sql = sql;
        this.bindings = Arrays.asList(bindings == null ? new Object[0] : bindings);
    }

    @Override
    public String getSQL() {
        return sql;
    }

    @Override
    public List<Object> getBindings() {
        return bindings;
    }

    @Override
    public String toString() {
        return sql;
    }
}
