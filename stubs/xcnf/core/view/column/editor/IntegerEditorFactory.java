// Stand-in for the xcnf host framework's IntegerEditorFactory (not the maker's code): integer editor for a column desc.
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;

public class IntegerEditorFactory {
    public IntegerEditor getEditor(ViewContext ctx, AbstractColumnDesc desc) {
        IntegerEditor e = Editors.initalizeEditor(ctx, new IntegerEditor(), desc.editorParams);
        e.setEditDesc(desc);
        return e;
    }
}
