/*
 * Colours a key-list cell pink when, in an imported row, NUTZUNG_HMWB_NR differs from
 * NUTZUNG_HMWB_NR_AUSW. Otherwise the cell keeps the base mask colour.
 */
package ofw.bio.asterics;

import java.awt.Color;

import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

/**
 * Warnung bei Abweichung in HMWB Nutzungsklassen-Vergabe
 */
@Deprecated(forRemoval = true, since = "11.1")
public final class ColumnDescHmwbNutzungKeyList extends ColumnDescKeylist {
	
	private static final long serialVersionUID = 1L;

	@Override
	public Color getMaskColor(int rowIndex) {
		final ViewModel model = getViewModel();
		
		final Object nutzungProbe = TableModels.getValueAtQuietly(
				model,
				rowIndex,
				model.findColumn("NUTZUNG_HMWB_NR")
		);
		final Object nutzungAsterics = TableModels.getValueAtQuietly(
				model,
				rowIndex,
				model.findColumn("NUTZUNG_HMWB_NR_AUSW")
		);
		// A row counts as imported when its SW_VERSION cell is not null.
		final boolean wasImported = TableModels.getValueAtQuietly(
				model,
				rowIndex,
				model.findColumn("SW_VERSION")
		) != null;

		// Objects.equals is symmetric, so the order in which the two values are passed does not
		// change the result.
		return AstericsHelper.warnHmwbNutzungsDifference(nutzungAsterics, nutzungProbe, wasImported)
				? Color.PINK
				: super.getMaskColor(rowIndex);
	}
}
