/*
 * Runs the graded limit-list evaluation AuswGGWL for the panel's current view context.
 */
package gew.ausw.ggwlneu;

import gew.ausw.SelectionRefreshAuswertungViewPanel;

public final class AuswertungViewPanel extends SelectionRefreshAuswertungViewPanel {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doAnalyse() {
		doAnalyse(new AuswGGWL(getViewContext()));
	}
}
