// Stand-in for the xcnf host framework's IntervalEditor (not the maker's code): select editor for a range text (e.g. "a - b"), kept as text.
package xcnf.core.view.column.editor;

public class IntervalEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected Object toValue(String text) {
        return text.isEmpty() ? null : text;
    }
}
