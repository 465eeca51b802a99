/*
 * Keylist column description whose cell renderer is a TypRenderer, created on first request with
 * the column's view context and key list and then reused.
 */
package was.phylib;

import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

public final class ColumnDescTyp extends ColumnDescKeylist {
    private static final long serialVersionUID = 1L;

    public CellRenderer getRenderer() {
        // The renderer is built only once; every later call returns the stored instance.
        if (getCellRenderer() == null) {
            final KeylistRenderer uRenderer = new TypRenderer();
            uRenderer.setViewContext(getViewContext());
            uRenderer.init(getKeyList());
            setCellRenderer(uRenderer);
        }
        return getCellRenderer();
    }
}
