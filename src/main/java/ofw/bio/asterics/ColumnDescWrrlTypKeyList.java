/*
 * Colours a key-list cell pink when, in an imported row, WRRL_TYP_NR differs from
 * WRRL_TYP_NR_AUSW. Otherwise the cell keeps the base mask colour.
 */
package ofw.bio.asterics;

import java.awt.Color;

import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

/**
 * Warnung bei WRRL-Typvergabe-Abweichung
 */
@Deprecated(forRemoval = true, since = "11.1")
public final class ColumnDescWrrlTypKeyList extends ColumnDescKeylist {
	
	private static final long serialVersionUID = 1L;

	@Override
	public Color getMaskColor(int rowIndex) {
		final ViewModel model = getViewModel();
		
		final Object wrrlTypeProbe = TableModels.getValueAtQuietly(
				model,
				rowIndex,
				model.findColumn("WRRL_TYP_NR")
		);
		final Object wrrlTypeAsterics = TableModels.getValueAtQuietly(
				model,
				rowIndex,
				model.findColumn("WRRL_TYP_NR_AUSW")
		);
		// A row counts as imported when its SW_VERSION cell is not null, whatever that value is.
		final boolean wasImported = TableModels.getValueAtQuietly(
				model,
				rowIndex,
				model.findColumn("SW_VERSION")
		) != null;

		// Two null values compare as equal and so give no pink warning.
		return AstericsHelper.warnWrrlTypeDifference(wrrlTypeProbe, wrrlTypeAsterics, wasImported)
				? Color.PINK
				: super.getMaskColor(rowIndex);
	}
}
