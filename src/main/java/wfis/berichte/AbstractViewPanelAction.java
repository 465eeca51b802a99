package wfis.berichte;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import xcnf.core.view.panel.ViewPanel;

/**Basisklasse für Actions, die für ein <code>ViewPanel</code> aufgerufen werden.
 */
public abstract class AbstractViewPanelAction extends AbstractAction
{

  private static final long serialVersionUID = 1L;

  /**
   * <code>ViewPanel</code>, für das die Action aufgerufen wird.
   */
  private final ViewPanel viewPanel;

  /**
   * The panel is stored as given, without a null check.
   */
  protected AbstractViewPanelAction( final ViewPanel panel, final String name, final Icon icon )
  {
    super(name, icon);
    this.viewPanel = panel;
  }

  /**
   * Creates the action without an icon.
   */
  protected AbstractViewPanelAction( final ViewPanel panel, final String name)
  {
    this(panel,name,null);
  }


  protected final ViewPanel getViewPanel()
  {
    return viewPanel;
  }
}
