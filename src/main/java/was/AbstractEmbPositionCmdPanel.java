/*
 * Base for panels offering two actions, assign and create-and-assign, on a position column of a
 * master view; subclasses implement doAssign and doCreateAssign. As a selection listener, it
 * enables both actions only when exactly one row is selected and the master model reports that
 * row's cell at myColumnIndex as editable. getAssignAction and getCreateAssignAction must have
 * been called before selection events arrive, because enableButtons uses the fields they set.
 * myTable, myMasterPanel and myColumnIndex must be set by the subclass.
 */
package was;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class AbstractEmbPositionCmdPanel extends AbstractCmdPanel implements ListSelectionListener
{
  private static final long serialVersionUID = 1L;

  private static final String LOVE_PARAM_DELIMETER = " \t\n\r\f";

  /**
   * Master column whose editor parameters getLovParams reads; parseParams may replace it.
   */
  protected String myColumn = "POSITION_NR";

  protected JTable myTable;
  protected ViewPanel myMasterPanel;
  protected int myColumnIndex;

  /**
   * A non-null params must be a String; null keeps POSITION_NR.
   */
  public void parseParams(Object params)
  {
    if (params != null)
      myColumn = (String)params;
  }

  public void valueChanged(ListSelectionEvent event)
  {
    // Zero or several selected rows give -1, which disables both actions.
    enableButtons(myTable.getSelectedRowCount() == 1 ? JTables.selectedModelRowOf(myTable) : -1);
  }

  private void enableButtons(int row)
  {
    if (row == -1 || !myMasterPanel.getViewModel().isCellEditable(row, myColumnIndex)) {
      myAssignAction.setEnabled(false);
      myCreateAction.setEnabled(false);
    }
    else {
      myAssignAction.setEnabled(true);
      myCreateAction.setEnabled(true);
    }
  }

  /**
   * Returns the master column's editor parameters minus their leading token. It returns an empty
   * string when there is no master model, editorParams is null, or nothing follows the token.
   */
  protected final String getLovParams()
  {
    ViewModel masterModel = getViewPanel().getViewModel().getMasterModel();
    if (masterModel == null)
      return "";
    AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(masterModel, myColumn);
    String params = columnDesc.editorParams;
    if (params == null)
      return "";
    int start = Utilities.skipDelimiters(LOVE_PARAM_DELIMETER, params, 0);
    int end = Utilities.skipNonDelimiters(LOVE_PARAM_DELIMETER, params, start);
    // start and end bound the first token; the text after the character at end is kept.
    return end < params.length() ? params.substring(end+1) : "";
  }

  private Action myAssignAction;

  protected abstract void doAssign();

  /**
   * Each call creates a new action and replaces myAssignAction, so enableButtons affects only the
   * most recently returned instance.
   */
  protected final Action getAssignAction()
  {
    myAssignAction = new AbstractAction("Zuordnen")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent event)
      {
        doAssign();
      }
    };
    return myAssignAction;
  }

  private Action myCreateAction;

  protected abstract void doCreateAssign();

  /**
   * Like getAssignAction, each call replaces the action that enableButtons toggles.
   */
  protected final Action getCreateAssignAction()
  {
    myCreateAction = new AbstractAction("Erzeugen und Zuordnen")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent event)
      {
        doCreateAssign();
      }
    };
    return myCreateAction;
  }
}
