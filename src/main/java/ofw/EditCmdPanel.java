/*
 * OK and Cancel bar for an edit dialog. Either button hides the parent dialog and records in
 * canceled which one was pressed, which isCanceled reports afterwards. The button order follows
 * JDialogs.isOptionYesLast, which puts OK last when it returns true.
 */
package ofw;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class EditCmdPanel extends AbstractCmdPanel
{
   private static final long serialVersionUID = 1L;
   /**
    * Starts false and is overwritten by each button press, so isCanceled reports the last button
    * used.
    */
   private boolean           canceled;

   public void init()
   {
      JButton okButton = new XJButton(Labels.okLabel());
      okButton.addActionListener(event -> doOk());
      JButton cancel = new XJButton(Labels.cancelLabel());
      cancel.addActionListener(event -> doCancel());

      JPanel buttonPanel = new JPanel();
      add(buttonPanel, BorderLayout.EAST);

      if (JDialogs.isOptionYesLast())
      {
         buttonPanel.add(cancel);
         buttonPanel.add(okButton);
      }
      else
      {
         buttonPanel.add(okButton);
         buttonPanel.add(cancel);
      }
   }

   private void doOk()
   {
      canceled = false;
      getViewPanel().getParentDialog().setVisible(false);
   }

   private void doCancel()
   {
      canceled = true;
      getViewPanel().getParentDialog().setVisible(false);
   }

   boolean isCanceled()
   {
      return canceled;
   }
}
