/*
 * Proposes a TIEFE value for a row: ten more than the largest TIEFE among the other rows of the
 * base model that have the same MST_NR. The class serves as its own factory, ignores params and
 * keeps no state.
 */
package gew;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class TiefeGenerator implements ValueGeneratorFactory, ValueGenerator {

	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
		return this;
	}

	public Object makeValue(final ViewModel model, final int row, final int column, final Object value) {
		ViewModel baseModel = model.getBaseModel();
		int baseRow = model.getBaseRow(row);
		int max = -10; // wie initialisieren? 0 kann ja auch der Maximalwert sein???

		int mstNrIndex = baseModel.findColumn("MST_NR");
		Long mstNr = (Long) baseModel.getValueAt(baseRow, mstNrIndex);

		int tiefeIndex = baseModel.findColumn("TIEFE");
		// Skips the row being filled and any row with a null TIEFE or a different MST_NR.
		for (int i = 0, n = baseModel.getRowCount(); i < n; i++) {
			if (i == baseRow)
				continue;
			Long mst = (Long) baseModel.getValueAt(i, mstNrIndex);
			if (mstNr != null && mstNr.equals(mst)) {
				Integer v = (Integer) baseModel.getValueAt(i, tiefeIndex);
				if (v != null && v > max) {
					max = v;
				}
			}
		}
		// Example: other depths of 10 and 30 give 40. With no match, or with a null MST_NR, the
		// start value of -10 gives 0.
		return Integer.valueOf(max + 10);
	}
}
