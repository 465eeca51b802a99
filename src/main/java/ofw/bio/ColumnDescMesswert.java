package ofw.bio;

import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.renderer.CellRenderer;

/**
 * ColumnDesc für das Messwert-Feld. Als Renderer wird der MesswertRenderer benutzt.
 */
public final class ColumnDescMesswert extends ColumnDescDouble {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The renderer is set in the constructor so that getRenderer returns the MesswertRenderer
	 * instead of the default double renderer.
	 */
	public ColumnDescMesswert() {
		super();
		setCellRenderer(new MesswertRenderer());
	}
	
	@Override
	public CellRenderer getRenderer() {
		return getCellRenderer();
	}

}
