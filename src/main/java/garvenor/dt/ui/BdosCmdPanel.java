/*
 * Fills the command panel with a refresh button and, only when the view panel offers one, an
 * insert button. init casts the view panel to SimpleViewPanel, so it needs that type.
 */
package garvenor.dt.ui;

import javax.swing.Action;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * CmdPanel mit Reload- und, falls vorhanden, Insert-Kommando.
 */
public final class BdosCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	public void init() {
		this.add(new XJButton(((SimpleViewPanel) getViewPanel()).getAction(StdFunc.ActionType.REFRESH)));
		Action insertAction = ((SimpleViewPanel) getViewPanel()).getAction(StdFunc.ActionType.INSERT);
		if (insertAction != null) {
			this.add(new XJButton(insertAction));
		}
	}

}
