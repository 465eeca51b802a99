package gew.ausw.wka;

import xcnf.core.view.column.editor.ChoiceModel;

/**.
 * View model implementation for among others active/failure status of MZB selection
 */
public final class MzbChoiceModel extends ChoiceModel {
  // members
  private static final long serialVersionUID = 1L;

  // overrides.
  @Override
  public void setValueAt(Object value, int row, int col) {
    // Only checking a box in column 0 triggers the exclusion; unchecking, null and other columns
    // go straight through.
    if ((col == 0) && (value != null) && ((Boolean)value).booleanValue()) {
      // make sure that active and ausfall are exclusive
      int key = ((Integer)getValueAt(row, 3)).intValue();
      // Column 3 holds the key. Key 3 excludes keys 16384, 32768 and 65536, and each of those
      // excludes key 3.
      if (key == 3) {
        resetKey(16384, col);
        resetKey(32768, col);
        resetKey(65536, col);
      }
      else if (key == 16384) {
        resetKey(3, col);
      }
      else if (key == 32768) {
        resetKey(3, col);
      }
      else if (key == 65536) {
        resetKey(3, col);
      }
    }
    super.setValueAt(value, row, col);
  }

  /**
   * Reset key value
   * @param key
   *        Key to reset
   * @param col
   *        Column index
   */
  private void resetKey(int key, int col) {
    // Keys not present in the model are ignored. Writing FALSE re-enters setValueAt but never
    // triggers the exclusion again.
    int row = resolveKey(key);
    if (row == -1) {
      return;
    }
    setValueAt(Boolean.FALSE, row, col);
  }

  /**
   * Lookup key value in model.
   * @param key
   *        Key to lookup
   * @return row index or -1
   */
  private int resolveKey(int key) {
    final int rows = getRowCount();
    for (int row = 0; row < rows; row++) {
      if (((Integer)getValueAt(row, 3)).intValue() == key) {
        return row;
      }
    }
    return -1;
  }
}
