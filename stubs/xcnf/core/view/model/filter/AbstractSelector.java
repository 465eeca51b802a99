// Stand-in for the xcnf host framework's AbstractSelector (not the maker's code): a row selector on one column of a model.
package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

public abstract class AbstractSelector {

    protected ViewModel model;
    protected int columnIndex;
    private boolean checked;

    protected AbstractSelector() {
    }

    protected AbstractSelector(ViewModel model, int columnIndex) {
        this.model = model;
        this.columnIndex = columnIndex;
    }

    public boolean isChecked() {
        return checked;
    }

    protected abstract AbstractSelector makeEmptyClone();
}
