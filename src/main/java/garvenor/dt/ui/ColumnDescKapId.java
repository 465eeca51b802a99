/*
 * Long column that draws its cells with a KapIdRenderer, created on the first getRenderer call and
 * reused afterwards.
 */
package garvenor.dt.ui;

import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.renderer.CellRenderer;

public final class ColumnDescKapId extends ColumnDescLong {

    private static final long serialVersionUID = 1L;

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            setCellRenderer(new KapIdRenderer());
        }
        return getCellRenderer();
    }
}
