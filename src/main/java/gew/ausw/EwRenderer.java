/*
 * Table cell renderer that blanks PROB_NR cells holding negative Long values and TIEFE cells in
 * rows whose PNST value is null, and highlights rows without PNST. All of this applies only when
 * the table model is a ViewModel; view row and column indices are converted to model indices
 * before values are read.
 */
package gew.ausw;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class EwRenderer extends XcnfRenderer {

  public EwRenderer() {
    super();
  }

  private EwRenderer(final EwRenderer original) {
    super(original);
  }

  /**
   * Copies through the private constructor, which hands this instance to the parent copy
   * constructor.
   */
  public CellRenderer makeClone() {
    return new EwRenderer(this);
  }

  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final boolean hasFocus, final int row, final int column) {
    Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    final TableModel tm = table.getModel();
    if (tm instanceof ViewModel) {
      final ViewModel model = (ViewModel) tm;
      // Sorting or column moves can make view and model indices differ, so cell values are looked
      // up by model index.
      final int modelRow = table.convertRowIndexToModel(row);
      final int modelCol = table.convertColumnIndexToModel(column);
      if ((value instanceof Long) && ViewModels.isColumnIndexAnyOf(model, modelCol, new String[]{"PROB_NR"})) {
        if (((Long) value) < 0) {
          // Empty-String für Spalte PROB_NR bei negativer Nummer
          if (ret instanceof JLabel)
            ((JLabel) ret).setText("");
        }
      }
      else if (ViewModels.isColumnIndexAnyOf(model, modelCol, new String[]{"TIEFE"})) {
        // Empty-String für Spalte TIEFE, wenn keine PNST vorhanden ist
        final Object pnst = ViewModels.getValueAt(model, modelRow, "PNST");
        if ((pnst == null) && (ret instanceof JLabel))
          ((JLabel) ret).setText("");
      }
      // Row colouring needs a PNST column; selected rows without PNST get white text on the
      // selection colour with a focus or selected border, unselected ones black text on yellow.
      if (model.findColumn("PNST") != -1) {
        final Object pnst = ViewModels.getValueAt(model, modelRow, "PNST");
        if (pnst == null) {
          if (isSelected) {
            ret.setForeground(Color.WHITE);
            ret.setBackground(SELECTED_COLOR);
            ((JComponent) ret).setBorder(hasFocus ? getFocusBorder() : getSelectedBorder());
          }
          else {
            ret.setForeground(Color.BLACK);
            // Zeilen ohne PNST werden gelb hinterlegt
            ret.setBackground(Color.YELLOW);
          }
        }
      }
    }
    return ret;
  }
}
