// Stand-in for the xcnf host framework's VoidCondition (not the maker's code): the empty condition (no term).
package xcnf.core.view.query;

import java.util.List;

public final class VoidCondition implements Condition {

    private static final VoidCondition INSTANCE = new VoidCondition();

    private VoidCondition() {
    }

    public static VoidCondition get() {
        return INSTANCE;
    }

    @Override
    public String getSQL() {
        return "";
    }

    @Override
    public List<Object> getBindings() {
        return List.of();
    }
}
