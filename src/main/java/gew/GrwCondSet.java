/*
 * Caches the parsed limit-value conditions of a model, one GrwConditions per combination of
 * medium, parameter, calculation and optional type. parse must run before isApplicable or isGh; a
 * row whose key was never parsed answers false to both.
 */
package gew;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class GrwCondSet {
	
	/**
	 * Maps the string from keyOf to the conditions of all rows that share that key.
	 */
	private final Map<String, GrwConditions> myMap;
	
	public GrwCondSet() {
		myMap = new HashMap<>();
	}

	/**Prepares internal map for GRW list, "bedingungen" are parsed and cached
	 * for each combination of medium, parameter, berechnung and typ.
	 */
	public void parse(ViewModel grwModel) {
		int rows = grwModel.getRowCount();
		for (int row = 0; row < rows; ++row) {
			String key = keyOf(grwModel, row);
			// Only the first row with a given key triggers parsing, because GrwConditions.parse
			// itself scans every row of the model for that key.
			if (myMap.get(key) == null) {
				Object medium = ViewModels.getValueAt(grwModel, row, "MEDIUM_NR");
				Object parameter = ViewModels.getValueAt(grwModel, row, "PARAMETER_NR");
				Object berechnung = ViewModels.getValueAt(grwModel, row, "BERECHNUNG_NR");
				Object typ = ViewModels.getValueAtQuietly(grwModel, row, "TYP");
				GrwConditions gcs = new GrwConditions();
				gcs.setKey(medium, parameter, berechnung, typ);
				gcs.parse(grwModel);
				myMap.put(key, gcs);
			}
		}
	}
	
	/**
	 * The row index has to refer to the same model rows as during parse, because GrwConditions
	 * stores its conditions by row index.
	 */
	public boolean isApplicable(ViewModel grwModel, int row, Double gesamtHaerte, Integer gewTyp) {
		GrwConditions grwConditions = myMap.get(keyOf(grwModel, row));
		return grwConditions != null && grwConditions.isApplicable(row, gesamtHaerte, gewTyp);
	}
	
	public boolean isGh(ViewModel grwModel, int row) {
		GrwConditions grwConditions = myMap.get(keyOf(grwModel, row));
		return grwConditions != null && grwConditions.isGh(row);
	}
	
	/**
	 * For medium 3, parameter 17 and calculation 2 the key is "3/17/2", and a non-null TYP of 5
	 * makes it "3/17/2/5"; other null values are appended as the text "null".
	 */
	private static String keyOf(ViewModel viewModel, int row) {
		Object medium = ViewModels.getValueAt(viewModel, row, "MEDIUM_NR");
		Object parameter = ViewModels.getValueAt(viewModel, row, "PARAMETER_NR");
		Object berechnung = ViewModels.getValueAt(viewModel, row, "BERECHNUNG_NR");
		Object typ = ViewModels.getValueAtQuietly(viewModel, row, "TYP");
		StringBuilder key = new StringBuilder().append(medium).append('/').append(parameter).append('/').append(berechnung);
		if (typ != null) {
			key.append('/').append(typ);
		}
		return key.toString();
	}
}
