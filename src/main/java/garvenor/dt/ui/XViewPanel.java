/*
 * Extends the simple view panel with lazily created close and cancel actions and a parent-frame
 * lookup. That lookup falls back to walking the container hierarchy when the base class finds no
 * frame. Close asks the frame to close through the vetoable setClosed(true). Cancel calls
 * discardClose and then disposes the frame directly. If no enclosing internal frame is found, both
 * actions log an error and do nothing.
 */
package garvenor.dt.ui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * Abstract classes for simple views.
 */
public abstract class XViewPanel extends SimpleViewPanel {

	// ------------------------------------------------------------------------------------------------
	// Logger
	// ------------------------------------------------------------------------------------------------

	/** Serial id. */
	private static final long serialVersionUID = 1L;

	/**
	 * Records the missing-frame error and the ignored close veto.
	 */
	private static final Logger logger = LoggerFactory.getLogger(XViewPanel.class);

	// ------------------------------------------------------------------------------------------------
	// Datenelemente
	// ------------------------------------------------------------------------------------------------
	
    private Action closeAction;
    
    /**
     * Created on first request by getCancelAction and then reused.
     */
    private Action cancelAction;

	// ------------------------------------------------------------------------------------------------
	// Methoden
	// ------------------------------------------------------------------------------------------------

	/**
	 * @return the closeAction
	 */
	public Action getCloseAction() {
		// Each action is built once, and the same instance is returned afterwards, so all buttons
		// bound to it share its enabled state.
		if (null == closeAction) {
			closeAction = new AbstractAction("Schließen") {
				
				/** Serial id. */
				private static final long serialVersionUID = 1L;

				/* (non-Javadoc)
			     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			     */
				@Override
				public void actionPerformed(final ActionEvent event) {
					// Uses the overridden lookup below, which also finds frames further up the
					// container chain.
					final JInternalFrame frame = getParentFrame();
					if (null == frame) {
						logger.error("This should never happen.");
						return;
					}
					try {
						// A vetoed close is only logged as a warning, and the frame stays open.
						frame.setClosed(true);
					} catch (final PropertyVetoException exc) {
						logger.warn("ignored Exception", exc);
					}
				}
				
			};
		}
		return closeAction;
	}

	/**
	 * @return the cancelAction
	 */
	public Action getCancelAction() {
		if (null == cancelAction) {
			// Cancel, unlike close, does not go through setClosed.
			cancelAction = new AbstractAction("Abbrechen") {
				
				/** Serial id. */
				private static final long serialVersionUID = 1L;

				/* (non-Javadoc)
			     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			     */
				@Override
				public void actionPerformed(final ActionEvent event) {
					final JInternalFrame frame = getParentFrame();
					if (null == frame) {
						logger.error("This should never happen.");
						return;
					}
					
					// discardClose runs before the frame is disposed.
					discardClose();
					
					// dispose closes the frame without the vetoable setClosed path, so vetoable
					// listeners cannot keep it open.
					frame.dispose();
				}
				
			};
		}
		return cancelAction;
	}

	/* (non-Javadoc)
	 * @see xcnf.core.view.panel.SimpleViewPanel#getParentFrame()
	 */
	@Override
	public JInternalFrame getParentFrame() {
		
		// The framework's lookup is tried first, and the container walk runs only when it yields
		// null.
		JInternalFrame frame = super.getParentFrame();
		
		if (null == frame) {
			// nächsten umgebenden InternalFrame suchen
			Container tmp = getParent();
			// For a panel inside a scroll pane inside an internal frame's content pane, the loop
			// climbs parent by parent until it reaches the JInternalFrame.
			while (tmp != null) {
				if (tmp instanceof JInternalFrame) {
					frame = (JInternalFrame) tmp;
					break;
				}
				tmp = tmp.getParent();
			}
		}

		// Null when neither the base class nor any ancestor container provides a JInternalFrame.
		return frame;
	}
}
