/*
 * Variant of FlFeld1PanelBw that uses MST_NR as the MST column and shows a different bottom-left
 * caption. It also lays out WFG_NR as five pairs and builds M_UFERBEWUCHS without the base
 * version's fifth string argument.
 */
package was;

import wfis.pdf.form.ItemParams;
import wfis.pdf.form.KeylistItemParams;

public class FlFeld1PanelTh extends FlFeld1PanelBw {
	private static final long serialVersionUID = 1L;

	public FlFeld1PanelTh() {
		// The getMstColumn override is already in effect inside this call, so the base field
		// initialisers pick MST_NR.
		super();
		myBottomLeft = "FIS Gewässer";
	}

	@Override
	protected String getMstColumn() {
		return "MST_NR";
	}

	@Override
	protected ItemParams createUferbewuchsParams() {
		return new KeylistItemParams(this, "M_UFERBEWUCHS", 3, 6, "4 0.4 4 0.4 4 0.8");
	}

	@Override
	protected KeylistItemParams createWfgNrParams() {
		return new KeylistItemParams(this, "WFG_NR", 3, 10, "3 0.8 3 0.8 3 0.8 3 0.8 3 0.8");
	}
}
