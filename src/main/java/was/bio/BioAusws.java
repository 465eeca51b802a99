/*
 * Computes biological evaluation figures from rows of ViewModel tables. These include density
 * conversions, diatom shell totals and percentages, parts of the scatter measure (Streuungsmaß),
 * plankton volume and dry mass, and bitmask tests on component and sample-type columns. Every
 * method is static, and values are read from and written to columns by name. updatePlankton turns
 * MESSWERT into INDIVIDUEN according to DIMENSION_NR and then recomputes VOLUMEN from INDIVIDUEN.
 * calculateProbeAusw reloads the measurement model for one sample, sums the rows flagged ORIGINAL,
 * and writes the totals into the evaluation row, each gated by a bit of BIOK_NR.
 */
package was.bio;

import java.io.IOException;
import java.util.Objects;
import java.util.stream.LongStream;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class BioAusws {

	/**
	 * Sampled area used by indToIndM2 when the caller passes none.
	 */
	private static final double DEFAULT_BEPROBTE_FLAECHE = 1.25d;

	/**
	 * Serves as both the fixed numerator 30 and the default lab factor, so a null lab factor gives
	 * a ratio of exactly 1.
	 */
	private static final double DEFAULT_LABORFAKTOR = 30;

	/**
	 * Scale for all percentages here; it is also the upper bound on the shell percentage accepted
	 * by calculateGesamtZahlSchalen.
	 */
	private static final int MAX_PROCENT = 100;

	private BioAusws() {
		// Utility class
	}

	/**
	 * Double.isFinite is false for both infinities and NaN, so a division by zero (1.0/0.0) or
	 * 0.0/0.0 yields null instead of a non-finite number.
	 */
	private static Double convertInfinityToNull(double valueToCheck) {
		return Double.isFinite(valueToCheck) ? valueToCheck : null;
	}

	/**
	 * Same check as convertInfinityToNull, but with a primitive 0.0 fallback for callers that
	 * return double.
	 */
	private static double convertInfinityToDecimalNull(double valueToCheck) {
		return Double.isFinite(valueToCheck) ? valueToCheck : 0.0;
	}

	/**
	 * Berechnet Ind/m^2 aus Ind/P und Parametern.
	 * <p>
	 * Ind/m^2 = (messwert / beprobteFLaeche) * (30 / laborFaktor)
	 * </p>
	 */
	public static Double indToIndM2(double messwert, Number beprobteFlaeche,
			Number laborFaktor) {
		// Evaluated left to right. For example, messwert 50, area null (so 1.25) and lab factor 15
		// give 50/1.25 = 40, times 30/15 = 2, which is 80. A zero area or zero factor makes the
		// result non-finite, so it comes back as null.
		return convertInfinityToNull(messwert
				/ (beprobteFlaeche != null ? beprobteFlaeche.doubleValue()
						: DEFAULT_BEPROBTE_FLAECHE) * (DEFAULT_LABORFAKTOR
								/ (laborFaktor != null ? laborFaktor.doubleValue() : DEFAULT_LABORFAKTOR)));
	}

	/**
	 * The formula equals n*100/(100-p), which extrapolates the counted shells to the total when p
	 * percent lies elsewhere. For example, p=20 and n=40 give 40 + 40/80*20 = 50. The guard avoids
	 * dividing by zero or a negative number at p>=100 and returns null when no shells were
	 * counted.
	 */
	public static Double calculateGesamtZahlSchalen(double prozentSchalen, int anzahlSchalen) {
		return prozentSchalen >= MAX_PROCENT || anzahlSchalen == 0 ? null
				: convertInfinityToNull(anzahlSchalen + anzahlSchalen / (MAX_PROCENT - prozentSchalen) * prozentSchalen);
	}

	/**
	 * Berechnet für eine Messwertzeile einen Teilparameter (Zähler) des
	 * Streuungsmaßes.
	 */
	public static double calculateStreuungsmassZaehlerForIndikatorTaxa(ViewModel model, int rowIndex, double saprobienIndex, Number abundanzziffer,
			String saprobiewertColumnName, String indikationsgewichtColumnName) {
		// The contribution of one taxon is (s - SI)^2 * A * G. A row without a saprobic value
		// contributes 0. When a value is present, abundanzziffer must be non-null, and its
		// fraction is dropped by intValue.
		Number saprobiewert = (Number) ViewModels.getValueAtQuietly(model, rowIndex, saprobiewertColumnName,
				Number.class);
		return saprobiewert == null ? 0
				: Math.pow(saprobiewert.doubleValue() - saprobienIndex, 2) * abundanzziffer.intValue()
						* retrieveIndikationsgewicht(model, rowIndex, indikationsgewichtColumnName);
	}

	public static double retrieveIndikationsgewicht(ViewModel model, int rowIndex, String indikationsgewichtColumnName) {
		Number indikationsgewicht = (Number) ViewModels.getValueAtQuietly(model, rowIndex,
				indikationsgewichtColumnName, Number.class);
		// A missing weight becomes 1.0 so that it leaves the product in the numerator unchanged.
		return indikationsgewicht == null ? 1.0 : indikationsgewicht.doubleValue();
	}

	public static double calculateStreuungsmass(double streuungsmassZaehler, double streuungsmassNenner,
			int anzahlTaxa) {
		// Computes sqrt(Z / ((n-1)*N)). For example, Z=8, n=3 and N=4 give sqrt(8/8) = 1. One
		// taxon or none gives 0, and N=0 yields infinity or NaN, which is mapped to 0.
		return anzahlTaxa > 1 ? convertInfinityToDecimalNull(Math.sqrt(streuungsmassZaehler / ((anzahlTaxa - 1) * streuungsmassNenner)))
				: 0;
	}

	public static double calculateAnteilRoteArten(int anzahlRoteArten, int anzahlTaxa) {
		// The double cast avoids integer division. For example, 3 of 12 taxa gives 25.0;
		// non-positive counts give 0.
		return anzahlRoteArten > 0 && anzahlTaxa > 0 ? ((double) anzahlRoteArten / anzahlTaxa) * MAX_PROCENT : 0;
	}

	public static double calculateVersauerungszeiger(int versauerungszeigerArten, int anzahlTaxa) {
		// Same percentage rule as calculateAnteilRoteArten: 4 of 16 taxa gives 25.0.
		return versauerungszeigerArten > 0 && anzahlTaxa > 0
				? ((double) versauerungszeigerArten / anzahlTaxa) * MAX_PROCENT : 0;
	}

	public static Double calclulateBioVolumen(ViewModel viewModel, int rowIndex, double volumenBiokomponente) {
		Number volumen = (Number) ViewModels.getValueAtQuietly(viewModel, rowIndex, "VOLUMEN",
				Number.class);
		// Share of this row's VOLUMEN in the component total, in percent. For example, 5 of 20
		// gives 25.0. The result is null when the row has no volume or the total is not positive.
		return volumen == null || volumenBiokomponente <= 0 ? null
				: convertInfinityToNull(volumen.doubleValue() / volumenBiokomponente * MAX_PROCENT);
	}

	private static boolean isBiokomponenete(ViewModel model, int row, String biokColumnName,
			int biokomponenteToCheck) {
		// The component column is a bitmask; the test is true if any bit of the given mask is set,
		// and false when the cell is null.
		Integer biok = (Integer) ViewModels.getValueAt(model, row, biokColumnName, Integer.class);
		return biok != null && (biok & biokomponenteToCheck) != 0;
	}

	public static boolean isDiatomen(ViewModel model, int row, String biokColumnName) {
		// Mask 128 is bit 8; isProzSchalen and updatePlankton rely on this test.
		return isBiokomponenete(model, row, biokColumnName, 128);
	}

	public static boolean isMZB(ViewModel model, int row, String biokColumnName) {
		return isBiokomponenete(model, row, biokColumnName, 3); // Bit 1 und 2
	}

	public static boolean isZP(ViewModel model, int row, String biokColumnName) {
		return isBiokomponenete(model, row, biokColumnName, 32); // Bit 6
	}

	public static Double calculateProzentForDimSchalen(double messwert, double gesamtzahlBenthischSchalen) {
		// With no positive total there is nothing to relate to, so the raw measurement is returned
		// unchanged.
		if (gesamtzahlBenthischSchalen <= 0) {
			return messwert;
		}
		// For example, 30 of 120 shells gives 25.0, rounded to two decimals.
		double proz = (messwert / gesamtzahlBenthischSchalen) * 100;
		return Utilities.roundDouble(proz, 2);
	}

	public static Double calculateIndividuenForDimProzent(double percent, double gesamtzahlSchalen) {
		// Inverse of the percent conversion: 25 percent of 200 shells gives 50.0; a total that is
		// not positive gives null.
		return gesamtzahlSchalen > 0
				? convertInfinityToNull((percent / MAX_PROCENT) * gesamtzahlSchalen)
				: null;
	}

	public static Double calculateProzentForDimSchalenProzent(double messwert, double prozent,
			double gesamtzahlSchalen) {
		if (gesamtzahlSchalen <= 0) {
			return 0.0;
		}
		// Adds the measurement's share to an existing percentage. For example, prozent 10,
		// messwert 20 and total 200 give 10 + 10 = 20.0.
		double percent = prozent + (messwert / gesamtzahlSchalen) * 100;
		return Utilities.roundDouble(percent, 2);
	}

	public static Double calculateIndividuenForDimSchalenProzent(double messwert, double calculatedPercent,
			double gesamtzahlBenthischSchalen) {
		if (gesamtzahlBenthischSchalen <= 0) {
			return 0.0;
		}
		// Mirror of calculateProzentForDimSchalenProzent. For example, messwert 20, 10 percent and
		// total 200 give 20 + 20 = 40.0.
		double idv = messwert + (calculatedPercent / 100) * gesamtzahlBenthischSchalen;
		return Utilities.roundDouble(idv, 2);
	}

	/**
	 * Ermittelt das Volumen der Phytobiokomponente der angegebenen Zeile im Model.
	 *
	 * @param model das Model (mit Messwerten).
	 * @param row   die Zeile.
	 * @return das Volumen.
	 */
	public static Double retrievePhytoVolumen(ViewModel model, int row) {
		return retrieveVolumen(model, row, "FAKTOR_PHYTO", false);
	}

	/**
	 * Ermittelt das Volumen der Zoo-/Planktonbiokomponente der angegebenen Zeile im
	 * Model.
	 *
	 * @param model das Model (mit Messwerten).
	 * @param row   die Zeile.
	 * @return das Volumen.
	 */
	public static Double retrieveZooVolumen(ViewModel model, int row) {
		return retrieveVolumen(model, row, "FAKTOR_ZOO_PL", true);
	}

	private static Double retrieveVolumen(ViewModel model, int row, String faktorColumnName,
			boolean loadGklVolumen) {
		// Lookup order is Z_VOLUMEN, then GKL_VOLUMEN only for the zoo variant, then T_VOLUMEN
		// times the given factor column, where the factor defaults to 1.0. The result is null when
		// none of these is present.
		Double volumen = (Double) ViewModels.getValueAtQuietly(model, row,
				"Z_VOLUMEN", Double.class);
		if (loadGklVolumen && volumen == null) {
			volumen = (Double) ViewModels.getValueAtQuietly(model, row,
					"GKL_VOLUMEN", Double.class);
		}
		if (volumen == null) {
			Double faktor = Objects.requireNonNullElse((Double) ViewModels.getValueAtQuietly(model, row,
					faktorColumnName, Double.class), 1.0);
			Double tVolumen = (Double) ViewModels.getValueAtQuietly(model, row,
					"T_VOLUMEN", Double.class);
			if (tVolumen != null) {
				volumen = tVolumen * faktor;
			}
		}
		return volumen;
	}

	/**
	 * Ermittelt die Trockenmasse der Entwicklungsform der angegebenen Zeile im
	 * Model.
	 *
	 * @param messwertProLiter Messwert pro Liter.
	 * @param row              die Zeile.
	 * @return die Trockenmasse, oder {@code null} ohne Trockengewicht.
	 */
	public static Double calculateTrockenmasse(ViewModel model, int row, double messwertProLiter) {
		Double trockengewicht = retrieveTrockengewicht(model, row);
		return trockengewicht == null ? null : messwertProLiter * trockengewicht;
	}

	/**
	 * Ermittelt das Trockengewicht der Entwicklungsform der angegebenen Zeile im
	 * Model.
	 *
	 * @param model das Model
	 * @param row   die Zeile.
	 * @return das Gewicht, oder {@code null}.
	 */
	public static Double retrieveTrockengewicht(ViewModel model, int row) {
		// Lookup order is Z_VOLUMEN divided by 1e7, then GKL_T_GEWICHT, then T_T_GEWICHT times
		// FAKTOR_ZOO_PL (default 1.0). The zoo factor column is used regardless of component.
		Double zVolumen = (Double) ViewModels.getValueAtQuietly(model, row,
				"Z_VOLUMEN", Double.class);
		if (zVolumen != null) {
			return zVolumen / 1e7;
		}
		Double gklGewicht = (Double) ViewModels.getValueAtQuietly(model, row,
				"GKL_T_GEWICHT", Double.class);
		if (gklGewicht != null) {
			return gklGewicht;
		}

		Double faktor = Objects.requireNonNullElse(
				(Double) ViewModels.getValueAtQuietly(model, row,
						"FAKTOR_ZOO_PL", Double.class),
				1.0);
		Double tGewicht = (Double) ViewModels.getValueAtQuietly(model, row,
				"T_T_GEWICHT", Double.class);
		return tGewicht == null ? null : tGewicht * faktor;
	}

	/**
	 * Same dimension numbers that calculateProbeAusw sums as diatom percent or shell counts.
	 */
	private static boolean isProzentOrSchalen(Number dimNr) {
		if (dimNr == null) {
			return false;
		}
		int dim = dimNr.intValue();
		return dim == 13 || dim == 14
				|| dim == 1500;
	}

	public static boolean isProzSchalen(ViewModel viewModel, int row) {
		return isDiatomen(viewModel, row, "BIOKOMPONENTE_NR")
				&& isProzentOrSchalen(
						(Number) ViewModels.getValueAt(viewModel, row, "DIMENSION_NR", Number.class));
	}

	/**
	 * Adds the sums in order and returns the 1-based position where the running total first
	 * reaches the threshold. For example, {2,3,5} with threshold 5 stops at i=1 and returns 2. It
	 * returns null if the threshold is never reached, if the array is empty, or if the position
	 * would exceed 5.
	 */
	static Integer computeSKlasse(int[] summen, int schwelle) {
		int total = 0;
		int i;
		for (i = 0; i < summen.length; i++) {
			total += summen[i];
			if (total >= schwelle) {
				break;
			}
		}
		return i == summen.length || i > 4 ? null : i + 1;
	}

	public static int findGruppe(ViewModel model, Number grNr) {
		// Returns the first matching row, or -1. Number.equals also compares the boxed type, so an
		// Integer grNr never matches Long column values.
		int rows = model.getRowCount();
		for (int i = 0; i < rows; i++) {
			Number currentRowsGrNr = (Number) ViewModels.getValueAt(model, i,
					"GRUPPE_NR", Number.class);
			if (currentRowsGrNr.equals(grNr)) {
				return i;
			}
		}
		return -1;
	}

	public static void updatePlankton(ViewModel model, int row, boolean phyto) {
		Number messwert = (Number) ViewModels.getValueAt(model, row, "MESSWERT",
				Number.class);
		// DIMENSION_NR selects the conversion: 1, 4 and 11 divide by 1000, 7 and 12 copy, and 2
		// only sets ABUNDANZ for phyto rows. Any other dimension clears INDIVIDUEN except on
		// diatom rows.
		int individuenIndex = model.findColumn("INDIVIDUEN");
		switch ((Integer) ViewModels.getValueAt(model, row, "DIMENSION_NR", Integer.class)) {
			case 1 -> {
				// For dimension 1, a missing measurement clears both derived cells and returns
				// before the volume step, so VOLUMEN is not recomputed.
				if (messwert == null) {
					model.setValue(null, row, individuenIndex);
					model.setValue(null, row, model.findColumn("VOLUMEN"));
					return;
				}
				setValueIfNotDoubleEquals(model, messwert.doubleValue() / 1000.0, row, individuenIndex);
			}
			case 2 -> {
				if (phyto && messwert != null) {
					model.setValue(messwert.intValue(), row, model.findColumn("ABUNDANZ"));
				}
			}
			case 4, 11 -> {
				if (messwert != null) {
					setValueIfNotDoubleEquals(model, messwert.doubleValue() / 1000.0, row, individuenIndex);
				}
			}
			case 7, 12 ->
				setValueIfNotDoubleEquals(model, messwert, row, individuenIndex);
			default -> {
				if (!isDiatomen(model, row, "BIOKOMPONENTE_NR")) {
					model.setValue(null, row, individuenIndex);
				}
			}
		}
		// Must run after INDIVIDUEN is set, since the volume is derived from it.
		phytoPlanktonVolumen(model, row, phyto);
	}

	private static void setValueIfNotDoubleEquals(ViewModel model, Number value, int row, int column) {
		Double oldValue = (Double) ViewModels.getValueAt(model, row, column, Double.class);
		// Skips the write only when both values exist and Utilities.isDoubleEquals treats them as
		// equal, so an unchanged cell is not rewritten.
		if (value == null || oldValue == null || !Utilities.isDoubleEquals(value.doubleValue(), oldValue)) {
			model.setValueAt(value, row, column);
		}
	}

	private static void phytoPlanktonVolumen(ViewModel model, int row, boolean phyto) {
		// Models without a VOLUMEN column are left untouched.
		if (model.findColumn("VOLUMEN") == -1) {
			return;
		}
		int lebensformTyp = ViewModels
				.getOptionalValueAt(model, row, "LFT_NR", Integer.class)
				.orElse(0);

		// Zoo calls always qualify. Phyto rows qualify only for life form 0 (which includes a
		// missing LFT_NR), 5, 10 or 12; every other case falls through and clears VOLUMEN.
		if ((lebensformTyp == 10
				|| lebensformTyp == 12
				|| lebensformTyp == 5)
				|| (lebensformTyp == 0 || !phyto)) {
			// Only zoo-component rows in zoo mode use the zoo lookup, which includes GKL_VOLUMEN;
			// all other rows use the phyto factor.
			Double volumen = (!phyto && isZP(model, row, "BIOKOMPONENTE_NR")) ? retrieveZooVolumen(model, row) : retrievePhytoVolumen(model, row);
			if (volumen != null && isApplicableDim(model, row)) {
				Double individuen = (Double) ViewModels.getValueAt(model, row,
						"INDIVIDUEN", Double.class);
				if (individuen != null) {
					// For example, 2000 individuals times a volume of 500 gives 1e6, which is
					// stored as 1.0.
					double vol = individuen * volumen;
					ViewModels.setValueAt(model, vol / 1e6, row,
							"VOLUMEN");
					return;
				}
			}
		}
		// Reached whenever any condition fails, so a stale volume is not left behind.
		ViewModels.setValueAt(model, null, row, "VOLUMEN");
	}

	public static boolean isApplicableDim(ViewModel viewModel, int row) {
		// The Integer is unboxed for the switch, so DIMENSION_NR must be set. These are the
		// dimensions for which updatePlankton fills INDIVIDUEN.
		switch ((Integer) ViewModels.getValueAt(viewModel, row, "DIMENSION_NR", Integer.class)) {
			case 1, 4, 7, 11, 12:
				return true;
			default:
				return false;
		}
	}

	public static boolean isFliessgewaesserProbe(ViewModel model, int row) {
		Number mTyp = (Number) ViewModels.getValueAt(model, row, "M_TYP",
				Number.class);
		// Mask 0x180 covers bits 0x80 and 0x100; either one marks the sample as a running-water
		// sample.
		return mTyp != null && (mTyp.intValue() & 0x180) != 0;
	}

	public static boolean applicable(ViewModel myAuswModel, int row) {
		Number biokomponente = (Number) ViewModels.getValueAt(myAuswModel, row,
				"BIOKOMPONENTE_NR", Number.class);
		// Mask 3 is the same component test as isMZB, followed by the form and system rules.
		return biokomponente != null && (biokomponente.intValue() & 3) != 0
				&& checkApplicable(myAuswModel, row);
	}

	public static boolean checkApplicable(ViewModel viewModel, int row) {
		// FORM_NR must be non-null because it is unboxed. Any listed form is rejected outright.
		long formNr = ((Number) ViewModels.getValueAt(viewModel, row, "FORM_NR",
				Number.class)).longValue();
		if (LongStream.of(131072L, 16L, 32L,
				64L, 4194304L)
				.anyMatch(form -> form == formNr)) {
			return false;
		}
		Number system = (Number) ViewModels.getValueAt(viewModel, row, "SYSTEM_NR",
				Number.class);
		// A form other than 1 passes. Form 1 passes for systems 430 or 400, or whenever
		// BioConstants.isInsekt(system) returns false.
		return formNr != 1 || (system != null
				&& (system.intValue() == 430 || system.intValue() == 400))
				|| !BioConstants.isInsekt(system);
	}

	public static ViewModel generateMwModelForProbe(ViewContext viewContext, String viewName, Long probNr) {
		return ViewModelGenerators.generateViewModel(viewContext, viewName, "M.PROB_NR='" + probNr + "'");
	}

	public static void calculateProbeAusw(ViewModel auswModel, int rowIndex, ViewModel mwModel) throws IOException {
		Integer bioKNr = (Integer) ViewModels.getValueAt(auswModel, rowIndex,
				"BIOK_NR", Integer.class);
		// Without a component number nothing is summed or written.
		if (bioKNr == null) {
			return;
		}
		int anzahlSchalen = 0;
		double summeProzente = 0.0;
		double individuenSumme = 0.0;
		double gesamtSummePhyto = 0.0;
		double gesamtBioVolumenZp = 0.0;
		double gesamtBioVolumenPP = 0.0;
		double gesamtTrockenmasseZP = 0.0;
		int abundanzSummmePhyto = 0;
		boolean isFlProbe = isFliessgewaesserProbe(auswModel, rowIndex);
		Long probNr = (Long) ViewModels.getValueAt(auswModel, rowIndex, "PROB_NR",
				Long.class);

		// Refreshing with this sample's filter before the loop ensures that only its measurement
		// rows are summed.
		mwModel.refresh(ViewModels.qualifiedColumnNameOf(mwModel, "PROB_NR") + "=" + probNr);
		for (int messwertRowIndex = 0; messwertRowIndex < mwModel.getRowCount(); messwertRowIndex++) {
			// Only rows flagged ORIGINAL count, and a missing flag counts as false.
			if (ViewModels.getOptionalValueAt(mwModel, messwertRowIndex, "ORIGINAL",
					Boolean.class).orElse(Boolean.FALSE)) {
				Number dimension = (Number) ViewModels.getValueAt(mwModel, messwertRowIndex,
						"DIMENSION_NR", Number.class);
				Number messwert = (Number) ViewModels.getValueAt(mwModel, messwertRowIndex,
						"MESSWERT", Number.class);
				if (isDiatomen(mwModel, messwertRowIndex, "BIOKOMPONENTE_NR")) {
					// Dimension 13 adds to the percent sum and 14 adds to the shell count; 1500
					// adds shells plus the row's PROZENT column when present.
					switch (dimension.intValue()) {
						case 13 -> summeProzente += messwert.doubleValue();
						case 14 -> anzahlSchalen += messwert.intValue();
						case 1500 -> {
							anzahlSchalen += messwert.intValue();
							Number proz = (Number) ViewModels.getValueAt(mwModel, messwertRowIndex,
									"PROZENT", Number.class);
							if (proz != null) {
								summeProzente += proz.doubleValue();
							}
						}
						default -> {
							// do nothing
						}
					}
				}
				// Individuals are summed only for running-water samples with component bits 1 or
				// 2, and only on rows for which AqemExport.canSkipDeg returns false.
				if (isFlProbe && bioKNr != null && (bioKNr.intValue() & 3) != 0
						&& !AqemExport.canSkipDeg(mwModel, messwertRowIndex)) {
					individuenSumme += ViewModels.getOptionalValueAt(mwModel, messwertRowIndex,
							"INDIVIDUEN", Double.class).orElse(0.0);

				}
				if ((bioKNr.intValue() & 0x20) != 0) {
					gesamtBioVolumenZp +=
							((Number) Objects
									.requireNonNullElse(
											(Number) ViewModels.getValueAt(
													mwModel, messwertRowIndex,
													"VOLUMEN", Double.class),
											0))
									.doubleValue();
				}

				Number lftNr = (Number) ViewModels.getValueAt(mwModel, messwertRowIndex,
						"LFT_NR", Number.class);
				int lebensformTyp = lftNr != null ? lftNr.intValue() : -1;
				boolean prozSchalen = isProzSchalen(mwModel, messwertRowIndex);
				// Phyto volume and individual sums take only life forms 10 and 12 and exclude
				// diatom percent or shell rows.
				if (((bioKNr.intValue() & 0x10) != 0)
						&& (lebensformTyp == 10
								|| lebensformTyp == 12)
						&& !prozSchalen) {
					gesamtBioVolumenPP += ((Number) Objects.requireNonNullElse((Number) ViewModels.getValueAt(mwModel,
							messwertRowIndex, "VOLUMEN",
							Double.class), 0)).doubleValue();
					gesamtSummePhyto += ((Number) Objects.requireNonNullElse((Number) ViewModels.getValueAt(mwModel,
							messwertRowIndex, "INDIVIDUEN",
							Double.class), 0)).doubleValue();
				}
				if ((bioKNr.intValue() & 0x20) != 0) {
					gesamtTrockenmasseZP += ((Number) Objects.requireNonNullElse((Number) ViewModels.getValueAt(mwModel,
							messwertRowIndex, "TROCKEN_MASSE",
							Double.class), 0)).doubleValue();
				}
				// Dimension 2 is the abundance dimension that updatePlankton copies into ABUNDANZ
				// for phyto rows.
				if ((bioKNr.intValue() & 0x10) != 0
						&& dimension.intValue() == 2) {
					abundanzSummmePhyto += messwert.intValue();
				}
			}
		}
		int anzahlSchalenPhylib = ViewModels.getOptionalValueAt(auswModel, rowIndex,
				"ANZAHL_SCHALEN_PHYLIB", Integer.class).orElse(0);
		double anzahlRoteListe = ((Number) ViewModels.getValueAt(auswModel, rowIndex,
				"ANZAHL_ROTE_D", Number.class))
				.doubleValue();
		// Unboxed, so ANZAHL_TAXA must be set; ANZAHL_ROTE_D above must be non-null as well.
		int anzahlTaxa = (Integer) ViewModels.getValueAt(auswModel, rowIndex,
				"ANZAHL_TAXA", Integer.class);
		// Ergebnis
		Double gesamtzahlSchalen = calculateGesamtZahlSchalen(summeProzente, anzahlSchalen);
		// A null total (percent at 100 or above, or no shells) becomes 0, and otherwise the
		// fraction is cut off by intValue.
		int gesamtSummeSchalenDiatomeen = gesamtzahlSchalen == null
				? 0 : gesamtzahlSchalen.intValue();
		// For example, 150 of 300 counted shells gives 50.0; no counted shells gives 0.0.
		Double anteilSchalenPhylib = Utilities.roundDouble(
				anzahlSchalen > 0 ? (double) anzahlSchalenPhylib / anzahlSchalen * 100.0 : 0.0, 2);
		Double anteilRoteD = Utilities.roundDouble(
				anzahlTaxa > 0 ? (anzahlRoteListe / anzahlTaxa) * 100.0 : 0.0, 2);

		// Each result is written only when BIOK_NR has the matching bit and as null otherwise, so
		// columns for absent components are cleared: 0x80 for diatoms, 3 for the total, 0x20 for
		// zoo and 0x10 for phyto volume.
		ViewModels.silentSetValueQuietly(auswModel,
				((bioKNr.intValue() & 0x80) != 0)
						? anzahlSchalenPhylib : null,
				rowIndex,
				"ANZAHL_SCHALEN_PHYLIB");
		ViewModels.silentSetValueQuietly(auswModel, anteilRoteD, rowIndex,
				"ANTEIL_ROTE_D");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x80) != 0 ? anteilSchalenPhylib : null,
				rowIndex, "ANTEIL_SCHALEN_PHYLIB");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 3) != 0 ? individuenSumme : null,
				rowIndex, "IDV_SUM_GESAMT");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x80) != 0
						? gesamtSummeSchalenDiatomeen : null,
				rowIndex,
				"IDV_SUM_DIATOMEEN");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x20) != 0 ? gesamtBioVolumenZp
						: null,
				rowIndex, "VOLUMEN_ZOO");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x10) != 0 ? gesamtBioVolumenPP
						: null,
				rowIndex, "VOLUMEN_PHYTO");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x20) != 0 ? gesamtTrockenmasseZP : null,
				rowIndex, "GESAMT_TROCKEN_MASSE_ZOO");
		// Mask 0x18 is wider than the 0x10 that gates accumulation, so with only bit 0x08 set both
		// phyto sums are written as 0.
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x18) != 0 ? gesamtSummePhyto : null,
				rowIndex, "IDV_SUM_PHYTO");
		ViewModels.silentSetValueQuietly(auswModel,
				(bioKNr.intValue() & 0x18) != 0 ? abundanzSummmePhyto : null,
				rowIndex, "ABD_SUM_PHYTO");

	}
}
