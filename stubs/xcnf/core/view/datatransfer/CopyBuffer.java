// Stand-in for the xcnf host framework's CopyBuffer (not the maker's code): rows copied from a view model, for a paste.
package xcnf.core.view.datatransfer;

import xcnf.core.view.model.ViewModel;

public class CopyBuffer {

    private final ViewModel model;
    private final int[] rows;

    /** Holds the rows' values: what a master's change or a refresh later loads into the model is not pasted. */
    public CopyBuffer(ViewModel model, int[] rows) {
        this.model = model.copy(rows, false, true);
        this.rows = java.util.stream.IntStream.range(0, rows.length).toArray();
    }

    public ViewModel getModel() {
        return model;
    }

    public int[] getRows() {
        return rows;
    }
}
