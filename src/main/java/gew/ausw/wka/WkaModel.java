package gew.ausw.wka;

import xcnf.core.view.model.SimpleViewModel;

/**
 * Model that allows only one selected row in the SEL column.
 */
public final class WkaModel extends SimpleViewModel {
  // members
  private static final long serialVersionUID = 1L;
  private int selIndex;

  // overrides
  @Override
  public void configure() {
    // Resolved once here, so setValueAt depends on configure having run first.
    selIndex = findColumn("SEL");
  }

  // @see xcnf.core.view.model.SimpleViewModel#setValueAt(java.lang.Object, int, int)
  @Override
  public void setValueAt(Object aValue, int row, int col) {
    // Every SEL cell is cleared before the new value is written, so at most one row stays
    // selected; writing FALSE clears all rows.
    if (col == selIndex) {
      final int rows = getRowCount();
      for (int i = 0; i < rows; i++) {
        super.setValueAt(Boolean.FALSE, i, col);
      }
    }
    super.setValueAt(aValue, row, col);
  }

}
