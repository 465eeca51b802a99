/*
 * Defines the six-item start pane for selecting samples in two columns. Mst-Mappe and Messnetz are
 * chosen through LovEditor, Datum-von/-bis through DateEditor, and Periode-von/-bis through
 * IntervalEditor.
 */
package gew;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.editor.DateEditor;
import xcnf.core.view.column.editor.IntervalEditor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.xselectPackage.StructSelectPane;

public final class ProbeSelectPane extends StructSelectPane {

	private static final long serialVersionUID = 1L;

	public ProbeSelectPane() {
		this.paneName = "start";
		this.myDisplayColumns = 2;
		// Must equal the number of slots filled below, since every array is sized from it. Adding
		// an item means raising this count.
		this.myItemCount = 6;
		this.myMaskItem = new IMaskItem[this.myItemCount];
		this.attribute = new String[this.myItemCount];
		this.critName = new String[this.myItemCount];
		this.editorType = new String[this.myItemCount];
		this.editorParams = new String[this.myItemCount];

		// Each attribute names a ProbeSelectorValue field, as the trailing comments note. The LOV
		// parameter strings are passed to the editor as they stand.
		int i = 0;
		this.attribute[i] = "mstMappe";
		this.critName[i] = "Mst-Mappe";
		this.editorType[i] = LovEditor.class.getName();
		this.editorParams[i] = "GEW_MST_MAPPE_LOV $modal NAME mstMappe BDO_NR mstMappeNr";
		i++; // ProbeSelectorValue.mstMappe, ProbeSelectorValue.mstMappeNr
		this.attribute[i] = "messnetz";
		this.critName[i] = "Messnetz";
		this.editorType[i] = LovEditor.class.getName();
		this.editorParams[i] = "GEW_MESSNETZ $modal LANGNAME messnetz MESSNETZ_NR messnetzNr";
		i++; // ProbeSelectorValue.messnetz , ProbeSelectorValue.messnetzNr
		// The date and interval items set no editorParams, so those slots stay null.
		this.attribute[i] = "datumVon";
		this.critName[i] = "Datum-von";
		this.editorType[i] = DateEditor.class.getName();
		i++; // ProbeSelectorValue.datumVon;
		this.attribute[i] = "datumBis";
		this.critName[i] = "Datum-bis";
		this.editorType[i] = DateEditor.class.getName();
		i++; // ProbeSelectorValue.datumBis;
		this.attribute[i] = "intervallVon";
		this.critName[i] = "Periode-von";
		this.editorType[i] = IntervalEditor.class.getName();
		i++; // ProbeSelectorValue.intervallVon;
		this.attribute[i] = "intervallBis";
		this.critName[i] = "Periode-bis";
		this.editorType[i] = IntervalEditor.class.getName();
	}
	
}
