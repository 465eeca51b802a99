// Stand-in for the xcnf host framework's DoubleEditorFactory (not the maker's code): makes DoubleEditors (named in config).
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;

public class DoubleEditorFactory implements EditorFactoryLegacy<EditField, EditField> {
    @Override
    public DoubleEditor getEditor(ViewContext ctx, String params) {
        return Editors.initalizeEditor(ctx, new DoubleEditor(), params);
    }

    @Override
    public DoubleEditor getSelectEditor(ViewContext ctx, String params) {
        DoubleEditor e = getEditor(ctx, params);
        e.isSelectMode = true;
        return e;
    }
}
