/*
 * Import command variant that names its import view and checks a probe number through
 * ImportHelper, writing any returned hint into the same source row.
 */
package wfis.perlodes.view.panel.cmd;

import java.sql.SQLException;

import wfis.perla.ImportHelper;

import xcnf.core.view.model.ViewModel;

public final class CmdPanelPerlodesImportFa extends CmdPanelPerlodesImport
{
	private static final long serialVersionUID = 1L;

	@Override
	protected String getImportView()
	{
		return "OFW_PROBE_AUSW_ZOO";
	}

	@Override
	protected void checkProbe(final ViewModel srcModel, final int zeilePerlodes, final String probeNummer) throws SQLException
	{
		// Only a present result reaches writeHinweise; an empty Optional leaves the row untouched.
		ImportHelper.checkInvalidForFachanwendung(srcModel.getViewContext(), probeNummer, srcModel, zeilePerlodes, "PROB_NR")
			.ifPresent(hinweis -> writeHinweise(srcModel, zeilePerlodes, hinweis));
	}
}
