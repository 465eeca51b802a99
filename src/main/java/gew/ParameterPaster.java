/*
 * Pastes rows into a destination view, then fills each new row's DIMENSION_NR with the default
 * dimension for its parameter and the medium in the destination's satellite.
 */
package gew;

import javax.swing.table.TableModel;

import xcnf.core.Global;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.paster.LinkPaster;

public final class ParameterPaster extends LinkPaster {

	public ParameterPaster() {
	}

	public int[] paste(ViewModel dstModel, int[] dstSelected, TableModel srcModel, int[] srcSelected, int[] srcIndex,
	                   int[] dstIndex, boolean accessControl, boolean mustPaste, boolean ctrl) {
		int oldRowCount = dstModel.getRowCount();
		int[] result = dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
		int newRowCount = dstModel.getRowCount();
		if (oldRowCount == newRowCount) return result;
		// The added rows are taken to be appended at the end: 5 rows before and 7 after give
		// selected {5, 6}.
		int[] selected = new int[newRowCount - oldRowCount];
		for (int i = 0; i < selected.length; i++) selected[i] = i + oldRowCount;
		ViewSatellite mediumSrc = dstModel.getSatellite();
		int mediumIndex = mediumSrc.findColumn("MEDIUM_NR");
		if (mediumIndex != -1) {
			Integer mediumNr = (Integer) mediumSrc.getValueAt(mediumIndex);
			String viewName = "GEW_DEFAULT_DIMENSION";
			try {
				// One GEW_DEFAULT_DIMENSION model is refreshed per new row, filtered on that row's
				// parameter and the satellite's medium; rows with no match keep their pasted
				// dimension.
				ViewModel ddModel = ViewModelGenerators.generateViewModel(getViewContext(), viewName, true);
				int dstPar = dstModel.findColumn("PARAMETER_NR");
				int dstDim = dstModel.findColumn("DIMENSION_NR");
				int srcDim = ddModel.findColumn("DIMENSION_NR");
				for (int i : selected) {
					Object parNr = dstModel.getValueAt(i, dstPar);
					ddModel.refresh("DD.PARAMETER_NR=" + parNr.toString() + " and DD.MEDIUM_NR=" + mediumNr.toString());
					if (ddModel.getRowCount() > 0) {
						Object dimNr = ddModel.getValueAt(0, srcDim);
						dstModel.setValueAt(dimNr, i, dstDim);
					}
				}
			}
			catch (Exception exc) {
				// Any failure, including a null medium or parameter number, is logged and stops
				// filling the remaining rows; the pasted rows and the paste result stay as they
				// are.
				Global.err(getViewContext(), "can't open " + viewName, exc);
			}
		}
		return result;
	}
}
