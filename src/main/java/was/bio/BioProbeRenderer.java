/*
 * Renderer that gives rows with a KOMBI_NR value a fixed blue-cyan background. isKombi holds the
 * result of the most recent getModelCellRendererComponent call, and getTableCellRendererComponent
 * uses that value as is. So the table path shows the tint only if the model call ran for the same
 * row first.
 */
package was.bio;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModels;

public final class BioProbeRenderer extends XcnfRenderer {
	/**
	 * The darker colour marks selected rows and the lighter one unselected rows.
	 */
	private static final Color KOMBI_SELECTED = new Color(90, 90, 170);
	private static final Color KOMBI_NORMAL = new Color(180, 255, 255);

	private boolean isKombi;

	public BioProbeRenderer() {
	}

	/**
	 * Copy constructor for makeClone. It also carries over the current isKombi value.
	 */
	private BioProbeRenderer(BioProbeRenderer original) {
		super(original);
		isKombi = original.isKombi;
	}

	public CellRenderer makeClone() {
		return new BioProbeRenderer(this);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (isKombi) {
			Color background = component.getBackground();
			// A cell already showing the settings' not-null colour keeps it instead of being
			// tinted.
			if (background.equals(XCNFSettings.getInstance().getNotNullColor())) {
				return component;
			}
			component.setBackground(isSelected ? KOMBI_SELECTED : KOMBI_NORMAL);
		}
		return component;
	}

	@Override
	public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
		Component component = super.getModelCellRendererComponent(model, value, row, column);
		getKombi(model, row);
		return component;
	}

	private void getKombi(IDataModel model, int row) {
		// Any non-null KOMBI_NR counts, including 0.
		isKombi = ViewModels.getValueAtQuietly(model, row, "KOMBI_NR") != null;
	}

}
