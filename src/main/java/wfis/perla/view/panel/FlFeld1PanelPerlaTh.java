/*
 * Form panel variant on FlFeld1PanelTh that sets a versioned footer and reads the data source from
 * AUFTRAGNEHMER.
 */
package wfis.perla.view.panel;

import java.io.Serial;

import was.FlFeld1PanelTh;

import xcnf.core.Global;

public class FlFeld1PanelPerlaTh extends FlFeld1PanelTh {

	@Serial
	private static final long serialVersionUID = 1L;

	public FlFeld1PanelPerlaTh() {
		myBottomLeft = "PERLA Version " + Global.getImplementationVersion();
	}

	@Override
	protected String getDatenQuelleColumn() {
		return "AUFTRAGNEHMER";
	}
}
