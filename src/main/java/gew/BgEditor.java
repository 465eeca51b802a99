/*
 * A cell editor for a numeric value chosen from the lines of the row's BGS column. In select mode
 * it behaves as a plain text editor. Otherwise, starting an edit opens a modal BgDialog filled
 * with one row per BGS line. After the dialog closes, the chosen number becomes the editor value,
 * and the edit is then cancelled or stopped.
 */
package gew;

import com.google.common.base.Strings;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.TableModels;

public final class BgEditor
extends BasicTextEditor {
   private static final long serialVersionUID = 1L;
   private BgDialog myDialog;
   private ViewPanel myViewPanel;

   public BgEditor getEditor(ViewContext ctx, String params) {
      return (BgEditor)Editors.initalizeEditor(ctx, this, params);
   }

   public void parseParams(String params) {
   }

   /**
    * Outside select mode, a single click always starts editing.
    */
   public boolean editOnClick(boolean selectMode) {
      return !selectMode || super.editOnClick(selectMode);
   }

   /**
    * Outside select mode, the value comes from the last dialog's selection, not from typed text.
    */
   protected void updateValue() {
      if (this.isSelectMode) {
         super.updateValue();
      } else {
         this.myValue = this.myDialog.getValue();
         this.removeListeners();
      }

   }

   public void startCellEditing() {
      if (this.isSelectMode) {
         super.startCellEditing();
      } else {
         // The editor state is pushed before the modal dialog runs its own editing, and popped
         // once the dialog closes.
         EditorControl.push();
         this.myDialog = this.makeDialog();
         this.myDialog.setValue(this.myValue);
         this.myDialog.setTitle(this.getEditDesc().columnLabel);
         // This call blocks until OK or Cancel hides the dialog, so the value read below is the
         // user's final choice.
         this.myDialog.setVisible(true);
         this.myDialog.dispose();
         EditorControl.pop();
         this.myValue = this.myDialog.getValue();
         if (this.myDialog.isCancelled()) {
            this.cancelCellEditing();
         } else {
            // If the value is not accepted, the dialog is reopened until stopCellEditing succeeds
            // or the user cancels.
            while(!this.stopCellEditing()) {
               this.startCellEditing();
            }
         }
      }

   }

   /**
    * The view panel is built on first use and reused, but it is refilled from the current row's
    * BGS text every time.
    */
   public BgDialog makeDialog() {
      if (this.myViewPanel == null) {
         this.makeViewPanel();
      }

      String bgs = (String)TableModels.getValueAt(this.myModel, this.myRow, "BGS");
      this.fillViewPanel(bgs);
      return new BgDialog(Global.getMainFrame(), this.myViewPanel, this.getEditorComponent());
   }

   // Adds one row per non-blank line of the BGS text.
   private void fillViewPanel(String bgs) {
      // For example, "a\n\nb" gives rows "a" and "b": the empty middle line is skipped. A trailing
      // newline adds no row.
      ViewModel model = this.myViewPanel.getViewModel();
      model.clear();
      String fillString = Strings.nullToEmpty(bgs);
      int length = fillString.length();
      int startPos = 0;
      int endPos = fillString.indexOf(10);
      endPos = endPos != -1 ? endPos : length;
      int bgsDstIndex = model.findColumn("BGS");

      while(startPos < length) {
         String value = fillString.substring(startPos, endPos);
         if (!value.trim().isEmpty()) {
            int row = model.insertRow();
            model.setValueAt(value, row, bgsDstIndex);
         }

         startPos = endPos + 1;
         if (startPos >= length) {
            break;
         }

         endPos = fillString.indexOf(10, startPos);
         endPos = endPos != -1 ? endPos : length;
      }

      model.confirm();
   }

   private void makeViewPanel() {
      this.myViewPanel = ViewPanelGenerators.generateViewPanel(this.getViewContext(), "GEW_BGS", true);
      this.myViewPanel.init();
      this.myViewPanel.getCnfTable().setEditingClickCount(1);
      this.myViewPanel.getCnfTable().setSurrendersFocusOnKeystroke(false);
      // Enter (key code 10) is consumed so the table does not act on it. It confirms the dialog
      // just like the OK button.
      this.myViewPanel.getJTable().addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == 10) {
               event.consume();
               EditorControl.notifyListeners(true);
               BgEditor.this.myDialog.okAction();
            }

         }
      });
   }
}
