/*
 * A modal dialog that shows a ViewPanel of BGS text rows and lets the user pick one. getValue
 * parses the number from the first row whose SEL is true, and setValue selects the first row whose
 * number equals the given one. OK and Cancel record which button closed the dialog, end or cancel
 * cell editing, and dispose the window.
 */
package gew;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

final class BgDialog
extends JDialog {
   private static final long serialVersionUID = 1L;
   private final transient Logger logger;
   private boolean cancelled;
   private final ViewPanel myViewPanel;
   private final Component myLocator;

   public BgDialog(Frame parent, ViewPanel panel, Component locator) {
      super(parent, true);
      this.logger = LoggerFactory.getLogger(this.getClass());
      this.myViewPanel = panel;
      this.myLocator = locator;
      this.makeGui();
   }

   private void makeGui() {
      JButton cancelButton = new XJButton(Labels.cancelLabel());
      cancelButton.addActionListener((e) -> {
         this.cancelAction();
      });
      JButton okButton = new XJButton(Labels.okLabel());
      okButton.addActionListener((e) -> {
         this.okAction();
      });
      JPanel cmdPanel = new JPanel();
      cmdPanel.add(okButton);
      cmdPanel.add(cancelButton);
      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(cmdPanel, "East");
      Container mainPanel = this.getContentPane();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add((JPanel)this.myViewPanel, "Center");
      mainPanel.add(cmdPanel, "South");
      this.pack();
   }

   /**
    * Skips the work when the current selection already yields the same number. Otherwise it
    * selects the first matching row by writing TRUE into SEL.
    */
   void setValue(Object val) {
      if (val != null) {
         Double value = (Double)val;
         Double old = this.getValue();
         if (old != null && old.equals(value)) {
            return;
         }

         ViewModel viewModel = this.myViewPanel.getViewModel();
         int rows = viewModel.getRowCount();
         int selIndex = viewModel.findColumn("SEL");

         for(int i = 0; i < rows; ++i) {
            Double bg = this.getBg(i);
            if (bg != null && bg.equals(value)) {
               viewModel.setValueAt(Boolean.TRUE, i, selIndex);
               return;
            }
         }
      }

   }

   /**
    * Returns the number of the first row whose SEL is true, or null when none is selected.
    */
   Double getValue() {
      ViewModel viewModel = this.myViewPanel.getViewModel();
      int rows = viewModel.getRowCount();
      int selIndex = viewModel.findColumn("SEL");

      for(int i = 0; i < rows; ++i) {
         Boolean sel = (Boolean)viewModel.getValueAt(i, selIndex);
         if (sel) {
            return this.getBg(i);
         }
      }

      return null;
   }

   // Extracts the number between '*' and ':' from the BGS text of the given row.
   private Double getBg(int row) {
      ViewModel viewModel = this.myViewPanel.getViewModel();
      String bgs = (String)ViewModels.getValueAt(viewModel, row, "BGS");
      if (bgs == null) {
         return null;
      } else {
         // The number starts two characters after '*' and ends one character before ':'. For
         // example, "* 12,5 : x" yields "12,5", and the comma decimal is then parsed as 12.5. Text
         // that is not a number gives null.
         int startPos = bgs.indexOf(42) + 2;
         int endPos = bgs.indexOf(58) - 1;
         String bgStr = bgs.substring(startPos, endPos);

         try {
            return Double.valueOf(bgStr.replace(',', '.'));
         } catch (NumberFormatException exc) {
            this.logger.debug("", exc);
            return null;
         }
      }
   }

   /**
    * Each time the dialog is shown, it resets the cursor and recenters over the locator. Because
    * the dialog is modal, super.setVisible(true) blocks until the dialog is hidden.
    */
   public void setVisible(boolean visible) {
      if (visible) {
         XCursor.setDefaultCursor();
         this.setLocationRelativeTo(this.myLocator);
      }

      super.setVisible(visible);
   }

   /**
    * cancelled is set before hiding, because hiding releases the caller blocked in setVisible,
    * which then reads isCancelled().
    */
   void okAction() {
      this.cancelled = false;
      this.setVisible(false);
      EditorControl.stopEditing();
      this.dispose();
   }

   final void cancelAction() {
      this.cancelled = true;
      this.setVisible(false);
      EditorControl.cancelEditing();
      this.dispose();
   }

   boolean isCancelled() {
      return this.cancelled;
   }
}
