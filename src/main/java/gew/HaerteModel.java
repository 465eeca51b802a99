/*
 * A view model for hardness rows that adds editing rules based on the sample status and colours
 * the total-hardness cells by value range. F_GESAMT_HAERTE is preferred over GESAMT_HAERTE when
 * choosing the colour.
 */
package gew;

import java.awt.Color;

import xcnf.core.util.XColourUtils;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public class HaerteModel extends SimpleViewModel
{
  private static final long serialVersionUID = 1L;

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if(!super.isCellEditable(rowIndex, columnIndex))
      return false;
    
    // A row without a sample status keeps whatever the base model allows.
    Integer probenStatus = (Integer)ViewModels.getValueAtQuietly(this, rowIndex, "PROB_STATUS_NR", Integer.class);
    if(probenStatus == null)
      return true;
    
    // When the status is not 1, the status column itself stays editable only with the privileged
    // right. Every other column in such a row is read-only, and status 1 leaves all base-editable
    // columns open.
    if(ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[]{"PROB_STATUS_NR"})
      && probenStatus != 1)
    {
      return getViewDesc().hasPrivilegedRight();
    }
    else
    {
      return probenStatus == 1;
    }
  }

  @Override
  public Color getTableColor(int rowIndex, int columnIndex) {
    if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[]{"F_GESAMT_HAERTE", "GESAMT_HAERTE"})) {
      return getColor(rowIndex);
    }
    return super.getTableColor(rowIndex, columnIndex);
  }

  @Override
  public Color getMaskColor(int rowIndex, int columnIndex) {
    if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[]{"F_GESAMT_HAERTE", "GESAMT_HAERTE"})) {
      return getColor(rowIndex);
    }
    return super.getMaskColor(rowIndex, columnIndex);
  }

  /**
   * Worked boundaries: 1.39 gives colour 43, 1.4 and 1.8 give colour 51, and 1.81 gives colour 35.
   * With no value in either column, no colour is applied.
   */
  private Color getColor(int row) {
    Double value = (Double)ViewModels.getValueAtQuietly(this, row, "F_GESAMT_HAERTE", Double.class);
    if (value == null) {
      value = (Double)ViewModels.getValueAtQuietly(this, row, "GESAMT_HAERTE", Double.class);
    }
    if (value == null) {
      return XcnfRenderer.NONE_COLOR;
    }

    double haerteValue = value.doubleValue();
    final Color color;
    if (haerteValue < 1.4)
    {
      color = XColourUtils.getColor(43);
    }
    else if (haerteValue <= 1.8)
    {
      color = XColourUtils.getColor(51);
    }
    else
    {
      color = XColourUtils.getColor(35);
    }
    return color;
  }

  protected final boolean isFl(int rowIndex)
  {
    Number typ = (Number)ViewModels.getValueAtQuietly(this, rowIndex, "TOP_M_MST_TYP",
    Number.class);
    if (typ == null)
      return false;
    // True when either bit 0x80 or bit 0x100 is set; for example, 0x180 gives true and 0x40 gives
    // false.
    return (typ.intValue() & (0x80|0x100)) > 0;
  }
}
