/*
 * Adds one "--> PDF" button whose action SwingWorkers.newCancellableBackgroundAction builds around
 * printFp1. printFp1 hands the current view panel to Protokolle.printFullyPhysFl. The same action
 * object is also registered with the view panel's action handler, so the button and the handler
 * trigger the same work. A failure is reported through Global.err with a "PDF creation failed"
 * message.
 */
package was;

import gew.pdf.Protokolle;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelFlPhysiografie extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	public void init() {
		setLayout(new BorderLayout());
		Action pdfAction = SwingWorkers.newCancellableBackgroundAction(
			"--> PDF",
			null,
			new FunctionThatThrows<Void, Void, Exception>() {
				@Override
				public final Void applyThrows(Void theNull)
						throws IOException, InterruptedException {
					printFp1();
					return null;
				}
			},
			failure -> Global.err(getViewContext(), "PDF-Erstellung " +
												  "fehlgeschlagen", failure));
		JButton druckButton = new XJButton(pdfAction);
		getViewPanel().getActionHandler().add(pdfAction, 4);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(druckButton);
		add(buttonPanel, BorderLayout.CENTER);
	}

	void printFp1() throws IOException, InterruptedException {
		Protokolle.printFullyPhysFl(getViewPanel());
	}
}
