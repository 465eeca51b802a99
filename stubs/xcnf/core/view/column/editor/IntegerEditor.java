// Stand-in for the xcnf host framework's IntegerEditor (not the maker's code): cell editor for whole numbers.
package xcnf.core.view.column.editor;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;

public class IntegerEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object toValue(String text) {
        if (text.isEmpty()) {
            return null;
        }
        EditDesc d = getEditDesc();
        return d instanceof AbstractColumnDesc ? ((AbstractColumnDesc) d).loadValue(Long.valueOf(text)) : Integer.valueOf(text);
    }
}
