/*
 * Result model that hangs below a probe master model and holds at most one assessment row per
 * probe. Insertion needs exactly one linked probe row with no taxa flagged. A new row is prefilled
 * from bit flags in the probe's M_BIOKOMPONENTE value. The macrophyte column gets value 5 and a
 * remark when a physiography row with MV_BEGR_NR exists for the probe's PN_NR. Otherwise it gets
 * 7.
 */
package wfis.perla.view.model;

import java.sql.SQLException;
import java.util.Optional;
import java.util.stream.IntStream;

import wfis.perla.view.column.ColumnConstants;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class PerlaWbtErgebnisFlModel extends SimpleViewModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Appended to BEMERKUNGEN when a new row's macrophyte assessment is forced to 5.
	 */
	private static final String MV_BEMERKUNG = "Die Makrophyten-Bewertung ist aufgrund der angegebenen Makrophytenverödung \"schlecht\"";

	@Override
	public boolean canInsert(final boolean acl) {
		final ViewModel probe = getMasterModel();
		if (probe == null) {
			return false;
		}
		// Yields an empty array when no satellite links this model, and that makes the
		// single-probe check below fail.
		final int[] masterRows = getMasterBaseRowIndizes(this);
		if (!isLinkedToExactOneProbe(masterRows) || existTaxaInProbe(probe, masterRows)) {
			return false;
		}
		// Refuses a second row, so each linked probe gets at most one result row.
		return getRowCount() == 0 && super.canInsert(acl);
	}

	@Override
	protected void initRow(final int row, final int base) {
		super.initRow(row, base);
		final ViewModel probeModel = getMasterModel();
		if (probeModel == null) {
			return;
		}
		final int probeRow = getMasterBaseRow();
		if (probeRow < 0) {
			return;
		}
		// The master value is a bit mask, and each tested bit prefills one assessment column. For
		// example, 0x8C sets the columns for 0x80, 4 and 8, while 0x04 sets only the macrophyte
		// column.
		final int biokomp = ((Number) ViewModels.getValueAt(probeModel, probeRow, "M_BIOKOMPONENTE", Number.class)).intValue();
		if ((biokomp & 0x80) != 0) {
			ViewModels.setValueAt(this, 7, row, ColumnConstants.BEWERTUNG_D_COLUMN_NAME);
		}
		if ((biokomp & 4) != 0) {
			final boolean mv = hasMakrophytenveroedung(probeModel, probeRow);
			ViewModels.setValueAt(this, mv ? 5 : 7, row, ColumnConstants.BEWERTUNG_M_COLUMN_NAME);
			if (mv) {
				final Object bemerkungen = ViewModels.getValueAt(this, row, "BEMERKUNGEN");
				// An existing remark is kept and the text is appended after a space. An empty cell
				// receives the text alone.
				ViewModels.setValueAt(this, bemerkungen == null ? MV_BEMERKUNG : bemerkungen + " " + MV_BEMERKUNG, row, "BEMERKUNGEN");
			}
		}
		if ((biokomp & 8) != 0) {
			ViewModels.setValueAt(this, 7, row, ColumnConstants.BEWERTUNG_POD_COLUMN_NAME);
		}
	}

	private boolean hasMakrophytenveroedung(final ViewModel probeModel, final int probeRow) {
		final Long pnNr = (Long) ViewModels.getValueAt(probeModel, probeRow, "PN_NR", Long.class);
		try {
			// Returns true as soon as the query yields a value for the probe's PN_NR. The value
			// itself is not inspected.
			final Optional<Integer> mvNr = SqlExecutor.selectOptionalValue(getViewContext(), "select MV_BEGR_NR from PERLA_PHYSIOGRAFIE_FL where PN_NR=?",
					Integer.class, pnNr);
			return mvNr.isPresent();
		} catch (final SQLException exc) {
			// Database errors are rethrown unchecked, so they end the row initialisation instead
			// of being swallowed.
			throw new IllegalStateException(exc);
		}
	}

	private static boolean isLinkedToExactOneProbe(final int[] masterRows) {
		return masterRows.length == 1;
	}

	private static boolean existTaxaInProbe(final ViewModel probe, final int[] masterRows) {
		// A master model without a C_TAXA column is treated as having no taxa, so insertion is not
		// blocked on that ground.
		final int colCTaxa = probe.findColumn("C_TAXA");
		if (colCTaxa < 0) {
			return false;
		}
		// True if any linked probe row has its C_TAXA flag set.
		return IntStream.of(masterRows).mapToObj(probeRow -> (Boolean) probe.getValueAt(probeRow, colCTaxa)).anyMatch(Boolean::booleanValue);
	}

	private static int[] getMasterBaseRowIndizes(final ViewModel model) {
		final ViewSatellite sat = model.getSatellite();
		return sat == null ? new int[0] : sat.getBaseRowIndizes();
	}
}
