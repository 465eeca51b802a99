/*
 * Builds a search pane called "start" with nine criteria laid out in two display columns. The
 * arrays attribute, critName, editorType and editorParams run in parallel, so index i in each
 * describes one criterion.
 */
package ofw;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.editor.DateEditor;
import xcnf.core.view.column.editor.IntervalEditor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.TextEditor;
import xcnf.xselectPackage.StructSelectPane;

public final
class MwSelectPane extends StructSelectPane {
  private static final long serialVersionUID = 1L;

  public MwSelectPane() {
    paneName = "start";
    myDisplayColumns = 2;
    myItemCount = 9;

    // Every array is sized by myItemCount, so indices 0 to 8 must match it.
    myMaskItem = new IMaskItem[myItemCount];

    attribute = new String[myItemCount];
    critName = new String[myItemCount];
    editorType = new String[myItemCount];
    editorParams = new String[myItemCount];

    attribute[0] = "mstMappe";
    critName[0] = "Mst-Mappe";
    editorType[0] = LovEditor.class.getName();
    // List-of-values criteria pass their parameter string to LovEditor unchanged.
    editorParams[0] = "GEW_MST_MAPPE_LOV $modal NAME mstMappe BDO_NR mstMappeNr";

    attribute[1] = "parListe";
    critName[1] = "Par-Liste";
    editorType[1] = LovEditor.class.getName();
    editorParams[1] = "GEW_PARLISTE_LOV $modal NAME parListe BDO_NR parListeNr";

    attribute[2] = "datumVon";
    critName[2] = "Datum-von";
    // Date, interval and text criteria set no parameters, so editorParams stays null at 2 to 5 and
    // at 8.
    editorType[2] = DateEditor.class.getName();

    attribute[3] = "datumBis";
    critName[3] = "Datum-bis";
    editorType[3] = DateEditor.class.getName();

    attribute[4] = "intervallVon";
    critName[4] = "Periode-von";
    editorType[4] = IntervalEditor.class.getName();

    attribute[5] = "intervallBis";
    critName[5] = "Periode-bis";
    editorType[5] = IntervalEditor.class.getName();

    attribute[6] = "messnetz";
    critName[6] = "Messnetz";
    editorType[6] = LovEditor.class.getName();
    editorParams[6] = "GEW_MESSNETZ $modal LANGNAME messnetz MESSNETZ_NR messnetzNr";

    attribute[7] = "parGruppe";
    critName[7] = "Par-Gruppe";
    editorType[7] = LovEditor.class.getName();
    editorParams[7] = "GEW_PGRUPPE $modal KURZNAME parGruppe PGRUPPE_NR parGruppeNr";

    attribute[8] = "zaehlNummer";
    critName[8] = "Zählnummer";
    editorType[8] = TextEditor.class.getName();
  }
}
