/*
 * Holds numeric codes that mirror lookup tables (dimensions, bio components, sample status, form
 * flags, site types, water body types, quality classes), plus helpers that convert between
 * abundance classes and individual counts, test insect system numbers and test a view model cell
 * for the flowing-water site type. The bio component, form and site type groups use single-bit
 * values, so combined groups are built with OR and tested with AND, as isFl does. The class cannot
 * be instantiated.
 */
package was.bio;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class BioConstants {

	/**
	 * Werte aus der Tabelle DIMENSION
	 */
	public static final int DIM_IND = 1;
	public static final int DIM_HK1_7 = 2;
	public static final int DIM_HK1_5 = 3;
	public static final int DIM_IND_L = 4;
	public static final int DIM_IND_ML = 7;
	public static final int DIM_IND_M2 = 8;
	public static final int DIM_IND_M3 = 9;
	public static final int DIM_IND_KG = 10;
	public static final int DIM_ZELLEN_L = 11;
	public static final int DIM_ZELLEN_ML = 12;
	public static final int DIM_PROZENT = 13;
	public static final int DIM_SCHALEN = 14;
	public static final int DIM_INDIVIDUEN_TEILPROBE = 19;

	public static final int DIM_MIKROGRAMM_PRO_LITTER = 30;
	public static final int SUM_DIM_SCHALEN_PROZENT = 1500;

	/**
	 * Loop-up-Tabelle BIOKOMPONENTE
	 */
	public static final int BIO_MAKROZOOBENTHOS = 1;
	public static final int BIO_MIKROZOOBENTHOS = 2;
	public static final int BIO_MAKROPHYTEN = 4;
	public static final int BIO_PHYTOBENTHOS = 8;

	public static final int BIO_PHYTOPLANKTON = 16;
	public static final int BIO_ZOOPLANKTON = 32;
	public static final int BIO_BISESTON = 64;
	public static final int BIO_DIATOMEEN = 128;
	public static final int BIO_FISCHE = 256;
	public static final int BIO_GESAMT = 512;

	// Selbst definierte Bezeichnungen zur Gruppierung
	public static final int BIO_ZOOBENTHOS = BIO_MAKROZOOBENTHOS | BIO_MIKROZOOBENTHOS;
	public static final int BIO_PLANKTON = BIO_PHYTOPLANKTON | BIO_ZOOPLANKTON;
	public static final int BIO_PHYTO = BIO_PHYTOBENTHOS | BIO_PHYTOPLANKTON;

	/**
	 * Evaluates to 128|8|4 = 140.
	 */
	public static final int BIO_MUP = BIO_DIATOMEEN | BIO_PHYTOBENTHOS | BIO_MAKROPHYTEN;

	/**
	 * Loop-up-Tabelle LFT_ZUORDNUNG
	 * Symbol: Z
	 */
	public static final int LFT_FEHLENDE_ZUORDNUNG = 0;
	public static final int LFT_BENTHISCH = 5;
	public static final int LFT_EPIPHYTISCH_EPIZOISCH = 6;
	public static final int LFT_PLANKTISCH = 10;
	public static final int LFT_PL_BENTHISCH = 12;

	/**
	 * Loop-up-Tabelle PROBE_STATUS
	 * Symbol: EK
	 */
	public static final int PROBE_STATUS_IN_ARBEIT = 1;
	public static final int PROBE_STATUS_MESSWERT_GEPRUEFT = 2;
	public static final int PROBE_STATUS_AUSWERTUNG_ABGESCHLOSSEN = 3;
	public static final int PROBE_STATUS_PROBE_FREIGEGEBEN = 4;
	public static final int PROBE_STATUS_PROBE_UNGUELTIG = 5;

	// Status für Altdaten
	public static final int PROBE_STATUS_ALTDATEN = 20;

	/**
	 * Mess- und Fundgrößen FORM
	 * Symbol: MF
	 */
	public static final long FORM_OHNE_ANGABE = 0x100l;
	public static final long FORM_SUBMERSE_AUSBILDUNG = 0x2000l;
	public static final long FORM_EMERSE_AUSBILDUNG = 0x4000l;
	public static final long FORM_FLUTEND_SCHWIMMBLATT = 0x40000l;
	public static final long FORM_ADULTE_IMAGO = 0x1l;
	public static final long FORM_EI_GELEGE = 0x10l;
	public static final long FORM_SPOREN = 0x20l;
	public static final long FORM_KOKONS = 0x40l;
	public static final long FORM_PUP_SUB_EX = 0x8l;
	public static final long FORM_GEHAEUSE = 0x20000l;
	public static final long FORM_SUBIMAGO = 0x200000l;
	public static final long FORM_EXUVIE = 0x400000l;
	public static final long FORM_PUPPE = 0x800000l;
	public static final long FORM_CI = 81073741824l;

	public static final int SYS_HYDROZOA = 60;
	public static final int SYS_COLEOPTERA = 430;
	public static final int SYS_HETEROPTERA = 400;
	public static final int SYS_TRICHOPTERA = 450;
	public static final int SYS_DIPTERA_BLEPHARICERIDAE = 471;
	public static final int SYS_DIPTERA_SIMULIIDAE = 484;

	/**
	 * Loop-up-Tabelle MESSSTELLE_TYP
	 */
	public static final int MST_FBC = 0x80;
	public static final int MST_FBB = 0x100;
	/**
	 * 0x80|0x100 = 0x180; isFl treats a site as flowing water when either of these bits is set.
	 */
	public static final int MST_TYP_FLIESGEWAESSER = MST_FBC | MST_FBB;

	public static final int MST_SBC = 0x1000;
	public static final int MST_SBB = 0x2000;
	/**
	 * 0x1000|0x2000 = 0x3000, a separate bit range from the flowing-water types, so the two groups
	 * never overlap.
	 */
	public static final int MST_TYP_STANDGEWAESSER = MST_SBC | MST_SBB;

	/**
	 * LFT_PROBENRGUELTIGKEIT
	 */
	public static final int UNGEPRUEFT = 1;
	public static final int FREIGABEFAEHIG = 2;
	public static final int TAG = 3;

	/**
	 * Loop-up-Tabelle LFT_WRRL
	 */
	public static final int WRRL_TYP_5 = 105;
	public static final int WRRL_TYP_5_1 = 101;
	public static final int WRRL_TYP_10 = 116;
	public static final int WRRL_TYP_20 = 127;
	public static final int WRRL_TYP_21_S = 120;
	public static final int WRRL_TYP_21_N = 128;

	public static final int VORSCHRIFT_LAWA_FISCHE = 7;
	public static final int VORSCHRIFT_MZB_PTI = 17;

	/*
	 * Art der Probe
	 */
	public static final int ART_PROBE_MISCHPROBE = 16;
	public static final int ART_PROBE_EINZELPROBE = 11;
	public static final int ART_PROBE_INTEGRALPROBE = 21;

	public static final int KLASSE_UNGUELTIG = 0;
	public static final int KLASSE_SEHR_GUT = 1;
	public static final int KLASSE_GUT = 2;
	public static final int KLASSE_MAESSIG = 3;
	public static final int KLASSE_UNBEFRIEDIGEND = 4;
	public static final int KLASSE_SCHLECHT = 5;
	public static final int KLASSE_NICHT_RELEVANT = 6;
	public static final int KLASSE_NICHT_BEWERTET = 7;

	private BioConstants() { }

	/**
	 * Maps abundance classes 1 to 7 to a representative individual count. intValue truncates, so
	 * 2.9 becomes class 2 and gives 6.0. Every other value, including 0 and negatives, gives 0.0,
	 * and a null argument throws NullPointerException.
	 */
	public static Double abundanzToIndividuen(Number messwert) {
		switch (messwert.intValue()) {
		case 1: return 1.0;
		case 2: return 6.0;
		case 3: return 20.0;
		case 4: return 65.0;
		case 5: return 200.0;
		case 6: return 650.0;
		case 7: return 1000.0;
		default: return 0.0;
		}
	}

	/**
	 * Reverse of abundanzToIndividuen, with limits halfway between the class values. For example,
	 * 15 is not below 10.5 but is below 30.5, so it gives 3. Only exactly 0.0 gives 0, and
	 * negative counts fall into class 1. The round trip is stable: class 2 gives 6.0, which gives
	 * 2 again.
	 */
	public static Integer individuenToAbundanz(Number messwert) {
		double mw = messwert.doubleValue();

		if (mw == 0.0) {
			return 0;
		} else if (mw < 2.5) {
			return 1;
		} else if (mw < 10.5) {
			return 2;
		} else if (mw < 30.5) {
			return 3;
		} else if (mw < 100.5) {
			return 4;
		} else if (mw < 300.5) {
			return 5;
		} else if (mw < 1000.5) {
			return 6;
		} else {
			return 7;
		}
	}

	/**
	 * Insects are system numbers 370 through 499. That range includes the HETEROPTERA, COLEOPTERA,
	 * TRICHOPTERA and both DIPTERA constants but not HYDROZOA (60). A null argument gives false.
	 */
	public static boolean isInsekt(Number systemNr) {
		if (systemNr == null) {
			return false;
		}

		int system = systemNr.intValue();
		return 370 <= system && system < 500;
	}

	/**
	 * A null cell value is unboxed for the AND and throws NullPointerException. A standing-water
	 * type such as 0x1000 gives false.
	 */
	public static boolean isFl(ViewModel viewModel, int row, String columnName) {
		Integer mMstTyp = ViewModels.getValueAt(viewModel, row, columnName, Integer.class);
		return (mMstTyp & MST_TYP_FLIESGEWAESSER) != 0;
	}

}
