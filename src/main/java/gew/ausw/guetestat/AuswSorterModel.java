package gew.ausw.guetestat;

import gew.gmw.ColumnDescAusw;

import xcnf.core.view.model.SorterViewModel;

/**.
 * Sort model for guete result table
 */
public final class AuswSorterModel extends SorterViewModel {
  // members
  private static final long serialVersionUID = 1L;

  // overrides
  // @see xcnf.core.view.model.SorterViewModel#sort(int, boolean, boolean, boolean)
  @Override
  public boolean sort(int column, boolean direct, boolean queueSort, boolean reSort) {
    // ignore sort of special columns
    if (getColumnDesc(column) instanceof ColumnDescAusw) {
      // Columns described by ColumnDescAusw are never sorted: true is returned without calling the
      // superclass, so the row order stays unchanged.
      return true;
    }
    return super.sort(column, direct, queueSort, reSort);
  }

}
