/*
 * Link model that allows editing only when the column index is not -1 and the parent model also
 * reports the cell as editable.
 */
package garvenor.et.xcnfext;

import xcnf.core.view.model.LinkModel;

public class PositionModel extends LinkModel {
  private static final long serialVersionUID = 1L;

  /* (non-Javadoc)
   * @see xcnf.core.view.model.LinkModel#isCellEditable(int, int)
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return (columnIndex != -1) && super.isCellEditable(rowIndex, columnIndex);
  }

}
