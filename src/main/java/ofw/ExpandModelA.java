/*
 * ExpandModel whose column setup also installs a MesswertCtrlSort. The sorter reads from the
 * wrapped model, writes into this expanded model and is given the KURZNAME parameter.
 */
package ofw;

import gew.MesswertCtrlSort;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ExpandModel;
import xcnf.core.view.model.ViewModel;

public final class ExpandModelA extends ExpandModel
{
   private static final long serialVersionUID = 1L;

   public ExpandModelA(ViewModel model, String[] keyColumn, String[] infoColumn, String expandColumn, String dimColumn, String valueColumn, Object[] expandValue, String editorType,
         CellRenderer valueRenderer)
   {
      super(model, keyColumn, infoColumn, expandColumn, dimColumn, valueColumn, expandValue, editorType, valueRenderer);
   }

   @Override
   protected void makeColumns(String[] keyColumn, String[] infoColumn)
   {
      super.makeColumns(keyColumn, infoColumn);

      // The sorter is attached only after the base class has built the columns.
      MesswertCtrlSort sorter = new MesswertCtrlSort();
      sorter.setParams("KURZNAME");
      sorter.setSrcModel(myModel);
      sorter.setDstModel(this);
      setSorter(sorter);
   }
}
