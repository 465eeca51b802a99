/*
 * Shows the form model's table with injected form rows highlighted, and after an insert it moves
 * straight into editing the measured value. init wraps every column's renderer in
 * FormRecordTableCellRenderer, which asks the model which rows are form rows. store passes
 * database errors to the panel's handler before rethrowing them.
 */
package garvenor.dt.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import xcnf.core.jdbc.DbiException;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;

public final class GewMesswertMengeFormPanel extends SimpleViewPanel {

   private static final long serialVersionUID = 1L;

   private final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();

   public GewMesswertMengeFormPanel() {
   }

   @Override
   public void init() {
      // super.init runs first so the table and its columns exist before their renderers are
      // wrapped; for any other model the columns keep their renderers.
      super.init();
      ViewModel viewModel = getViewModel();
      if (viewModel instanceof GewMesswertMengeFormModel) {
         GewMesswertMengeFormModel formModel = (GewMesswertMengeFormModel)viewModel;
         JTable table = getJTable();
         TableColumnModel tableColumnModel = table.getColumnModel();
         Enumeration<TableColumn> columns = tableColumnModel.getColumns();
         while (columns.hasMoreElements()) {
            TableColumn col = (TableColumn)columns.nextElement();
            col.setCellRenderer(new FormRecordTableCellRenderer(col.getCellRenderer(), formModel));
         }
      }
   }

   @Override
   public int doInsert() {
      int result = super.doInsert();
      // The model index of MESSWERT is converted to its view position because editCellAt works on
      // view columns.
      int column = getJTable().convertColumnIndexToView(ViewModels.findColumn(getViewModel(), "MESSWERT"));
      getJTable().requestFocus();
      getJTable().editCellAt(result, column);
      return result;
   }

   /**
    * Delegates the rendering and only changes the background afterwards, so each column keeps its
    * own formatting.
    */
   private class FormRecordTableCellRenderer implements TableCellRenderer {

      private final Color color = Color.YELLOW;

      private final TableCellRenderer underlyingColumnRenderer;

      private final GewMesswertMengeFormModel formModel;

      public FormRecordTableCellRenderer(TableCellRenderer underlyingColumnRenderer, GewMesswertMengeFormModel formModel) {
         this.underlyingColumnRenderer = underlyingColumnRenderer;
         this.formModel = formModel;
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         // Without a column renderer, the table's default for the column class, or for the value's
         // class, is used; the shared renderer is the last resort.
         TableCellRenderer renderer = underlyingColumnRenderer;
         if (renderer == null) {
            Class<?> columnClass = table.getColumnClass(column);
            if (columnClass == null && value != null) {
               columnClass = value.getClass();
            }
            if (columnClass != null) {
               renderer = table.getDefaultRenderer(columnClass);
            }
         }
         if (renderer == null) {
            // DefaultTableCellRenderer keeps a background once it is set, so it is reset on every
            // use; otherwise the yellow from a form row would carry over to other rows.
            defaultTableCellRenderer.setBackground(table.getBackground());
            renderer = defaultTableCellRenderer;
         }
         Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         if (formModel.isFormRow(row)) {
            if (! isSelected) {
               // Only a background equal to the table's is replaced, so selection colours and
               // colours chosen by the underlying renderer stay as they are.
               if (table.getBackground().equals(comp.getBackground())) {
                  comp.setBackground(color);
               }
            }
         }
         return comp;
      }
   }

   public void store() throws Exception {
      try {
         getViewModel().store();
      }
      catch (DbiException exc) {
         // Rethrown after handling so the caller still sees that storing failed.
         handleDbiException(exc);
         throw exc;
      }
   }
}
