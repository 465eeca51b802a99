/*
 * Builds a command bar with a cancel button and a transfer button for a view panel's table.
 * parseParams must supply the AssignCmdPanel target before the transfer button is pressed. init
 * registers a selection listener that enables the transfer button only while exactly one row is
 * selected and that row is not new in the view model. close removes that listener again. Both
 * buttons close the parent frame; the transfer button first hands the view model and selected
 * model row to the target.
 */
package garvenor.dt.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * CmdPanel zum Übernehmen einer Zeile 
 */
public final class TransferCmdPanel extends AbstractCmdPanel {
    
//	------------------------------------------------------------------------------------------------
//	Logger
//	------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = 1L;
    /**
     * Used only to record the veto exceptions that both buttons ignore when closing the frame.
     */
    private static final Logger logger = LoggerFactory.getLogger(TransferCmdPanel.class);
    
//  ------------------------------------------------------------------------------------------------
//  Datenelemente
//  ------------------------------------------------------------------------------------------------
    
	
	private AssignCmdPanel target;

    /**
     * Left-aligned area; this class adds nothing to it.
     */
    private JPanel customCmdPanel;

    /**
     * Right-aligned area holding the cancel and transfer buttons, in that order.
     */
    private JPanel standardCmdPanel;
    
    /**
     * Holds the listener created in the transfer action's initializer, so close() can remove the
     * same instance from the selection model.
     */
    private final ListSelectionListener[] listSelectionListener = new ListSelectionListener[1];
    
//  ------------------------------------------------------------------------------------------------
//  Methoden
//  ------------------------------------------------------------------------------------------------
    
    /** 
     * constructor
     */
    public TransferCmdPanel() { }
    
   

	/* (non-Javadoc)
	 * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#parseParams(java.lang.Object)
	 */
	public void parseParams(Object params) {
		// Anything other than an AssignCmdPanel is rejected, including null, because instanceof is
		// false for null.
		if (!(params instanceof AssignCmdPanel))
			throw new IllegalArgumentException();
		
		// Kept for the transfer action, which calls transferRow on it.
		target = (AssignCmdPanel) params;
	}

	/* (non-Javadoc)
     * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#init()
     */
	public void init() {
        customCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        standardCmdPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // The BorderLayout places the custom area on the left (WEST) and the standard buttons on
        // the right (EAST).
        setLayout(new BorderLayout());
        add(customCmdPanel, BorderLayout.WEST);
        add(standardCmdPanel, BorderLayout.EAST);
        
        // Cancel only closes the parent frame, and nothing is transferred.
        standardCmdPanel.add(new XJButton(new AbstractAction("Abbrechen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // setClosed(true) can be vetoed by a vetoable listener; the veto is only
                    // logged and the frame then stays open.
                    getViewPanel().getParentFrame().setClosed(true);
                } catch (PropertyVetoException e) {
                    // should never happen
                    Loggers.logIgnoredThrowable(logger, e);
                }
            }

        }));

        // The instance initializer below runs while the action is constructed inside init, so
        // getViewPanel() must already return a panel with its table at that point.
        standardCmdPanel.add(new XJButton(new AbstractAction("Übernehmen") {
            private static final long serialVersionUID = 1L;
            {
            	// nur aktiv bei genau einer selektierten, bereits gespeicherten Zeile
            	listSelectionListener[0] = new ListSelectionListener() {
    				
    				@Override
    				public void valueChanged(final ListSelectionEvent e) {
    					// Intermediate events during a drag selection are skipped, and only the
    					// settled selection is evaluated.
    					if (!e.getValueIsAdjusting()) {
    						final JTable table = getViewPanel().getJTable();
    						// With two rows selected the button is disabled. With one row that
    						// isNew reports as false, it is enabled. The && short-circuits, so
    						// isNew is only asked when exactly one row is selected.
    						final boolean enabled = (table.getSelectedRowCount() == 1)
    						&& !getViewPanel().getViewModel().isNew(JTables.selectedModelRowOf(table));
    						
    						// Resolves to the enclosing action's setEnabled, which also enables or
    						// disables the button bound to it.
    						setEnabled(enabled);
    					}
    					
    				}
    			};
    			// Must be matched by the removal in close(), or the table keeps calling into this
    			// panel.
    			getViewPanel().getJTable().getSelectionModel().addListSelectionListener(listSelectionListener[0]);
    			// Sets the initial state from the current selection, because the listener only
    			// reacts to later changes.
    			setEnabled((getViewPanel().getJTable().getSelectedRowCount() == 1)
    			&& !getViewPanel().getViewModel().isNew(JTables.selectedModelRowOf(getViewPanel().getJTable())));
            }
            @Override
            public void actionPerformed(ActionEvent event) {
            	// Uses the target stored by parseParams, so parseParams must have run before this
            	// button is used.
            	target.transferRow(getViewPanel().getViewModel(), JTables.selectedModelRowOf(getViewPanel().getJTable()));
                try {
                    // The frame is closed only after transferRow returns; if transferRow throws,
                    // the frame stays open.
                    getViewPanel().getParentFrame().setClosed(true);
                } catch (PropertyVetoException e) {
                    // should never happen
                    Loggers.logIgnoredThrowable(logger, e);
                }
            }
        }));

    }
   
	/* (non-Javadoc)
     * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#close()
     */
    @Override
	public void close() {
    	// The listener is detached before the base class closes the panel.
    	getViewPanel().getJTable().getSelectionModel().removeListSelectionListener(listSelectionListener[0]);
    	super.close();
       
    }

}
