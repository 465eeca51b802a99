/*
 * Provides the base for command bars whose standard buttons come from subclass-supplied actions.
 * init builds a left-aligned custom area and a right-aligned standard area, then adds one button
 * per non-null action in the order save, close, cancel. The save action gets a WaitButton and the
 * other two get an XJButton. Both area getters return null until init has run.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/** Base command panel with optional save, close and cancel buttons. */
public abstract class XCmdPanel extends AbstractCmdPanel {

	// --------------------------------------------------------------------------------------------------------------------------------
	// Konstanten
	// --------------------------------------------------------------------------------------------------------------------------------

    /** Serial id. */
    private static final long serialVersionUID = 1L;

	// --------------------------------------------------------------------------------------------------------------------------------
	// Datenelemente
	// --------------------------------------------------------------------------------------------------------------------------------

	/** benutzerdefinierbarer Bereich */
    protected JPanel customCmdPanel;

    /** Standardbereich */
    private JPanel standardCmdPanel;

	// --------------------------------------------------------------------------------------------------------------------------------
	// Methoden
	// --------------------------------------------------------------------------------------------------------------------------------
    
	public final JPanel getCustomCmdPanel() {
		// Null until init; subclasses can add their own buttons here.
		return customCmdPanel;
	}
	
	public final JPanel getStandardCmdPanel() {
		// Null until init has run.
		return standardCmdPanel;
	}

	/**
	 * @return Action
	 */
	protected abstract Action getSaveAction();
	
	/**
	 * @return Action
	 */
	protected abstract Action getCloseAction();
	
	/**
	 * @return Action
	 */
	protected abstract Action getCancelAction();
	
    /* (non-Javadoc)
     * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#init()
     */
	public void init() {
    	
    	// Both areas are recreated on each init call, so buttons added to an earlier
    	// customCmdPanel are not carried over.
    	customCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        standardCmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        setLayout(new BorderLayout());
        add(customCmdPanel, BorderLayout.WEST);
        add(standardCmdPanel, BorderLayout.EAST);
		
		// The save action is the only one wrapped in a WaitButton.
		Action action = getSaveAction();
		
		// A null action adds no button, so a subclass can omit save, close or cancel by returning
		// null.
		if (action != null) {
			standardCmdPanel.add(new WaitButton(action));
		}

		action = getCloseAction();
		
		if (action != null) {
			// The close button is placed right of save when both exist.
			standardCmdPanel.add(new XJButton(action));
		}
		
		action = getCancelAction();
		
		if (action != null) {
			// Cancel is always the rightmost standard button.
			standardCmdPanel.add(new XJButton(action));
		}
	}
}
