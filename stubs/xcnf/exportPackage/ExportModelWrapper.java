// Stand-in for the xcnf host framework's ExportModelWrapper (not the maker's code): a model to export, with its number of fixed (frozen) columns.
package xcnf.exportPackage;

import xcnf.core.view.model.ViewModel;

public class ExportModelWrapper {
    final ViewModel model;
    final int fixedColumns;

    public ExportModelWrapper(ViewModel model) {
        this(model, 0);
    }

    public ExportModelWrapper(ViewModel model, int fixedColumns) {
        this.model = model;
        this.fixedColumns = fixedColumns;
    }
}
