// Stand-in for the xcnf host framework's Dbi (not the maker's code): a view model's DB access settings (query override, store hook).
package xcnf.core.jdbc;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.ViewQuery;

public class Dbi {

    public enum OperationType {
        INSERT, UPDATE, DELETE
    }

    /** Called after each row a store writes. */
    @FunctionalInterface
    public interface Modifier {
        void modify(OperationType type, ViewModel model, int row, boolean[] modified) throws Exception;
    }

    private ViewQuery query;
    private Modifier modifier;

    /** Replaces the view's SELECT (the view's own query text resets it). */
    public void setQuery(ViewQuery query, boolean permanent) {
        this.query = query;
    }

    public ViewQuery getQuery() {
        return query;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public Modifier getModifier() {
        return modifier;
    }
}
