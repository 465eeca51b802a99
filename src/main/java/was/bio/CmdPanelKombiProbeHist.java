/*
 * Variant of the combined probe command panel that offers only the PDF protocol action and never
 * the status transition.
 */
package was.bio;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;

public final class CmdPanelKombiProbeHist extends CmdPanelKombiProbe {
	private static final long serialVersionUID = 1L;

	public CmdPanelKombiProbeHist() {
	}

	/**
	 * Replaces the parent's init without calling it, so no status action is registered on any
	 * system type. The print action and its button are built as in the parent.
	 */
	@Override
	public void init() {
		Action printAction = new AbstractAction("Protokoll --> PDF") {
	        private static final long serialVersionUID = 1L;
		
			@Override
			public void actionPerformed(ActionEvent evt) {
				doPrintProtocol();
			}
	    };
	    getViewPanel().getActionHandler().add(printAction, 80);
	    
		JPanel buttonPanel = new JPanel();
		XJButton  printButton = new XJButton();
		printButton.setAction(printAction);
		buttonPanel.add(printButton);
	    
		setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
	}

}
