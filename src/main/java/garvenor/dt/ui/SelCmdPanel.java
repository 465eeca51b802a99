/*
 * Command panel for select views that adds a select button and, unless reduced, a save-layout
 * button. It also keeps a global task listener that toggles the close and save actions. Any
 * non-null parameter switches to reduced mode, in which close and cancel are reported as null. The
 * listener registered in init is unregistered in close.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Global;
import xcnf.core.GlobalEvent;
import xcnf.core.GlobalListener;
import xcnf.core.Labels;
import xcnf.core.view.panel.StdFunc;
import xcnf.xselectPackage.SelectDialog;
import xcnf.xselectPackage.SelectPanelAdapter;

/**
 * Command panel for select views, with select and save-layout buttons.
 */
public final class SelCmdPanel extends BdoCmdPanel {

	private static final long serialVersionUID = 1L;

	private GlobalListener listener;

	private boolean reduced;

	/**
	 * The Constructor.
	 */
	public SelCmdPanel() {
		// Nothing here
	}

	public void parseParams(Object params) {
		if (params != null) {
			// Only null keeps the full mode; the content of params is never inspected.
			reduced = true;
		}
	}

	@Override
	public void init() {
		super.init();

		customCmdPanel.add(new WaitButton(getSelectAction()));
		if (!reduced) {
			customCmdPanel.add(new WaitButton(getLayoutAction()));
		}

		// Close and save are disabled while a global task runs and restored afterwards
		listener = new GlobalListener() {
			// Enabled states captured at task start; they stay false until a task has started.
			boolean closeActionState;
			boolean saveActionState;

			// Null actions are skipped, which is always the case for close in reduced mode.
			public void taskStarted(GlobalEvent e) {
				Action closeAction = getCloseAction();
				if (closeAction != null) {
					closeActionState = closeAction.isEnabled();
					closeAction.setEnabled(false);
				}
				Action saveAction = getSaveAction();
				if (saveAction != null) {
					saveActionState = saveAction.isEnabled();
					saveAction.setEnabled(false);
				}
			}

			public void taskFinished(GlobalEvent e) {
				Action closeAction = getCloseAction();
				if (closeAction != null) {
					closeAction.setEnabled(closeActionState);
				}
				Action saveAction = getSaveAction();
				if (saveAction != null) {
					saveAction.setEnabled(saveActionState);
				}
			}
		};

		// The listener remains registered until close runs.
		Global.addGlobalListener(listener);
	}

	@Override
	public void close() {
		if (null != listener) {
			Global.removeGlobalListener(listener);
		}

		super.close();
	}


	@Override
	protected Action getSaveAction() {
		return getViewPanel().getAction(StdFunc.ActionType.SAVE);
	}

	@Override
	protected Action getCloseAction() {
		// A null here makes the task listener leave the close action alone.
		return reduced ? null : getViewPanel().getAction(StdFunc.ActionType.CLOSE);
	}

	@Override
	protected Action getCancelAction() {
		return reduced ? null : getViewPanel().getAction(StdFunc.ActionType.CANCEL);
	}

	private Action getSelectAction() {
		return getViewPanel().getAction(StdFunc.ActionType.SELECT);
	}

	private Action getLayoutAction() {
		return new AbstractAction(Labels.saveLayoutLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {

				// For any other panel type the action does nothing.
				if (getViewPanel() instanceof SelectPanelAdapter) {

					final SelectPanelAdapter viewPanel = (SelectPanelAdapter) getViewPanel();
					// The layout is saved from the inner select panel under the inner view's name.
					final String viewName = viewPanel.getInner().getViewDesc().getViewName();
					final ISelectDialogPanel selPanel = viewPanel.getInnerSelect();
					SelectDialog.saveLayout(selPanel, viewName);
				}
			}
		};
	}

}
