// Stand-in for the xcnf host framework's ViewQueryBuilder (not the maker's code): collects SQL text and bind values.
package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ViewQueryBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> bindings = new ArrayList<>();

    private ViewQueryBuilder() {
    }

    public static ViewQueryBuilder of() {
        return new ViewQueryBuilder();
    }

    public static ViewQueryBuilder of(String sql, Object... bindings) {
        ViewQueryBuilder b = new ViewQueryBuilder();
        b.sql.append(sql);
        b.bindings.addAll(Arrays.asList(bindings));
        return b;
    }

    public static ViewQueryBuilder of(QueryPart part) {
        return new ViewQueryBuilder().append(part);
    }

    public ViewQueryBuilder append(String s) {
        sql.append(s);
        return this;
    }

    public ViewQueryBuilder append(char c) {
        sql.append(c);
        return this;
    }

    public ViewQueryBuilder append(int i) {
        sql.append(i);
        return this;
    }

    public ViewQueryBuilder append(QueryPart part) {
        sql.append(part.getSQL());
        bindings.addAll(part.getBindings());
        return this;
    }

    public ViewQueryBuilder append(QueryPart[] parts) {
        for (QueryPart p : parts) {
            append(p);
        }
        return this;
    }

    public int length() {
        return sql.length();
    }

    public void setLength(int n) {
        sql.setLength(n);
    }

    public ViewQuery toViewQuery() {
        return new SimpleViewQuery(sql.toString(), bindings.toArray());
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
