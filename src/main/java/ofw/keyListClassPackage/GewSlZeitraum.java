/*
 * Defines a fixed key list of evaluation periods in which every key is a single bit, so several
 * periods can be combined into one int by OR. The constructor points the inherited key-list
 * machinery at a static table of rows and describes its five columns. Three static helpers decode
 * such a combined value, from the integer constants or from zero or null: one picks a single
 * dominant period, one splits the value into parent periods, and one maps a lone half-year part to
 * its parent.
 */
package ofw.keyListClassPackage;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * Listenklasse fuer Listen
 * 
 * 
 */
public final class GewSlZeitraum extends BuildinKeylist {

	// konstanten *****************************************

	public static final int GESAMT = 0x00000001;
	/**
	 * Each constant is a distinct power of two, so a membership test is a single AND; no constant
	 * here occupies 0x00000040.
	 */
	public static final int KAL_JAHR = 0x00000002;
	public static final int HYD_JAHR = 0x00000004;
	public static final int HYD_HALBJAHRE = 0x00000008;
	public static final int HYD_SOM = 0x00000010;
	public static final int HYD_WIN = 0x00000020;
	public static final int WINTER_SOMMER_HALBJAHRE = 0x00000080;
	public static final int OKT_APR = 0x00000100;
	public static final int MAI_SEP = 0x00000200;
	public static final int QUARTAL = 0x00000400;
	public static final int MONAT = 0x00000800;
	public static final int WOCHE = 0x00001000;
	public static final int MESSJAHR = 0x00002000;
	/**
	 * These two take bits 18 and 19, above the bits used by the constants declared after them, so
	 * declaration order does not follow bit order.
	 */
	public static final int MJP14 = 0x00040000;
	public static final int MJP28 = 0x00080000;
	public static final int WAHL_ZEITRAUM = 0x00004000;
	public static final int MONAT_GESAMT = 0x00010000;
	public static final int HYD_HALBJAHRE_GESAMT = 0x00020000;
	public static final int WAHL_PERIODE = 0x00008000;
	public static final int STUNDE = 0x00100000;
	public static final int TAG = 0x00200000;

	// Objekte (int-kodiert) --------

	public static final Integer O_GESAMT = Integer.valueOf( 1 << 0 );
	/**
	 * Each boxed key carries the same value as the int constant of the same name, e.g. 1 << 13 =
	 * 0x2000 = MESSJAHR and 1 << 18 = 0x40000 = MJP14, so the boxed and primitive forms can be
	 * converted by intValue or valueOf.
	 */
	public static final Integer O_KAL_JAHR = Integer.valueOf( 1 << 1 );
	public static final Integer O_HYD_JAHR = Integer.valueOf( 1 << 2 );
	public static final Integer O_HYD_HALBJAHRE = Integer.valueOf( 1 << 3 );
	public static final Integer O_HYD_SOM = Integer.valueOf( 1 << 4 );
	public static final Integer O_HYD_WIN = Integer.valueOf( 1 << 5 );
	public static final Integer O_WINTER_SOMMER_HALBJAHRE = Integer.valueOf( 1 << 7 );
	public static final Integer O_OKT_APR = Integer.valueOf( 1 << 8 );
	public static final Integer O_MAI_SEP = Integer.valueOf( 1 << 9 );
	public static final Integer O_QUARTAL = Integer.valueOf( 1 << 10 );
	public static final Integer O_MONAT = Integer.valueOf( 1 << 11 );
	public static final Integer O_WOCHE = Integer.valueOf( 1 << 12 );
	public static final Integer O_MESSJAHR = Integer.valueOf( 1 << 13 );
	public static final Integer O_MJP14 = Integer.valueOf( 1 << 18 );
	public static final Integer O_MJP28 = Integer.valueOf( 1 << 19 );
	public static final Integer O_WAHL_ZEITRAUM = Integer.valueOf( 1 << 14 );
	public static final Integer O_WAHL_PERIODE = Integer.valueOf( 1 << 15 );
	public static final Integer O_MONAT_GESAMT = Integer.valueOf( 1 << 16 );
	public static final Integer O_HYD_HALBJAHRE_GESAMT = Integer.valueOf( 1 << 17 );

	/**
	 * Bits 20 and 21 match STUNDE (0x100000) and TAG (0x200000).
	 */
	public static final Integer O_STUNDE = Integer.valueOf( 1 << 20 );
	public static final Integer O_TAG = Integer.valueOf( 1 << 21 );

	// daten fuer die keylist ---------------------------------

	private static final Object[][] DATA = {

			{ O_GESAMT, "G", "Gesamtzeitraum", 0, true },
			{ O_KAL_JAHR, "J", "Kalenderjahr", 1, true },
			{ O_HYD_JAHR, "H", "Hydrol. Jahr", 2, true },
			{ O_HYD_HALBJAHRE, "HH", "Hydrol. Halbjahre", 3, false },
			{ O_HYD_SOM, "HS", "Hydrol. Sommer", 4, true },
			{ O_HYD_WIN, "HW", "Hydrol. Winter", 5, true },
			{ O_WINTER_SOMMER_HALBJAHRE, "WS", "Winter-Sommer Halbjahre", 6,
					false },
			{ O_OKT_APR, "W", "Oktober - April", 7, true },
			{ O_MAI_SEP, "S", "Mai - September", 8, true },
			{ O_QUARTAL, "Q", "Quartal", 9, true },
			{ O_MONAT, "M", "Monat", 10, true },
			{ O_WOCHE, "KW", "Woche", 11, false },
			{ O_MESSJAHR, "MJ", "Messjahr", 12, true },
			{ O_MJP14, "P-14", "MJ Periode 14-Tage", 13, true },
			{ O_MJP28, "P-28", "MJ Periode 28-Tage", 14, true },
			{ O_WAHL_PERIODE, "WP", "Wahlperiode", 15, true },
			{ O_WAHL_ZEITRAUM, "WZ", "Wahlzeitraum", 16, true },
			{ O_MONAT_GESAMT, "M-Ges", "Monat-Gesamt", 17, false },
			{ O_HYD_HALBJAHRE_GESAMT, "HH-Ges", "Hydrol. Halbjahre-Gesamt", 18,
					false },
			{ O_STUNDE, "h", "Stunde", 19, false },
			{ O_TAG, "T", "Tag", 20, false } };

	/**
	 * Each DATA row holds, in this order, the boxed key, a short name, a long name, a sort
	 * position and a validity flag.
	 */
	public GewSlZeitraum() {

		// The three indexes select row columns: column 0 is the key, column 2 the long name used
		// as the value, and column 4 the boolean validity flag.
		myKeyIndex = 0;
		myValueIndex = 2;
		myValidIndex = 4;

		// All instances refer to the same static DATA array rather than each holding a copy.
		keylistData = DATA;

		// The column descriptions must stay in the same order and count as the row entries, since
		// the indexes above address rows by position.
		keylistColumnDescs = new AbstractColumnDesc[] {
				new ColumnDescInteger( "NR" ),
				new ColumnDescString( "KURZNAME" ),
				new ColumnDescString( "LANGNAME" ),
				new ColumnDescInteger( "SORTIERUNG" ),
				new ColumnDescBoolean( "GUELTIG" ) };
	}

	/**
	 * @param zeitraumNr
	 *            Zeitraum
	 * @return Returns the largest contained period in the given
	 *         {@link xcnf.fischgewaesser.GewSpMessreihe#getZeitraumNr()
	 *         Zeitraum}, or <code>null</code>.
	 */
	public static Integer getMaxLasting(Integer zeitraumNr) {
		// A missing or zero value is read as the whole period.
		if (zeitraumNr == null || zeitraumNr == 0) {
			return O_GESAMT;
		} else {
			// do it manually; Zeitraum keys are neither a proper bit flag set
			// nor is sorting or anything else guaranteed
			final int zrnr = zeitraumNr.intValue();
			// The first matching bit wins, so the chain order sets the priority, e.g.
			// QUARTAL|MONAT = 0xC00 returns O_QUARTAL because QUARTAL is tested first.
			if ((zrnr & GESAMT) != 0) {
				return O_GESAMT;
			} else if ((zrnr & HYD_HALBJAHRE_GESAMT) != 0) {
				return O_HYD_HALBJAHRE_GESAMT;
			} else if ((zrnr & MONAT_GESAMT) != 0) {
				return O_MONAT_GESAMT;
			} else if ((zrnr & KAL_JAHR) != 0) {
				return O_KAL_JAHR;
			} else if ((zrnr & HYD_JAHR) != 0) {
				return O_HYD_JAHR;
			} else if ((zrnr & MESSJAHR) != 0) {
				return O_MESSJAHR;
			} else if ((zrnr & MJP28) != 0) {
				return O_MJP28;
			} else if ((zrnr & MJP14) != 0) {
				return O_MJP14;
			} else if ((zrnr & HYD_HALBJAHRE) != 0) {
				return O_HYD_HALBJAHRE;
			} else if ((zrnr & HYD_SOM) != 0) {
				return O_HYD_SOM;
			} else if ((zrnr & HYD_WIN) != 0) {
				return O_HYD_WIN;
			} else if ((zrnr & WINTER_SOMMER_HALBJAHRE) != 0) {
				return O_WINTER_SOMMER_HALBJAHRE;
			} else if ((zrnr & OKT_APR) != 0) {
				return O_OKT_APR;
			} else if ((zrnr & MAI_SEP) != 0) {
				return O_MAI_SEP;
			} else if ((zrnr & QUARTAL) != 0) {
				return O_QUARTAL;
			} else if ((zrnr & MONAT) != 0) {
				return O_MONAT;
			} else if ((zrnr & WOCHE) != 0) {
				return O_WOCHE;
			} else if ((zrnr & STUNDE) != 0) {
				return O_STUNDE;
			} else if ((zrnr & TAG) != 0) {
				return O_TAG;
			} else {
				// Reached when no tested bit is set, e.g. a value holding only WAHL_ZEITRAUM or
				// WAHL_PERIODE, neither of which this chain checks.
				return null;
			}
		}
	}

	/**
	 * @param zeitraumNr
	 *            Zeitraum
	 * @return Returns the periods encoded in the given
	 *         {@link xcnf.fischgewaesser.GewSpMessreihe#getZeitraumNr()
	 *         Zeitraum}, with dependent half-year periods replaced by their
	 *         parent period.
	 */
	public static Integer[] getParentPeriods(Integer zeitraumNr) {
		if (zeitraumNr == null || zeitraumNr == 0) {
			return new Integer[] { O_GESAMT };
		} else {
			// do it manually; Zeitraum keys are neither a proper bit flag set
			// nor is sorting or anything else guaranteed
			final List<Integer> periods = new ArrayList<Integer>();
			// Every recognised bit is cleared after it is recorded, so whatever remains at the end
			// consists only of bits that none of the tests below handled.
			int zrnr = zeitraumNr.intValue();
			if ((zrnr & GESAMT) != 0) {
				periods.add( O_GESAMT );
				zrnr &= ~GESAMT;
			}
			if ((zrnr & KAL_JAHR) != 0) {
				periods.add( O_KAL_JAHR );
				zrnr &= ~KAL_JAHR;
			}
			if ((zrnr & HYD_JAHR) != 0) {
				periods.add( O_HYD_JAHR );
				zrnr &= ~HYD_JAHR;
			}
			// Any half-year part yields a single O_HYD_HALBJAHRE entry, e.g. HYD_SOM|HYD_WIN =
			// 0x30 adds one element and clears all three bits.
			if ((zrnr & HYD_HALBJAHRE) != 0 || (zrnr & HYD_SOM) != 0
					|| (zrnr & HYD_WIN) != 0) {
				periods.add( O_HYD_HALBJAHRE );
				zrnr &= ~HYD_HALBJAHRE;
				zrnr &= ~HYD_SOM;
				zrnr &= ~HYD_WIN;
			}
			// Same collapsing for the winter and summer halves: OKT_APR|MAI_SEP = 0x300 adds only
			// O_WINTER_SOMMER_HALBJAHRE.
			if ((zrnr & WINTER_SOMMER_HALBJAHRE) != 0 || (zrnr & OKT_APR) != 0
					|| (zrnr & MAI_SEP) != 0) {
				periods.add( O_WINTER_SOMMER_HALBJAHRE );
				zrnr &= ~WINTER_SOMMER_HALBJAHRE;
				zrnr &= ~OKT_APR;
				zrnr &= ~MAI_SEP;
			}
			if ((zrnr & QUARTAL) != 0) {
				periods.add( O_QUARTAL );
				zrnr &= ~QUARTAL;
			}
			if ((zrnr & MONAT) != 0) {
				periods.add( O_MONAT );
				zrnr &= ~MONAT;
			}
			if ((zrnr & WOCHE) != 0) {
				periods.add( O_WOCHE );
				zrnr &= ~WOCHE;
			}
			// The result follows the order of these tests rather than bit order, e.g.
			// MESSJAHR|MONAT = 0x2800 gives [O_MONAT, O_MESSJAHR].
			if ((zrnr & MESSJAHR) != 0) {
				periods.add( O_MESSJAHR );
				zrnr &= ~MESSJAHR;
			}
			if ((zrnr & MJP14) != 0) {
				periods.add( O_MJP14 );
				zrnr &= ~MJP14;
			}
			if ((zrnr & MJP28) != 0) {
				periods.add( O_MJP28 );
				zrnr &= ~MJP28;
			}
			if ((zrnr & WAHL_ZEITRAUM) != 0) {
				periods.add( O_WAHL_ZEITRAUM );
				zrnr &= ~WAHL_ZEITRAUM;
			}
			if ((zrnr & WAHL_PERIODE) != 0) {
				periods.add( O_WAHL_PERIODE );
				zrnr &= ~WAHL_PERIODE;
			}
			if ((zrnr & MONAT_GESAMT) != 0) {
				periods.add( O_MONAT_GESAMT );
				zrnr &= ~MONAT_GESAMT;
			}
			if ((zrnr & HYD_HALBJAHRE_GESAMT) != 0) {
				periods.add( O_HYD_HALBJAHRE_GESAMT );
				zrnr &= ~HYD_HALBJAHRE_GESAMT;
			}
			if ((zrnr & STUNDE) != 0) {
				periods.add( O_STUNDE );
				zrnr &= ~STUNDE;
			}
			if ((zrnr & TAG) != 0) {
				periods.add( O_TAG );
				zrnr &= ~TAG;
			}
			// Leftover bits end the call with an exception whose message shows them, e.g. an input
			// of 0x41 records O_GESAMT and then fails on the remaining 64.
			if (zrnr != 0) {
				throw new UnsupportedOperationException(
						"Multiple unknown or unsupported keys of key list 'GewSlZeitraum' encountered: "
								+ zrnr );
			}
			// The array holds at least one element here, because a non-zero input either matches a
			// test or reaches the exception.
			return periods.toArray( Integer[]::new );
		}
	}

	/**
	 * In case Zeitraum values <code>{@link #HYD_SOM}</code>,
	 * <code>{@link #HYD_WIN}</code>, <code>{@link #OKT_APR}</code> or
	 * <code>{@link #MAI_SEP}</code> are passed to the method, the respective
	 * parent period is returned instead. This is because these values specify
	 * the extent or location of respective parent periods.
	 * 
	 * @param zeitraumNr
	 *            Zeitraum
	 * @return Returns valid facility keys: either the {@link #HYD_HALBJAHRE} or
	 *         {@link #WINTER_SOMMER_HALBJAHRE} period or the passed
	 *         <emph>Zeitraum</emph> again, as defined above.
	 */
	public static Integer ensureParentPeriod(Integer zeitraumNr) {
		// Null or zero maps to the whole period, as in the other helpers.
		if (zeitraumNr == null || zeitraumNr == 0) {
			return O_GESAMT;
		}
		final int zrnr = zeitraumNr.intValue();
		// The switch matches only the exact single-bit value, so a combined value such as
		// HYD_SOM|QUARTAL = 0x410 is not mapped and is returned unchanged.
		switch (zrnr) {
		case HYD_SOM:
		case HYD_WIN:
			return O_HYD_HALBJAHRE;
		case OKT_APR:
		case MAI_SEP:
			return O_WINTER_SOMMER_HALBJAHRE;
		}
		// Any other value, including keys with no parent mapping, comes back as the same Integer
		// object that was passed in.
		return zeitraumNr;
	}
}
