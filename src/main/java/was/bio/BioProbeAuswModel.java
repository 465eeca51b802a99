/*
 * Evaluation view model that limits cell editing by sample status, or by release flag when no
 * status column exists, reading both through the linked satellite. It also derives quality class
 * columns (_K) from score columns (_S) for each refreshed row, and colours the class columns by
 * class value. getColor feeds both background overrides, and getForegroundColor pairs each class
 * with a readable text colour.
 */
package was.bio;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.Color;
import java.util.Arrays;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public class BioProbeAuswModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Under status 3, only these columns are still passed to the default editability check; every
	 * other column is locked.
	 */
	private static final String[] EXPERT_COLUMNS = new String[]{
			"KLASSE_EXPERT",
			"EXPERT_BEGR",
			"ZK_DEGRADATION_EXPERTE",
			"ZK_DEGRADATION_BEGR",
			"ALT_ZK_DEGRADATION_EXPERTE",
			"ALT_ZK_DEGRADATION_BEGR",
			"ALT_ZK_DEGRADATION_VERSCH",
			"S_KLASSE_AQEM_EXPERT",
			"S_KLASSE_AQEM_BEGR",
			"S_KLASSE_BY_EXPERT",
			"S_KLASSE_BY_BEGR",
			"ZK_EXP",
			"ZK_BEGR",
			"FAUNA_INDEX_SICHER",
			"ALT_FAUNA_INDEX_SICHER",
			"KLASSE_EXPERT_BY",
			"EXPERT_BEGR_BY",
			"KLASSE_EXPERT_ALT",
			"EXPERT_BEGR_ALT",
			"BGR_TXT"
	};

	/**
	 * Both indices are resolved lazily on the satellite. -1 means unresolved, so a column the
	 * satellite lacks is looked up again on every call.
	 */
	private int myFreigegebenIndex = -1;
	private int myProbStatusNrIndex = -1;

	@ConfigurableConstructor
	public BioProbeAuswModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		ViewSatellite sat = getSatellite();
		if (sat == null) {
			return super.isCellEditable(rowIndex, columnIndex);
		}

		if (myFreigegebenIndex == -1) {
			myFreigegebenIndex = sat.findColumn("FREIGEGEBEN");
		}

		if (myProbStatusNrIndex == -1) {
			myProbStatusNrIndex = sat.findColumn("PROB_STATUS_NR");
		}

		// Maps the view row to the satellite's base row; -1 means there is no matching row, and
		// the default check applies.
		int baseRowIndex = sat.resolveBaseRowIndex(rowIndex);

		if (baseRowIndex == -1) {
			return super.isCellEditable(rowIndex, columnIndex);
		}

		if (myProbStatusNrIndex != -1) {
			Integer status = (Integer) sat.getValueAt(baseRowIndex, myProbStatusNrIndex);
			if (status == null) {
				return super.isCellEditable(rowIndex, columnIndex);
			}
			// Because && binds tighter than ||, the second test is (SW_VERSION and status >= 3) or
			// status != 1. So any status other than 1 locks every column not let through by the
			// first test. Status 2 locks everything, and status 1 defers to the default.
			if (status == 3 && ViewModels.isColumnIndexAnyOf(this, columnIndex, EXPERT_COLUMNS)) {
				return super.isCellEditable(rowIndex, columnIndex);
			} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "SW_VERSION") && status >= 3 || status != 1) {
				return false;
			}
		} else {
			// Without a status column, a released row locks every column except FREIGEGEBEN
			// itself, which stays editable.
			if (myFreigegebenIndex != -1) {
				Boolean freigegeben = (Boolean) sat.getValueAt(baseRowIndex, myFreigegebenIndex);
				if (Boolean.TRUE.equals(freigegeben) && columnIndex != myFreigegebenIndex) {
					return false;
				}
			}
		}

		return super.isCellEditable(rowIndex, columnIndex);
	}

	/**
	 * Rows are processed concurrently on a parallel stream, so the order in which rows get their
	 * classes is not defined.
	 */
	protected void refreshHook(int... refreshedRows) {
		Arrays.stream(refreshedRows).parallel().forEach(this::compute);
	}

	/**
	 * Pairs each score column with its class column, first for the plain indices and then for the
	 * HMWB variants.
	 */
	private void compute(int row) {
		computeQualitaetsKlasse(row, "ANZAHL_EPT_S", "ANZAHL_EPT_K");
		computeQualitaetsKlasse(row, "EPIRHITHRAL_S", "EPIRHITHRAL_K");
		computeQualitaetsKlasse(row, "EPTCBO_S", "EPTCBO_K");
		computeQualitaetsKlasse(row, "EPT_S", "EPT_K");
		computeQualitaetsKlasse(row, "FAUNA_S", "FAUNA_K");
		computeQualitaetsKlasse(row, "HYPORHITHRAL_S", "HYPORHITHRAL_K");
		computeQualitaetsKlasse(row, "LITORAL_BESIEDLER_S", "LITORAL_BESIEDLER_K");
		computeQualitaetsKlasse(row, "METARHITHRAL_S", "METARHITHRAL_K");
		computeQualitaetsKlasse(row, "PHYTAL_BESIEDLER_S", "PHYTAL_BESIEDLER_K");
		computeQualitaetsKlasse(row, "RHEOINDEX_S", "RHEOINDEX_K");
		computeQualitaetsKlasse(row, "RHITHRON_TYPIE_INDEX_S", "RHITHRON_TYPIE_INDEX_K");
		computeQualitaetsKlasse(row, "RK_VERHAELTNIS_S", "RK_VERHAELTNIS_K");
		computeQualitaetsKlasse(row, "SEEAUSFLUSS_S", "SEEAUSFLUSS_K");
		computeQualitaetsKlasse(row, "TRICHOPTERA_S", "TRICHOPTERA_K");
		computeQualitaetsKlasse(row, "HMWB_ANZAHL_EPT_S", "HMWB_ANZAHL_EPT_K");
		computeQualitaetsKlasse(row, "HMWB_EPIRHITHRAL_S", "HMWB_EPIRHITHRAL_K");
		computeQualitaetsKlasse(row, "HMWB_EPTCBO_S", "HMWB_EPTCBO_K");
		computeQualitaetsKlasse(row, "HMWB_EPT_S", "HMWB_EPT_K");
		computeQualitaetsKlasse(row, "HMWB_FAUNA_S", "HMWB_FAUNA_K");
		computeQualitaetsKlasse(row, "HMWB_HYPORHITHRAL_S", "HMWB_HYPORHITHRAL_K");
		computeQualitaetsKlasse(row, "HMWB_LITORAL_BESIEDLER_S", "HMWB_LITORAL_BESIEDLER_K");
		computeQualitaetsKlasse(row, "HMWB_METARHITHRAL_S", "HMWB_METARHITHRAL_K");
		computeQualitaetsKlasse(row, "HMWB_PHYTAL_BESIEDLER_S", "HMWB_PHYTAL_BESIEDLER_K");
		computeQualitaetsKlasse(row, "HMWB_POTAMON_S", "HMWB_POTAMON_K");
		computeQualitaetsKlasse(row, "HMWB_RHEOINDEX_S", "HMWB_RHEOINDEX_K");
		computeQualitaetsKlasse(row, "HMWB_RHITHRON_TYPIE_INDEX_S", "HMWB_RHITHRON_TYPIE_INDEX_K");
		computeQualitaetsKlasse(row, "HMWB_RK_VERHAELTNIS_S", "HMWB_RK_VERHAELTNIS_K");
		computeQualitaetsKlasse(row, "HMWB_SEEAUSFLUSS_S", "HMWB_SEEAUSFLUSS_K");
		computeQualitaetsKlasse(row, "HMWB_TRICHOPTERA_S", "HMWB_TRICHOPTERA_K");
	}

	/**
	 * A null score leaves the class column unchanged instead of clearing it.
	 */
	private void computeQualitaetsKlasse(int row, String srcName, String dstName) {
		Double src = (Double) ViewModels.getValueAtQuietly(this, row, srcName, Double.class);
		if (src == null) {
			return;
		}

		int qulitaetsKlasse = getClass(src);
		ViewModels.silentSetValueQuietly(this, qulitaetsKlasse, row, dstName);
	}

	/**
	 * Bands are 0.2 wide with inclusive upper bounds, and higher scores give better classes. 0.2
	 * gives 5, 0.45 gives 4, 0.8 gives 2 and 0.81 gives 1. Negative scores give 5, and values
	 * above 1 or NaN give 1.
	 */
	private static int getClass(double score) {
		if (score <= 0.2) {
			return 5;
		} else if (score <= 0.4) {
			return 4;
		} else if (score <= 0.6) {
			return 3;
		} else if (score <= 0.8) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Classes 0, 6 and 7 share palette entry 54, the same colour getColor uses for an empty class
	 * cell. Values outside 0 to 7 give null.
	 */
	public static Color getColour(int qualitaetsklasse) {
		switch (qualitaetsklasse) {
		case 0:
		case 6:
		case 7: return XColourUtils.getColor(54);
		case 1: return XColourUtils.getColor(26);
		case 2: return XColourUtils.getColor(21);
		case 3: return XColourUtils.getColor(55);
		case 4: return XColourUtils.getColor(28);
		case 5: return XColourUtils.getColor(42);
		default: return null;
		}
	}

	/**
	 * Foreground colour 2 or 54 is paired with each background from getColour. Unknown classes
	 * give null.
	 */
	public static Color getFgColour(int qualitaetsklasse) {
		switch (qualitaetsklasse) {
		case 0:
		case 3:
		case 4:
		case 6:
		case 7: return XColourUtils.getColor(2);
		case 1:
		case 2:
		case 5: return XColourUtils.getColor(54);
		default: return null;
		}
	}

	private boolean isKlasseColumn(int columnIndex) {
		return ViewModels.isColumnIndexAnyOf(
			this,
			columnIndex,
			"D_KLASSE_FINAL",
			"KLASSE_EXPERT",
			"KLASSE_TYP",
			"S_KLASSE_AQEM",
			"S_KLASSE_AQEM_EXPERT",
			"S_KLASSE_FINAL",
			"V_KLASSE_FINAL",
			"ZK_DEG",
			"ZK_DEGRADATION",
			"ZK_DEGRADATION_EXPERTE",
			"ZK_EXP",
			"ZK_GES",
			"ZK_GESAMT",
			"ZK_SAP",
			"ZK_VER");
	}

	/**
	 * Returns empty for non-class columns, so the overrides below fall back to the superclass. A
	 * class value outside 0 to 7 also ends up empty, because getColour returns null for it.
	 */
	private Optional<Color> getColor(int rowIndex, int columnIndex) {
		if (!isKlasseColumn(columnIndex)) {
			return Optional.empty();
		}

		Number klasse = (Number) getValueAt(rowIndex, columnIndex);
		return Optional.ofNullable(klasse == null ? XColourUtils.getColor(54) : getColour(klasse.intValue()));
	}

	@Override
	public Color getTableColor(int rowIndex, int columnIndex) {
		return getColor(rowIndex, columnIndex).orElseGet(() -> super.getTableColor(rowIndex, columnIndex));
	}

	@Override
	public Color getMaskColor(int rowIndex, int columnIndex) {
		return getColor(rowIndex, columnIndex).orElseGet(() -> super.getMaskColor(rowIndex, columnIndex));
	}

	/**
	 * An empty class cell gets colour 2. A class with no foreground mapping falls back to the
	 * superclass.
	 */
	@Override
	public Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
		Color foregroundColor = null;
		if (isKlasseColumn(columnIndex)) {
			Number klasse = (Number) getValueAt(rowIndex, columnIndex);
			if (klasse == null) {
				return Optional.of(XColourUtils.getColor(2));
			}
			foregroundColor = BioProbeAuswModel.getFgColour(klasse.intValue());
		}

		return foregroundColor != null ? Optional.of(foregroundColor) : super.getForegroundColor(rowIndex, columnIndex);
	}

}
