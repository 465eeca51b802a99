/*
 * Field form panel that reuses its superclass form, labels the footer with the implementation
 * version and reads the data source from the AUFTRAGNEHMER column. It also supplies its own
 * keylist layout for the M_UFERBEWUCHS item.
 */
package wfis.perla.view.panel;

import java.io.Serial;

import was.FlFeld1PanelBw;

import wfis.pdf.form.ItemParams;
import wfis.pdf.form.KeylistItemParams;

import xcnf.core.Global;

public class FlFeld1PanelPerla extends FlFeld1PanelBw {

	@Serial
	private static final long serialVersionUID = 1L;

	public FlFeld1PanelPerla() {
		// Set after the superclass constructor has run, so it replaces any footer text assigned
		// there.
		myBottomLeft = "PERLA Version " + Global.getImplementationVersion();
	}

	@Override
	protected ItemParams createUferbewuchsParams() {
		return new KeylistItemParams(this, "M_UFERBEWUCHS", 3, 6, "4 0.4 4 0.4 4 0.8", "1 4 2 64 8 16384 4096 8192");
	}

	@Override
	protected String getDatenQuelleColumn() {
		return "AUFTRAGNEHMER";
	}
}
