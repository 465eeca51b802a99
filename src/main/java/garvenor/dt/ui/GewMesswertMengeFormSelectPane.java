/*
 * Declares the eleven criteria of the form selection pane as parallel arrays, in which the same
 * index in attribute, critName, editorType and editorParams describes one criterion.
 */
package garvenor.dt.ui;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.TextEditor;
import xcnf.xselectPackage.StructSelectPane;

public final class GewMesswertMengeFormSelectPane extends StructSelectPane {
	
	private static final long serialVersionUID = 1L;

	public GewMesswertMengeFormSelectPane() {
		paneName = "form";
		// These names match the fields of GewMesswertMengeFormSelectorValue that the selector
		// description reads, such as year, datePattern and parameterKeyList.
		attribute = new String[] { "year", "wantHydrologicalYear", "datePattern", "messtypKeyList", "mst", "zaehlnummer", "mstMappe", "messnetz", "parameterKeyList", "mediumKeyList", "herkunftKeyList" };
		critName = new String[] { "Jahr", "Hydrologisch", "Tage", "Probenahmeart", "Messstelle", "Zählnummer", "Mst-Mappe", "Messnetz", "Parameter", "Medium", "Herkunft" };
		// Year, hydrological flag and day pattern get no explicit editor class.
		editorType = new String[] { null, null, null, KeylistEditor.class.getName(), LovEditor.class.getName(), TextEditor.class.getName(), LovEditor.class.getName(), LovEditor.class.getName(), KeylistEditor.class.getName(), KeylistEditor.class.getName(), KeylistEditor.class.getName() };
		editorParams = new String[] {
				null,
				null,
				null,
				"GLB_PROBENAHMEART",
				"GEW_MST $modal TOP_NAME mst MST_NR mstNr",
				null,
				"GEW_MST_MAPPE_LOV $modal NAME mstMappe BDO_NR mstMappeNr",
				"GEW_MESSNETZ $modal LANGNAME messnetz MESSNETZ_NR messnetzNr",
				"GEW_SL_PARAMETER : [ true = MENGE ]",
				"GLB_MEDIUM",
				"GEW_SL_MW_HERKUNFT"
		};
		myDisplayColumns = 2;
		// The item count is taken from attribute, so all four arrays must keep the same length
		// when a criterion is added.
		myItemCount = attribute.length;
		myMaskItem = new IMaskItem[myItemCount];
	}
}
