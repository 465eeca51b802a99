// Stand-in for the xcnf host framework's AbstractLegacyEditChecker (not the maker's code): decides whether a cell is editable (0 = no).
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public abstract class AbstractLegacyEditChecker {
    public void setParams(String params) {
    }

    public int getEditable(ViewContext ctx, IDataModel model, int row, int column) {
        return 1;
    }
}
