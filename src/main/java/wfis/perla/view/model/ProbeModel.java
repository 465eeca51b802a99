/*
 * Table model that recomputes each row's evaluation and a combined C_GESAMT flag on configuration
 * and on refresh. It also limits editing of some columns by the row's biological component, site
 * type and program variant. configure first resolves the indices of the C_ check columns that
 * exist. calculate then builds one PERLA_MESSWERT model per pass and hands it, with each row, to
 * BioAusws.calculateProbeAusw.
 */
package wfis.perla.view.model;

import java.io.IOException;
import java.io.Serial;
import java.util.Arrays;
import java.util.stream.IntStream;

import was.bio.BioAusws;
import was.bio.BioConstants;

import wfis.perla.Variants;

import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.AbstractViewTableModel;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class ProbeModel extends SimpleViewModel {

	@Serial
	private static final long serialVersionUID = 1L;

	private static final String GESAMT_COL_NAME = "C_GESAMT";
	// @formatter:off
	private static final String[] C_COL_NAMES = {
			"C_AUSW_AKTUELL",
			"C_AUSW_VOLLSTAENDIG",
			"C_BEARBEITER_PROBE",
			"C_DATUM",
			"C_FOTOS",
			"C_PHYS",
			"C_PROBENEHMER",
			"C_TAXA",
			"C_OA",
			"C_TAXA_D",
			"C_ZUG_VOL",
			"C_AUSGANGS_VOL",
			"C_OBIO",
			"C_FLAECHE"
	};
	// @formatter:on

	private int[] cColIndexis;

	@Override
	public void configure() {
		// Absent check columns are dropped, so C_GESAMT is judged only on columns this view has;
		// this must run before calculate reads cColIndexis.
		cColIndexis = Arrays.stream(C_COL_NAMES).mapToInt(((AbstractViewTableModel) this)::findColumn).filter(columnIndex -> columnIndex >= 0).toArray();
		calculate(IntStream.range(0, getRowCount()));
	}

	/**
	 * Recomputes only the refreshed rows, reusing the indices resolved in configure.
	 */
	protected void refreshHook(int... refreshedRows) {
		calculate(Arrays.stream(refreshedRows));
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Each rule below can only narrow what the superclass allows, never widen it.
		if (!super.isCellEditable(rowIndex, columnIndex)) {
			return false;
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"ZUGVOLUMEN", "AUSGANGS_VOL"})) {
			return BioAusws.isZP(this, rowIndex, "M_BIOKOMPONENTE");
		}
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"BEPROBTE_FLAECHE"})) {
			return BioAusws.isMZB(this, rowIndex, "M_BIOKOMPONENTE");
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"TEILHABITAT_PROZ"})) {
			return BioAusws.isMZB(this, rowIndex, "M_BIOKOMPONENTE") && !BioConstants.isFl(this, rowIndex, "MST_TYP");
		}
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"LABOR_FAKTOR"})) {
			// Editable only for MZB rows for which BioConstants.isFl holds in the TH variant.
			return BioAusws.isMZB(this, rowIndex, "M_BIOKOMPONENTE") && isFlTh(this, rowIndex);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] {"MAKROPHYTENVEROEDUNG", "MAKROPHYTENVEROEDUNG_BEGRUENDUNG_NR", "NATUERLICHE_MAKROPHYTENFREIHEIT"})) {
			return !BioAusws.isFliessgewaesserProbe(this, rowIndex);
		}

		return true;
	}

	private void calculateProbeAusw(final int rowIndex, final ViewModel messwertModel) {
		try {
			BioAusws.calculateProbeAusw(this, rowIndex, messwertModel);
		} catch (IOException exc) {
			// The checked IOException is rethrown unchecked so it can pass out of the IntStream
			// lambda in calculate.
			throw new IllegalStateException(exc);
		}
		ViewModels.silentSetValueQuietly(this, getCGesamt(rowIndex, this), rowIndex, GESAMT_COL_NAME);
	}

	private void calculate(final IntStream rowsToCalculate) {
		// One measurement model is generated per pass and shared by every row in it.
		final var messwertModel = ViewModelGenerators.generateViewModel(getViewContext(), "PERLA_MESSWERT", true);
		rowsToCalculate.forEach(row -> calculateProbeAusw(row, messwertModel));
	}

	private Boolean getCGesamt(final int row, final ViewModel model) {
		// True only if every resolved check cell is Boolean.TRUE; null or FALSE fails the row.
		// With no resolved columns, allMatch on the empty stream gives true.
		return Arrays.stream(cColIndexis).allMatch(columnIndex -> Boolean.TRUE.equals(model.getValueAt(row, columnIndex)));
	}

	private static boolean isFlTh(ViewModel model, int rowIndex) {
		// Outside the TH variant the result is always false, whatever the site type.
		final boolean isTh = Variants.getVariantFor(model.getViewContext()) == Variants.Variant.TH;
		return isTh && BioConstants.isFl(model, rowIndex, "MST_TYP");
	}

}
