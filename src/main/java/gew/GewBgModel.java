/*
 * Table model for the BG view that governs editing of USR_BG. USR_BG is editable only when
 * ANZAHL_BGS holds a value other than 0 or 1. When a non-null USR_BG is written, the model fills
 * several dependent columns of the same row.
 */
package gew;

import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public final class GewBgModel extends SimpleViewModel {
  private static final long serialVersionUID = 1L;

  public GewBgModel() {
    super();
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    boolean bl = false;
    if (columnIndex == findColumn("USR_BG")) {
      Integer anzahl = (Integer) ViewModels.getValueAt(this, rowIndex, "ANZAHL_BGS", Integer.class);
      // Without a count the cell is locked; for other columns the general rules of the superclass
      // apply.
      if (anzahl == null) { return false; }
      if (anzahl == 0 || anzahl == 1) {
        // USR_BG bei 0 oder 1 BGS nicht editierbar
        return false;
      }
    }
    bl = super.isCellEditable(rowIndex, columnIndex);
    return bl;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // The new value is stored first, and only then are the dependent columns filled from the row.
    super.setValueAt(value, rowIndex, columnIndex);
    if (value != null) {
      // Only non-null USR_BG values cause these updates, so clearing the cell leaves the other
      // columns as they were.
      if (columnIndex == findColumn("USR_BG")) {
        // The chosen value is copied to VALIDE_BG and the current BGS to LAST_BGS. BG_SET becomes
        // true and DIFF and PRB become false.
        ViewModels.setValueAt(this, value, rowIndex, "VALIDE_BG");
        Object bgbs = ViewModels.getValueAt(this, rowIndex, "BGS");
        ViewModels.setValueAt(this, bgbs, rowIndex, "LAST_BGS");
        ViewModels.setValueAt(this, true, rowIndex, "BG_SET");
        ViewModels.setValueAt(this, false, rowIndex, "DIFF");
        ViewModels.setValueAt(this, false, rowIndex, "PRB");
      }
    }
  } // setValuAt()


}  /* GewBgModel */
