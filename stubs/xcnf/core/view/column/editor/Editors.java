// Stand-in for the xcnf host framework's Editors (not the maker's code): sets an editor's context and parameters.
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;

public final class Editors {
    private Editors() {
    }

    public static <E extends Editor<?>> E initalizeEditor(ViewContext ctx, E editor, String params) {
        if (editor instanceof BasicTextEditor) {
            ((BasicTextEditor) editor).setViewContext(ctx);
            ((BasicTextEditor) editor).parseParams(params);
        }
        return editor;
    }
}
