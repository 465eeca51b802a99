// Stand-in for the xcnf host framework's CopyBuffer (not the maker's code): rows copied from a view model, for a paste.
package xcnf.core.view.datatransfer;

import xcnf.core.view.model.ViewModel;

public class CopyBuffer {

    private final ViewModel model;
    private final int[] rows;

    public CopyBuffer(ViewModel model, int[] rows) {
        this.model = model;
        this.rows = rows;
    }

    public ViewModel getModel() {
        return model;
    }

    public int[] getRows() {
        return rows;
    }
}
