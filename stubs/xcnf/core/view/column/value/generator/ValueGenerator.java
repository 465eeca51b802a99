// Stand-in for the xcnf host framework's ValueGenerator (not the maker's code): computes a column value for a row.
package xcnf.core.view.column.value.generator;

import xcnf.core.view.model.ViewModel;

public interface ValueGenerator {
    Object makeValue(ViewModel model, int row, int column, Object value) throws java.sql.SQLException;
}
