// Stand-in for the xcnf host framework's AbstractLegacyChoiceValueChecker (not the maker's code): base value checker that accepts every value.
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public abstract class AbstractLegacyChoiceValueChecker implements LegacyValueChecker {
    @Override
    public void setParams(String params) {
    }

    @Override
    public Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int column) throws Exception {
        return value;
    }
}
