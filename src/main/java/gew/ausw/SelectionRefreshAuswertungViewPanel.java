/*
 * Runs checkGewMwSel for SEL_GUETE_NR and SEL_NAME after each inherited refresh, then returns the
 * inherited result.
 */
package gew.ausw;

import garvenor.dt.ui.AuswertungViewPanel;

public abstract class SelectionRefreshAuswertungViewPanel extends AuswertungViewPanel {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean doRefresh(boolean reload) {
		boolean ret = super.doRefresh(reload);
		checkGewMwSel("SEL_GUETE_NR", "SEL_NAME");
		return ret;
	}
}
