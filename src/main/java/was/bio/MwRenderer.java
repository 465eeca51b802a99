/*
 * Colours table cells by the category columns of the row being drawn.
 * getModelCellRendererComponent runs hasKategorie, which caches the column positions of
 * KATEGORIE_1 to KATEGORIE_4 and stores the row's flags in hasKat12 and hasKat34.
 * getTableCellRendererComponent then only reads those fields, so its colour reflects whichever row
 * the model path saw last. Clones made through makeClone carry the cached positions and flags
 * along.
 */
package was.bio;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;

public final class MwRenderer extends XcnfRenderer {

private static final Color SELECTED_3C = Color.RED.darker().darker();
private static final Color NORMAL_3C = Color.ORANGE.brighter();
private static final Color SELECTED_4C = Color.RED.darker().darker().darker();
private static final Color NORMAL_4C = Color.ORANGE;
private static final Color NORMAL_0 = new Color(230,230,230);
private static final Color SELECTED_0 = NORMAL_0.darker().darker();
  /**
   * Only kat4Index starts at -1, which marks the positions as not yet looked up; the other three
   * start at 0 until hasKategorie fills them.
   */
  private int kat1Index, kat2Index, kat3Index, kat4Index = -1;
  /**
   * hasKat34 is 3, 4 or 0 for a value in KATEGORIE_3, KATEGORIE_4 or neither; hasKat12 is 1 or 2
   * for KATEGORIE_1 or KATEGORIE_2, 0 for neither, and 1 when there is no KATEGORIE_1 column.
   */
  private int hasKat34, hasKat12;

  public MwRenderer() {
  }

  protected MwRenderer(MwRenderer original) {
    super(original);
    kat1Index = original.kat1Index;
    kat2Index = original.kat2Index;
    kat3Index = original.kat3Index;
    kat4Index = original.kat4Index;
    hasKat34 = original.hasKat34;
    hasKat12 = original.hasKat12;
  }

  public CellRenderer makeClone() {
    return new MwRenderer(this);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column)
  {
    Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
    if (hasKat34 != 0) {
      Color bg = c.getBackground();
      // Cells whose background equals that of getNotNullLabel() keep it; any other background is
      // replaced by the red or orange tone.
      if (!bg.equals(getNotNullLabel().getBackground())) {
        if (isSelected)
          c.setBackground(hasKat34 == 3 ? SELECTED_3C : SELECTED_4C);
        else
          c.setBackground(hasKat34 == 3 ? NORMAL_3C : NORMAL_4C);
      }
    }
    else
    if (hasKat12 == 0) {
      // Reached only when neither KATEGORIE_3 nor KATEGORIE_4 holds a value and KATEGORIE_1 and
      // KATEGORIE_2 are both empty, giving grey (230,230,230), or (112,112,112) after two darker()
      // steps when selected.
      c.setBackground(isSelected ? SELECTED_0 : NORMAL_0);
    }

    return c;
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel model,
                                      Object value,
                                      int row,
                                      int column)
  {
    Component c = super.getModelCellRendererComponent(model,value,row,column);
    hasKat34 = hasKategorie(model,row);
    return c;
  }

  private int hasKategorie(IDataModel model, int row) {
    if (kat4Index == -1) {
      kat1Index = model.findColumn("KATEGORIE_1");
      kat2Index = model.findColumn("KATEGORIE_2");
      kat3Index = model.findColumn("KATEGORIE_3");
      kat4Index = model.findColumn("KATEGORIE_4");
    }
    if (kat1Index != -1) {
      hasKat12 = 0;
      if (model.getValueAt(row, kat1Index) != null) {
        hasKat12 = 1;
      }
      else
      if (model.getValueAt(row,kat2Index) != null) {
        hasKat12 = 2;
      }
    }
    else
      hasKat12 = 1; // Full color
    hasKat34 = 0;
    if (model.getValueAt(row,kat3Index) != null)
      hasKat34 = 3;
    else
      if (model.getValueAt(row,kat4Index) != null)
        hasKat34 = 4;
    return hasKat34;
  }
}
