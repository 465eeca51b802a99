/*
 * View panel that, at final initialisation, turns on switch rendering for its configuration table
 * with argument 3.
 */
package gew.ausw.fracht;

import gew.ausw.AuswViewPanel;

public final class FrachtViewPanel extends AuswViewPanel {

	private static final long serialVersionUID = 1L;

	@Override
	protected void finalInit() {
		getCnfTable().setSwitchRendering(true, 3);
	}
}
