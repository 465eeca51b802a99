// Stand-in for the xcnf host framework's DoubleEditor (not the maker's code): cell editor for numbers with decimal comma.
package xcnf.core.view.column.editor;

public class DoubleEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object toValue(String text) {
        if (text.isEmpty()) {
            return null;
        }
        return Double.valueOf(text.contains(",") ? text.replace(".", "").replace(',', '.') : text);
    }
}
