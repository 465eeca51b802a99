/*
 * A view model whose SEL column behaves like a radio group: writing to SEL clears that column in
 * every row before the new value is set.
 */
package gew;

import xcnf.core.view.model.SimpleViewModel;

public final class BgModel
extends SimpleViewModel {
   private static final long serialVersionUID = 1L;
   private int selIndex;

   /**
    * Must run before setValueAt is used, because until then selIndex is 0 and column 0 is treated
    * as SEL.
    */
   public void configure() {
      this.selIndex = this.findColumn("SEL");
   }

   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      if (columnIndex == this.selIndex) {
         int rows = this.getRowCount();

         for(int i = 0; i < rows; ++i) {
            super.setValueAt(Boolean.FALSE, i, columnIndex);
         }
      }

      super.setValueAt(value, rowIndex, columnIndex);
   }
}
