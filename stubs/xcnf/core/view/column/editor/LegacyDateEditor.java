// Stand-in for the xcnf host framework's LegacyDateEditor (not the maker's code): cell editor for dates (dd.MM.yyyy [HH:mm]).
package xcnf.core.view.column.editor;

import xcnf.core.view.column.ColumnDescDate;

public class LegacyDateEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;
    private static final ColumnDescDate DATE = new ColumnDescDate();

    @Override
    protected String getTextToEdit() {
        return DATE.formatValue(myValue);
    }

    @Override
    protected Object toValue(String text) {
        return DATE.loadValue(text);
    }
}
