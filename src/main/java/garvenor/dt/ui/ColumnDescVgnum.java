/*
 * Integer column that draws its cells with a VgnumRenderer, created on the first getRenderer call
 * and reused afterwards.
 */
package garvenor.dt.ui;

import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.renderer.CellRenderer;

public final class ColumnDescVgnum extends ColumnDescInteger {

    private static final long serialVersionUID = 1L;

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            setCellRenderer(new VgnumRenderer());
        }
        return getCellRenderer();
    }
}
