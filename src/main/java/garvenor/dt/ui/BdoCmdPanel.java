/*
 * Gives XCmdPanel the view panel's own save, close and cancel actions, looked up by StdFunc action
 * type each time one is requested.
 */
package garvenor.dt.ui;

import javax.swing.Action;

import xcnf.core.view.panel.StdFunc;

/**
 * CmdPanel mit den Speichern-, Schließen- und Abbrechen-Aktionen des ViewPanels.
 */
public class BdoCmdPanel extends XCmdPanel {

	private static final long serialVersionUID = 1L;

	@Override
	protected Action getSaveAction() {
		return getViewPanel().getAction(StdFunc.ActionType.SAVE);
	}

	@Override
	protected Action getCloseAction() {
		return getViewPanel().getAction(StdFunc.ActionType.CLOSE);
	}

	@Override
	protected Action getCancelAction() {
		return getViewPanel().getAction(StdFunc.ActionType.CANCEL);
	}

}
