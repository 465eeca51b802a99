/*
 * A double column whose renderer is created on first request as a GueteMwRenderer and then reused.
 */
package gew;

import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.renderer.CellRenderer;

public final class GueteMwColumnDesc extends ColumnDescDouble {
	private static final long serialVersionUID = 1L;

	@Override
	public CellRenderer getRenderer() {
		if (getCellRenderer() == null) {
			setCellRenderer(new GueteMwRenderer(getViewContext()));
		}
		return getCellRenderer();
	}
}
