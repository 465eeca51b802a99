/*
 * ExpandModel that installs a MesswertCtrlSort from the wrapped model into itself. The SCHICHT_NR
 * column is editable only when its descriptor in the wrapped model has editable equal to 2 and the
 * view is editable. Every other cell follows the base class.
 */
package ofw;

import gew.MesswertCtrlSort;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ExpandModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class ExpandModelB extends ExpandModel
{
   private static final long serialVersionUID = 1L;
   private int               mySchichtIndex;
   private boolean           mySchichtEditable;

   public ExpandModelB(ViewModel model, String[] keyColumn, String[] infoColumn, String expandColumn, String dimColumn, String valueColumn, Object[] expandValue, String editorType,
         CellRenderer valueRenderer)
   {
      super(model, keyColumn, infoColumn, expandColumn, dimColumn, valueColumn, expandValue, editorType, valueRenderer);
   }

   @Override
   protected void makeColumns(String[] keyColumn, String[] infoColumn)
   {
      super.makeColumns(keyColumn, infoColumn);
      // The index and the editability flag are fixed once per column build, so isCellEditable only
      // compares against them.
      mySchichtIndex = findColumn("SCHICHT_NR");
      AbstractColumnDesc schichtColumnDesc = ViewModels.findColumnDesc(myModel, "SCHICHT_NR");
      mySchichtEditable = schichtColumnDesc.editable == 2;

      MesswertCtrlSort sorter = new MesswertCtrlSort();
      sorter.setSrcModel(myModel);
      sorter.setDstModel(this);
      setSorter(sorter);
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return columnIndex == mySchichtIndex ? mySchichtEditable && getViewDesc().isEditable() : super.isCellEditable(rowIndex, columnIndex);
   }
}
