/*
 * Defines the start selection pane: eight criteria laid out in two display columns, each described
 * by one index across the parallel arrays attribute, critName, editorType and editorParams.
 * Indexes 0 to 3 pick values from lists through LovEditor, 4 and 5 are dates and 6 and 7 are
 * periods.
 */
package was.bio;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.editor.DateEditor;
import xcnf.core.view.column.editor.IntervalEditor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.xselectPackage.StructSelectPane;

public final class PbSelectPane extends StructSelectPane {

  private static final long serialVersionUID = 1L;

  public PbSelectPane() {
    paneName         = "start";
    myDisplayColumns = 2;
    // All five arrays are sized from myItemCount, so a new criterion needs this count raised and
    // an entry at the same index in each array; editorParams stays null for the date and period
    // entries.
    myItemCount      = 8;
    myMaskItem       = new IMaskItem[myItemCount];
    attribute        = new String  [myItemCount];
    critName         = new String  [myItemCount];
    editorType       = new String  [myItemCount];
    editorParams     = new String  [myItemCount];
    attribute   [0]  = "mstMappe";
    critName    [0]  = "Mst-Mappe";
    editorType  [0]  = LovEditor.class.getName();
    editorParams[0]  = "GEW_MST_MAPPE_LOV $modal NAME mstMappe BDO_NR mstMappeNr";
    attribute   [1]  = "messnetz";
    critName    [1]  = "Messnetz";
    editorType  [1]  = LovEditor.class.getName();
    editorParams[1]  = "GEW_MESSNETZ $modal LANGNAME messnetz MESSNETZ_NR messnetzNr";
    attribute   [2]  = "orTaxaListe";
    critName    [2]  = "Taxa-Liste (oder)";
    editorType  [2]  = LovEditor.class.getName();
    // The names orTaxaListe and orTaxaListeNr here match the PbSelectorValue fields that the
    // selector descriptors read when building their conditions.
    editorParams[2]  = "OFW_TAXLISTE $modal NAME orTaxaListe BDO_NR orTaxaListeNr";
    attribute   [3]  = "andTaxaListe";
    critName    [3]  = "Taxa-Liste (und)";
    editorType  [3]  = LovEditor.class.getName();
    editorParams[3]  = "OFW_TAXLISTE $modal NAME andTaxaListe BDO_NR andTaxaListeNr";
    attribute   [4]  = "datumVon";
    critName    [4]  = "Datum-von";
    editorType  [4]  = DateEditor.class.getName();
    attribute   [5]  = "datumBis";
    critName    [5]  = "Datum-bis";
    editorType  [5]  = DateEditor.class.getName();
    attribute   [6]  = "intervallVon";
    critName    [6]  = "Periode-von";
    editorType  [6]  = IntervalEditor.class.getName();
    attribute   [7]  = "intervallBis";
    critName    [7]  = "Periode-bis";
    editorType  [7]  = IntervalEditor.class.getName();
  }

}
