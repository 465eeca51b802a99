// Stand-in for the xcnf host framework's RenderedTextEditor (not the maker's code): plain text cell editor.
package xcnf.core.view.column.editor;

public class RenderedTextEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;
}
