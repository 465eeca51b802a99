// Stand-in for the xcnf host framework's EditorFactoryLegacy (not the maker's code): makes the editor named in a column's EDITOR_TYPE.
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;

public interface EditorFactoryLegacy<E, S> {
    Editor<E> getEditor(ViewContext ctx, String params);

    Editor<S> getSelectEditor(ViewContext ctx, String params);
}
