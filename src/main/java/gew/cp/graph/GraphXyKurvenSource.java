/*
 * Supplies Y values for a chart curve when the parent source yields none. For rows whose MW_KNZ_NR
 * column holds 1 or 2, it plots the BG column scaled by a factor shared by every instance. Column
 * indices are looked up on the first fallback and cached per instance.
 */
package gew.cp.graph;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.jfreechart.XYKurvenSource;
import xcnf.core.view.model.ViewModel;

public final class GraphXyKurvenSource extends XYKurvenSource {
	private static final Logger LOGGER = LoggerFactory.getLogger(GraphXyKurvenSource.class);
	/**
	 * -1 means the columns are not yet looked up; getY calls initColumns while this stays -1.
	 */
	private int colIdKnzNr = -1;
	private int colIdBg = -1;
	/**
	 * Static, so setFactorBg rescales every instance; at 0.5 a BG of 8.0 becomes 4.0 before
	 * adjustValue.
	 */
	private static double factorBg = 0.5;

	public GraphXyKurvenSource(Kurve kurve) {
		super(kurve);
	}

	private void initColumns(ViewModel viewModel) {
		colIdKnzNr = viewModel.findColumn("MW_KNZ_NR");
		colIdBg = viewModel.findColumn("BG");
	}

	private Number getYFromBg(ViewModel viewModel, int item) {
		Double bgrenze = (Double)viewModel.getValueAt(item, colIdBg);
		if (bgrenze == null)
			return null;

		return adjustValue(bgrenze * factorBg);
	}

	@Override
	public Number getY(int series, int item) {
		Number yValue = super.getY(series, item);
		if (yValue != null)
			return yValue;		
			
		ViewModel viewModel = getViewModel();
		if (colIdKnzNr == -1) {
			initColumns(viewModel);
		}		
		
		// Stays null if the row lookup throws, so getY then returns null.
		Object knzNr = null;
		try {
			knzNr = viewModel.getValueAt(item, colIdKnzNr);
		} catch (IndexOutOfBoundsException exc) {
			// After SimpleViewModel.clear an index out of bounds exception can be thrown here.
			// Catch it and log it at trace level only, thereby hiding it from the main log.
			LOGGER.trace("Failed on item {}, column {} with exception. This happens when SimpleViewModel.clear is called.", item, colIdKnzNr);
			LOGGER.trace("Exception:", exc);			
		}
		if (knzNr == null)
			return null;
		// Codes 1 and 2 take their Y from BG; any other code gives no point.
		switch ((int)knzNr) {
			case 1:
			case 2:
				return getYFromBg(viewModel, item);

			default:
				return null;
		}		
	}

	public static double getFactorBg() {
		return factorBg;
	}

	public static void setFactorBg(double factorBg) {
		GraphXyKurvenSource.factorBg = factorBg;
	}
}
