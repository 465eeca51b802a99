// Stand-in for the xcnf host framework's SimpleViewModel (not the maker's code): the default view model (all work in ViewModel).
package xcnf.core.view.model;

import xcnf.core.context.ViewContext;

public class SimpleViewModel extends ViewModel {

    private static final long serialVersionUID = 1L;

    public SimpleViewModel() {
    }

    public SimpleViewModel(ViewContext ctx) {
        data.ctx = ctx;
    }
}
