/*
 * Computes a combined score and a class for each row of a view model. The results go into the
 * ZK_DEGRADATION_S and ZK_DEGRADATION columns, with a prefix taken from the ResultType.
 * computeScore picks a rule by type: Potamon types take POTAMON_E directly, and types 120 and 128
 * use a weighted mean of three scores. All other types average the single score columns and blend
 * that mean with a fauna value. Every computed score is then cut to three decimals.
 */
package was.bio;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Objects;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

public final class Scores
{
	private static final String NUMBER_FORMAT = "0.###";
	
	/**
	 * The prefix selects which column family a computation reads and writes; NWB uses the
	 * unprefixed names.
	 */
	public static enum ResultType {
	    NWB(""),
	    HMWB("HMWB_"), 
	    POTENTIAL("ALT_");

	    private final String prefix;

	    ResultType(String prefix) {
	        this.prefix = prefix;
	    }

	    public String getColumnNamePrefix() {
	        return prefix;
	    }
	}
	
	private static final String[] ORIG_SCORE_COLUMNS = {
		"EPT_S", "EPTCBO_S", "ANZAHL_EPT_S", "TRICHOPTERA_S", "POTAMON_S", 
		"SEEAUSFLUSS_S", "EPIRHITHRAL_S", "METARHITHRAL_S", "HYPORHITHRAL_S", 
		"RHEOINDEX_S", "RK_VERHAELTNIS_S",  "RHITHRON_TYPIE_INDEX_S",
		"FILTRIERER_S", "LITORAL_BESIEDLER_S", "PHYTAL_BESIEDLER_S" 		
	};
	
	private Scores() {
		
	}
	
	/**
	 * Type 105 drops HYPORHITHRAL_S. The prefix is applied to each remaining name, so for HMWB,
	 * EPT_S becomes HMWB_EPT_S.
	 */
	private static String[] getScoreColumns(ResultType resultType, int wrrlType) {
		return Arrays.stream(ORIG_SCORE_COLUMNS)
		.filter(c -> !"HYPORHITHRAL_S".equals(c) || wrrlType != 105)
		.map(c -> resultType.getColumnNamePrefix() + c)
		.toArray(String[]::new);
	}

	public static void computeScore(ViewModel model, ResultType resultType)
	{
		boolean isAlt = (resultType == ResultType.POTENTIAL);
		int typIndex      = model.findColumn(isAlt ? "ALT_DEG_WRRL_TYP_NR"   : "WRRL_TYP_NR_AUSW");
		// Without a type column, the model is left untouched.
		if (typIndex == -1)
			return;
		final String prefix = resultType.getColumnNamePrefix();
		int klasseIndex   = model.findColumn(prefix + "ZK_DEGRADATION");
		int potamonEIndex = model.findColumn(prefix + "POTAMON_E");
		int scoreIndex    = model.findColumn(prefix + "ZK_DEGRADATION_S");
		int seeausflussIndex    = model.findColumn(prefix + "SEEAUSFLUSS_S");
		int eptIndex = model.findColumn(prefix + "EPT_S");
		int phytalIndex = model.findColumn(prefix + "PHYTAL_BESIEDLER_S");
		int faunaIndex = model.findColumn(prefix + "FAUNA_S");
		
		DecimalFormat numberFormat = new DecimalFormat(NUMBER_FORMAT);
		numberFormat.setRoundingMode(RoundingMode.DOWN);
		int rows = model.getRowCount();
		for (int i = 0; i < rows; i++) 
		{
			Integer typ = (Integer) model.getValueAt(i, typIndex);
				
			if (resultType == ResultType.HMWB && typ != null && typ == 116) { // Potamon-HMWB
				continue; // score is left unchanged for this type
			}
			// Clearing first means a row with missing inputs ends with no score and no class,
			// instead of keeping stale values.
			model.setValueAt(null, i, scoreIndex);
			model.setValueAt(null, i, klasseIndex);

			if (typ != null && (typ == 116 || typ == 127)) { // Potamon-Typen
				Double potamonE = (Double) model.getValueAt(i, potamonEIndex);
				if (potamonE != null) {
						model.setValueAt(potamonE, i, scoreIndex);
						model.setValueAt(getKlasse10(potamonE), i, klasseIndex);
				}
			} else if (typ != null && isTyp21x(typ)) {
				Double ept = (Double) model.getValueAt(i, eptIndex);
				Double seeausfluss = (Double) model.getValueAt(i, seeausflussIndex);
				Double phytal = (Double) model.getValueAt(i, phytalIndex);
				if (ept != null && seeausfluss != null && phytal != null) {
					// EPT 0.8, Seeausfluss 0.6 and Phytal 0.4 give (0.8 + 1.2 + 0.4) / 4 = 0.6.
					// That is class 3, because the bounds are exclusive.
					double score = (ept + 2.0 * seeausfluss + phytal) / 4.0;
					model.setValueAt(score, i, scoreIndex);
					model.setValueAt(getKlasse(score, isAlt), i, klasseIndex);
				}
				// When POTAMON_E is present, it overrides only the class; the weighted score
				// stays.
				Double potamonE = (Double) model.getValueAt(i, potamonEIndex);
				if (potamonE != null) {
					 model.setValueAt(getKlasse10(potamonE), i, klasseIndex);
				}
				
			} else { // Normalfall
				// A null type becomes 0, so no column is dropped.
				String[] scoreColumns = getScoreColumns(resultType, Objects.requireNonNullElse(typ, 0));
				double mittelwert = getMittelwert(model, i, getScoreIndizes(model, scoreColumns));
				Double fau = (Double) model.getValueAt(i, faunaIndex);
				// Fauna LTI if present, otherwise the Seeausfluss score
				if (fau == null)
					fau = (Double) model.getValueAt(i, seeausflussIndex);
				if (fau != null) {
					// If no single score is present, the mean is 0, so the score is half of fau.
					double score = 0.5 * fau + 0.5 * mittelwert;
					model.setValueAt(score, i, scoreIndex);
					model.setValueAt(getKlasse(score, isAlt), i, klasseIndex);
				} else if (hasMittelwert(model, i, getScoreIndizes(model, scoreColumns))) {
						model.setValueAt(mittelwert, i, scoreIndex);
						model.setValueAt(getKlasse(mittelwert, isAlt), i, klasseIndex);
				}
			}
				
			Double score = (Double) model.getValueAt(i, scoreIndex);
			if (score != null) {
				// pauschal auf 3 NKST runden
				String res = numberFormat.format(score).replace(',', '.');
				model.setValueAt(Double.valueOf(res), i, scoreIndex);
			}
		}
	}

	private static boolean isTyp21x(int wrrlTyp) {
		return wrrlTyp == 120 || wrrlTyp == 128;
	}

	/**
	 * Higher scores give lower classes, and the bounds are exclusive, so 0.8 gives 2. For
	 * POTENTIAL, the top band also yields 2.
	 */
	private static int getKlasse(double score, boolean isAlt) {
		if (score > 0.8) {
			return isAlt ? 2 : 1;
		} else if (score > 0.6) {
			return 2;
		} else if (score > 0.4) {
			return 3;
		} else if (score > 0.2) {
			return 4;
		}
		return 5;
		
	}

	/**
	 * Here higher values give higher classes: 3.0 gives 3, and 4.2 gives 4.
	 */
	private static int getKlasse10(double score) {
		if (score > 4.2) {
			return 5;
		} else if (score > 3.4) {
			return 4;
		} else if (score > 2.6) {
			return 3;
		} else if (score > 1.8) {
			return 2;
		} else {
			return 1;
		}
	}

	private static int[] getScoreIndizes(ViewModel model, String[] scoreColumns) {
		return Arrays.stream(scoreColumns).mapToInt(model::findColumn).toArray();
	}
	
	/**
	 * Averages the non-null values of the columns that were found; indices of -1 are skipped. With
	 * nothing to average, 0 is returned.
	 */
	private static double getMittelwert(ViewModel model, int row, int[] indices) {
		int count = 0;
		double mittelwert = 0d;
		for (int index : indices) {
			if (index != -1) {
				Double value = (Double) model.getValueAt(row, index);
				if (value != null) {
					mittelwert += value.doubleValue();
					count++;
				}
			}
		}
		return count > 0 ? mittelwert / (double) count : mittelwert;
	}
	
	private static boolean hasMittelwert(ViewModel model, int row, int[] indices) {
		return Arrays.stream(indices).anyMatch(index -> TableModels.getValueAtQuietly(model, row, index) != null);
	}

}
