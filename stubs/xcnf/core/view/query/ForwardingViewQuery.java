// Stand-in for the xcnf host framework's ForwardingViewQuery (not the maker's code): delegates to another query.
package xcnf.core.view.query;

import java.util.List;

public class ForwardingViewQuery implements ViewQuery {

    private final ViewQuery delegate;

    public ForwardingViewQuery(ViewQuery delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getSQL() {
        return delegate.getSQL();
    }

    @Override
    public List<Object> getBindings() {
        return delegate.getBindings();
    }
}
