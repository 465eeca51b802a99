// Stand-in for the xcnf host framework's LegacyValueChecker (not the maker's code): checks (and may change) a value before it is stored in a cell.
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public interface LegacyValueChecker {
    void setParams(String params);

    /** Returns the value to store; throws with the message to show when the value is refused. */
    Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int column) throws Exception;
}
