/*
 * After a store, rejects saved sampling rows whose DATUM is already used by another sampling.
 * updateAfterStore runs the inherited handling first. For each inherited row in myRows that has a
 * DATUM, it counts PERLA_PN rows with equal MST_NR, DATUM, EXPORT_NR and PNST_NR but a different
 * PN_NR, and any match aborts with an UpdaterException. getMasterBaseRowIndizes replaces the
 * inherited choice of master rows with those whose PN_NR occurs in the detail model.
 */
package wfis.perla.view.updater;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.RefreshMasterRowsUpdater;
import xcnf.core.view.updater.UpdaterException;

public final class PhysiographieRefreshMasterUpdater extends RefreshMasterRowsUpdater {

	@Override
	public void updateAfterStore(final ViewModel model) throws UpdaterException {
		super.updateAfterStore(model);
		for (Integer row : myRows) {
			Date datum = ViewModels.getValueAt(model, row, "DATUM", Date.class);
			if (datum == null) {
				continue;
			}
			Long pnNr = ViewModels.getValueAt(model, row, "PN_NR", Long.class);
			Long exportNr = ViewModels.getValueAt(model, row, "EXPORT_NR", Long.class);
			Long mstNr = ViewModels.getValueAt(model, row, "MST_NR", Long.class);
			// A null PNST_NR becomes -1, so the query binds a concrete value; comparing with null
			// under = would match no row.
			Long pnstNr = ViewModels.getValueAtQuietly(model, row, "PNST_NR", Long.class);
			if (null == pnstNr) {
				pnstNr = -1L;
			}
			// Prüfen, ob eine andere Probenahme mit gleichem Datum existiert
			final String sql = "select count(1) from PERLA_PN where MST_NR=? AND DATUM=? AND EXPORT_NR=? AND PN_NR !=? and pnst_nr=?";
			try {
				int duplicates = SqlExecutor.selectSingleValue(model.getViewContext(), sql, Integer.class, new Object[] { mstNr, datum, exportNr, pnNr, pnstNr });
				// A single colliding row is enough to reject the store.
				if (duplicates > 0) {
					throw new UpdaterException("Probenahmedatum und Uhrzeit schon vergeben Datum:" + datum, false);
				}
			} catch (SQLException e) {
				// A database error while counting is wrapped into an UpdaterException.
				throw new UpdaterException("Fehler beim Lesen von Probenahmen", e, true);
			}
		}
	}

	/**
	 * Liefert die Zeilennummern des Masters für welche die PN_NR mit den PN_NR des Details
	 * übereinstimmen.
	 */
	@Override
	protected int[] getMasterBaseRowIndizes(final ViewModel detailModel) {

		ViewModel masterModel = detailModel.getMasterModel();

		Set<Integer> masterRows = new HashSet<>();

		int pnNrColumnIndex = detailModel.findColumn("PN_NR");
		int masterPnNrColumnIndex = masterModel.findColumn("PN_NR");

		// Compares every detail row with every master row. Detail PN_NR must be non-null, since
		// equals is called on it. The set keeps a master row once even when several detail rows
		// match it.
		for (int detailRow = 0; detailRow < detailModel.getRowCount(); detailRow++) {
			Object pnNr = detailModel.getValueAt(detailRow, pnNrColumnIndex);
			int masterRowCount = masterModel.getRowCount();
			for (int masterRow = 0; masterRow < masterRowCount; masterRow++) {
				if (pnNr.equals(masterModel.getValueAt(masterRow, masterPnNrColumnIndex))) {
					masterRows.add(masterRow);
				}
			}

		}

		// Aus den ermittelten Zeilennummern wird ein Array erstellt
		return masterRows.stream().mapToInt(Integer::intValue).toArray();

	}

}
