/*
 * Command panel that places a left-aligned button strip on its west side, holding one wait button
 * bound to the position view's show-all-in-GIS action.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 *  The Class GewPositionCmdPanel.
 */
public final class GewPositionCmdPanel extends AbstractCmdPanel {
	
	private static final long serialVersionUID = 1L;

	private final JPanel customCmdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	public GewPositionCmdPanel() {
		super(new BorderLayout());
	}

	public void init() {
		
		add(customCmdPanel, BorderLayout.WEST);
		
		// The cast requires the attached view panel to be a GewPositionViewPanel; any other type
		// throws ClassCastException.
		GewPositionViewPanel positionViewPanel = (GewPositionViewPanel) getViewPanel();
		customCmdPanel.add(new WaitButton(positionViewPanel.getShowAllInGISAction()));
	}


}
