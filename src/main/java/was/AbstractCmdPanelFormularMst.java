/*
 * Base for command panels that export the selected table rows to PDF through one cancellable
 * background action; subclasses supply the label and printPdf. init builds the action, registers
 * it with the view panel's action handler and shows it as a button. When the action runs, print
 * does nothing on an empty selection and otherwise passes the view model and the selected model
 * rows to printPdf. A failure is reported through Global.err with a fixed message.
 */
package was;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class AbstractCmdPanelFormularMst extends AbstractCmdPanel
{
  private static final long serialVersionUID = 1L;

  protected abstract void printPdf(ViewModel model, int[] rows) throws InterruptedException, IOException;

  protected abstract String getLabel();

  public void init()
  {
    setLayout(new BorderLayout());
    // The background function ignores its input and returns null; exceptions thrown by print go to
    // the failure handler.
    Action printAction = SwingWorkers.newCancellableBackgroundAction(getLabel() + " --> PDF", null, (FunctionThatThrows<Void, Void, Exception>) (unused) -> {print(); return null;}, failure -> Global.err(getViewContext(), "PDF-Erstellung fehlgeschlagen", failure));
    getViewPanel().getActionHandler().add(printAction, 64);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(new XJButton(printAction));
    add(buttonPanel, BorderLayout.CENTER);
  }

  private void print() throws InterruptedException, IOException
  {
    if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty())
      return;
    // Rows are passed as model row indexes, matching the ViewModel handed over with them.
    printPdf(getViewPanel().getViewModel(), JTables.selectedModelRowsOf(getViewPanel().getJTable()));
  }
}
