// Stand-in for the xcnf host framework's CompositeCondition (not the maker's code): and/or-join of conditions.
package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.List;

public final class CompositeCondition implements Condition {

    private final String sql;
    private final List<Object> bindings = new ArrayList<>();

    private CompositeCondition(Operator op, Condition... parts) {
        StringBuilder sb = new StringBuilder();
        for (Condition c : parts) {
            if (c == null || c instanceof VoidCondition || c.getSQL().isBlank()) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : " " + op + " ").append('(').append(c.getSQL()).append(')');
            bindings.addAll(c.getBindings());
        }
        sql = sb.toString();
    }

    /** The void condition when no part has a term. */
    public static Condition of(Operator op, Condition... parts) {
        CompositeCondition c = new CompositeCondition(op, parts);
        return c.sql.isEmpty() ? VoidCondition.get() : c;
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
