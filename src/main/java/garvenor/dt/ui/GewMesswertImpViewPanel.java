/*
 * View panel whose save check also rolls back all pending model changes when the inherited check
 * returns REFRESH, so the refresh starts from the stored data without those edits.
 */
package garvenor.dt.ui;

import xcnf.core.view.Viewlet;
import xcnf.core.view.panel.SimpleViewPanel;

@Deprecated(forRemoval=true, since="11.1")
public final class GewMesswertImpViewPanel extends SimpleViewPanel
{
	private static final long serialVersionUID = 1L;

	@Override
	public Viewlet.SaveType checkForSave(boolean reload)
	{
		Viewlet.SaveType option = super.checkForSave(reload);

		// Aenderungen nicht speichern?
		if (option == Viewlet.SaveType.REFRESH)
		{
			// alle Aenderungen zuruecksetzen
			this.getViewModel().rollback();
		}

		return option;
	}
}
