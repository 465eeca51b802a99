// Stand-in for the xcnf host framework's FilterModels (not the maker's code): adds a selector by column name.
package xcnf.core.view.model;

import xcnf.core.view.model.filter.SimpleFilterModel;

public final class FilterModels {

    private FilterModels() {
    }

    public static int addSelector(SimpleFilterModel m, String column, int type, Object value) {
        return m.addSelector(ViewModels.findColumn(m, column), type, value);
    }
}
