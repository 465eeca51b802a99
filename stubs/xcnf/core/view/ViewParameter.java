// Stand-in for the xcnf host framework's ViewParameter (not the maker's code): what ViewCreator needs to build a view.
package xcnf.core.view;

import xcnf.core.view.column.ColumnDescModifier;

public class ViewParameter {
    private final String viewName;
    private final ViewDescModifier viewDescModifier;
    private final ColumnDescModifier columnDescModifier;
    private final String whereClause;
    private final boolean delayLoadData;

    public ViewParameter(String viewName) {
        this(viewName, null, null, null, false);
    }

    public ViewParameter(String viewName, ViewDescModifier viewDescModifier) {
        this(viewName, viewDescModifier, null, null, false);
    }

    public ViewParameter(String viewName, ViewDescModifier viewDescModifier, ColumnDescModifier columnDescModifier,
            String whereClause, boolean delayLoadData) {
        this.viewName = viewName;
        this.viewDescModifier = viewDescModifier;
        this.columnDescModifier = columnDescModifier;
        this.whereClause = whereClause;
        this.delayLoadData = delayLoadData;
    }

    public String getViewName() { return viewName; }
    public ViewDescModifier getViewDescModifier() { return viewDescModifier; }
    public ColumnDescModifier getColumnDescModifier() { return columnDescModifier; }
    public String getWhereClause() { return whereClause; }
    public boolean delayLoadData() { return delayLoadData; }
    public char getEscape() { return 0; }
    public String getReplace() { return null; }
}
