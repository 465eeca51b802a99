// Stand-in for the xcnf host framework's SimpleCondition (not the maker's code): a where-term text with bind values.
package xcnf.core.view.query;

import java.util.Arrays;
import java.util.List;

public class SimpleCondition implements Condition {

    private final String sql;
    private final List<Object> bindings;

    public SimpleCondition(String sql, Object... bindings) {
        this.sql = sql.replaceFirst("(?i)\\s+and\\s*$", "");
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
}
