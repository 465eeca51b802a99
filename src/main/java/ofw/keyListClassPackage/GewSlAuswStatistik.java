/*
 * Supplies the key list of statistic choices, where each row holds a statistic key, a running sort
 * position, a display text and a Boolean validity flag. While the field initializers build the row
 * table, isValid reads the system type from XCNFSettings for each row and hands the key to the
 * matching per-system switch: isValidFisgew, isValidGequa or isValidFaqhyd. The flags are
 * therefore fixed when an instance is constructed, and they do not follow a later change of system
 * type. The constructor then points the inherited BuildinKeylist fields at the table, naming
 * column 0 as key, 2 as text and 3 as validity.
 */
package ofw.keyListClassPackage;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * The public key constants are shared by the row table and the three switch methods. Giving two
 * constants the same value fails compilation wherever both appear as case labels in one switch,
 * because Java rejects duplicate labels.
 */
public final class GewSlAuswStatistik extends BuildinKeylist {
    // Konstanten für Statistik
    public static final int EW = 0;       // E (E-W)
    public static final int N = 1;
    public static final int MIN = 2;
    public static final int MAX = 3;
    public static final int MW = 4;
    public static final int MW2 = 5;
    public static final int TREND = 6;
    public static final int STDABW = 7;
    public static final int VARIANZ = 8;
    public static final int ZMW = 9;
    public static final int SUM = 10;
    public static final int MIN_DATUM = 11;
    public static final int MAX_DATUM = 12;
	/**
	 * BG_MIN and BG_MAX get TRUE only from isValidFaqhyd; the other two switches have no case for
	 * them and return the default FALSE.
	 */
	public static final int BG_MIN    = 13;
	public static final int BG_MAX    = 14;
	/**
	 * TMW and VMW appear in no switch, so isValid returns FALSE for them under every system type.
	 */
	public static final int TMW    	= 15; // TMW
	public static final int VMW		= 16;  // VMW
	

    /**
     * Each row's SORTIERUNG value comes from the running counter in data, not from the key, so
     * gaps such as 23, 25 and 27 here leave it unaffected.
     */
    public static final int WHOLE_PERIOD_NOMINAL = 20;
    public static final int WHOLE_PERIOD_ACTUAL = 21;
	public static final int SUM_OVER_N     = 22;
    public static final int MIN_OVER_MIN  = 24;
	public static final int MAX_OVER_MAX  = 26;
	public static final int AVG_OVER_MIN  = 28;
	public static final int AVG_OVER_MAX  = 29;
	public static final int AVG_OVER_AVG  = 30;

	/**
	 * The P group runs in steps of one from 50 for P05 to 68 for P95, 19 keys in all. The VDI_
	 * group adds 100 and the LI_ group adds 120 to the matching P key, for example P50 is 59,
	 * VDI_P50 is 159 and LI_P50 is 179.
	 */
	public static final int P05 = 50;
	public static final int P10 = 51;
	public static final int P15 = 52;
	public static final int P20 = 53;
	public static final int P25 = 54;
	public static final int P30 = 55;
	public static final int P35 = 56;
	public static final int P40 = 57;
	public static final int P45 = 58;
	public static final int P50 = 59;
	public static final int P55 = 60;
	public static final int P60 = 61;
	public static final int P65 = 62;
	public static final int P70 = 63;
	public static final int P75 = 64;
	public static final int P80 = 65;
	public static final int P85 = 66;
	public static final int P90 = 67;
	public static final int P95 = 68;
	
	/**
	 * KL_BG to ANTEIL_GR_BG take the values 100 to 104. ANTEIL_GR_BG has a case only in
	 * isValidFaqhyd, so it is FALSE for FISGEW and GEQUA.
	 */
	public static final int KL_BG = 100;  //  < BG
	public static final int GR_BG = 101;  //  >= BG
	public static final int KL_NG = 102;  //  < NG
	public static final int GR_NG = 103;  //  >= NG
	public static final int ANTEIL_GR_BG = 104; // Anteil >= BG (% der Werte)
	
    public static final int VDI_P05 = 150;
    public static final int VDI_P10 = 151;
    public static final int VDI_P15 = 152;
    public static final int VDI_P20 = 153;
    public static final int VDI_P25 = 154;
    public static final int VDI_P30 = 155;
    public static final int VDI_P35 = 156;
    public static final int VDI_P40 = 157;
    public static final int VDI_P45 = 158;
    public static final int VDI_P50 = 159;
    public static final int VDI_P55 = 160;
    public static final int VDI_P60 = 161;
    public static final int VDI_P65 = 162;
    public static final int VDI_P70 = 163;
    public static final int VDI_P75 = 164;
    public static final int VDI_P80 = 165;
    public static final int VDI_P85 = 166;
    public static final int VDI_P90 = 167;
    public static final int VDI_P95 = 168;

    public static final int LI_P05 = 170;
    public static final int LI_P10 = 171;
    public static final int LI_P15 = 172;
    public static final int LI_P20 = 173;
    public static final int LI_P25 = 174;
    public static final int LI_P30 = 175;
    public static final int LI_P35 = 176;
    public static final int LI_P40 = 177;
    public static final int LI_P45 = 178;
    public static final int LI_P50 = 179;
    public static final int LI_P55 = 180;
    public static final int LI_P60 = 181;
    public static final int LI_P65 = 182;
    public static final int LI_P70 = 183;
    public static final int LI_P75 = 184;
    public static final int LI_P80 = 185;
    public static final int LI_P85 = 186;
    public static final int LI_P90 = 187;
    public static final int LI_P95 = 188;

	public static final int USER_DEFINED = 1000;
	public static final int USER_DEFINED_EW = 2000;
	public static final int EW_GRW = 2001;
	/**
	 * The rows for these four keys in data bypass isValid and store Boolean.FALSE, so their
	 * GUELTIG flag is FALSE under every system type, whatever isValidFaqhyd returns for them.
	 */
	public static final int USER_DEFINED_MIN_MINIMUM = 3000;
	public static final int USER_DEFINED_MIN_MINIMUM_DATUM = 3001;
	public static final int USER_DEFINED_MAX_MAXIMUM = 3002;
	public static final int USER_DEFINED_MAX_MAXIMUM_DATUM = 3003;
    
    /**
     * Counter for the SORTIERUNG column. It must be declared above data, because instance field
     * initializers run in textual order and Java forbids reading a field by simple name in an
     * initializer placed before its declaration. Each constructor call starts it again from 0, and
     * it ends at 93.
     */
    private int start = 0;
    /**
     * Array elements are evaluated left to right, so rows receive SORTIERUNG 0, 1, 2 in listed
     * order: N gets 0, KL_BG 1, ANTEIL_GR_BG 5 and MIN 6, and VMW, the last of 93 rows, gets 92.
     * Moving a row changes its sort position and that of every row between its old and new place,
     * while its key stays the same. The fourth element of each row comes from isValid, which runs
     * here during construction.
     */
    private final Object[][] data =
    {
        {N, start++,          "N", isValid(N)},
		{KL_BG, start++,          "<BG", isValid(KL_BG)},
		{GR_BG, start++,          ">BG", isValid(GR_BG)},
		{KL_NG, start++,          "<NG", isValid(KL_NG)},
		{GR_NG, start++,          ">NG", isValid(GR_NG)},
		{ANTEIL_GR_BG, start++,   "Anteil >BG [%]", isValid(ANTEIL_GR_BG)},
        {MIN, start++,          "MIN", isValid(MIN)},
        {MIN_DATUM, start++,    "MIN-Datum", isValid(MIN_DATUM)},
        {MAX, start++,          "MAX", isValid(MAX)},
        {MAX_DATUM, start++,    "MAX-Datum", isValid(MAX_DATUM)},
        {MW, start++,           "MW", isValid(MW)},
        {ZMW, start++,          "ZMW", isValid(ZMW)},
        {SUM, start++,          "SUM", isValid(SUM)},
        {TREND, start++,        "Trend", isValid(TREND)},
        {STDABW, start++,       "Std.-Abw.", isValid(STDABW)},
        {VARIANZ, start++,      "Varianz", isValid(VARIANZ)},
        {EW, start++,           "EW", isValid(EW)},
		{EW_GRW, start++,       "EW-GRW", isValid(EW_GRW)},
        {WHOLE_PERIOD_NOMINAL, start++, "Gesamtzeitraum", isValid(WHOLE_PERIOD_NOMINAL)},
        {WHOLE_PERIOD_ACTUAL, start++,  "Ist-Gesamtzeitraum", isValid(WHOLE_PERIOD_ACTUAL)},
        {SUM_OVER_N, start++, "SUM(n)", isValid(SUM_OVER_N)},
        {MIN_OVER_MIN, start++, "MIN(Min)", isValid(MIN_OVER_MIN)},
        {MAX_OVER_MAX, start++, "MAX(Max)", isValid(MAX_OVER_MAX)},
        {AVG_OVER_MIN, start++, "MW(Min)", isValid(AVG_OVER_MIN)},
        {AVG_OVER_MAX, start++, "MW(Max)", isValid(AVG_OVER_MAX)},
        {AVG_OVER_AVG, start++, "MW(Mw)", isValid(AVG_OVER_AVG)},
		{P05, start++, "P05", isValid(P05)},
		{P10, start++, "P10", isValid(P10)},
		{P15, start++, "P15", isValid(P15)},
		{P20, start++, "P20", isValid(P20)},
		{P25, start++, "P25", isValid(P25)},
		{P30, start++, "P30", isValid(P30)},
		{P35, start++, "P35", isValid(P35)},
		{P40, start++, "P40", isValid(P40)},
		{P45, start++, "P45", isValid(P45)},
		{P50, start++, "P50", isValid(P50)},
		{P55, start++, "P55", isValid(P55)},
		{P60, start++, "P60", isValid(P60)},
		{P65, start++, "P65", isValid(P65)},
		{P70, start++, "P70", isValid(P70)},
		{P75, start++, "P75", isValid(P75)},
		{P80, start++, "P80", isValid(P80)},
		{P85, start++, "P85", isValid(P85)},
		{P90, start++, "P90", isValid(P90)},
		{P95, start++, "P95", isValid(P95)},

		{VDI_P05, start++, "VDI-P05", isValid(VDI_P05)},
		{VDI_P10, start++, "VDI-P10", isValid(VDI_P10)},
		{VDI_P15, start++, "VDI-P15", isValid(VDI_P15)},
		{VDI_P20, start++, "VDI-P20", isValid(VDI_P20)},
		{VDI_P25, start++, "VDI-P25", isValid(VDI_P25)},
		{VDI_P30, start++, "VDI-P30", isValid(VDI_P30)},
		{VDI_P35, start++, "VDI-P35", isValid(VDI_P35)},
		{VDI_P40, start++, "VDI-P40", isValid(VDI_P40)},
		{VDI_P45, start++, "VDI-P45", isValid(VDI_P45)},
		{VDI_P50, start++, "VDI-P50", isValid(VDI_P50)},
		{VDI_P55, start++, "VDI-P55", isValid(VDI_P55)},
		{VDI_P60, start++, "VDI-P60", isValid(VDI_P60)},
		{VDI_P65, start++, "VDI-P65", isValid(VDI_P65)},
		{VDI_P70, start++, "VDI-P70", isValid(VDI_P70)},
		{VDI_P75, start++, "VDI-P75", isValid(VDI_P75)},
		{VDI_P80, start++, "VDI-P80", isValid(VDI_P80)},
		{VDI_P85, start++, "VDI-P85", isValid(VDI_P85)},
		{VDI_P90, start++, "VDI-P90", isValid(VDI_P90)},
		{VDI_P95, start++, "VDI-P95", isValid(VDI_P95)},

		{LI_P05, start++, "LI-P05", isValid(LI_P05)},
		{LI_P10, start++, "LI-P10", isValid(LI_P10)},
		{LI_P15, start++, "LI-P15", isValid(LI_P15)},
		{LI_P20, start++, "LI-P20", isValid(LI_P20)},
		{LI_P25, start++, "LI-P25", isValid(LI_P25)},
		{LI_P30, start++, "LI-P30", isValid(LI_P30)},
		{LI_P35, start++, "LI-P35", isValid(LI_P35)},
		{LI_P40, start++, "LI-P40", isValid(LI_P40)},
		{LI_P45, start++, "LI-P45", isValid(LI_P45)},
		{LI_P50, start++, "LI-P50", isValid(LI_P50)},
		{LI_P55, start++, "LI-P55", isValid(LI_P55)},
		{LI_P60, start++, "LI-P60", isValid(LI_P60)},
		{LI_P65, start++, "LI-P65", isValid(LI_P65)},
		{LI_P70, start++, "LI-P70", isValid(LI_P70)},
		{LI_P75, start++, "LI-P75", isValid(LI_P75)},
		{LI_P80, start++, "LI-P80", isValid(LI_P80)},
		{LI_P85, start++, "LI-P85", isValid(LI_P85)},
		{LI_P90, start++, "LI-P90", isValid(LI_P90)},
		{LI_P95, start++, "LI-P95", isValid(LI_P95)},


        {MW2, start++,   "2*MW", isValid(MW2)},
		{USER_DEFINED, start++,  "user-defined", isValid(USER_DEFINED)},
		{USER_DEFINED_MIN_MINIMUM, start++,   "UMIN", Boolean.FALSE},
		{USER_DEFINED_MIN_MINIMUM_DATUM, start++,   "UMIN-Datum", Boolean.FALSE},
		{USER_DEFINED_MAX_MAXIMUM, start++,   "UMAX", Boolean.FALSE},
		{USER_DEFINED_MAX_MAXIMUM_DATUM, start++,   "UMAX-Datum", Boolean.FALSE},
		{BG_MIN, start++,   "MIN(BG)", isValid(BG_MIN)},
		{BG_MAX, start++,   "MAX(BG)", isValid(BG_MAX)},
		{TMW, start++,   	"TMW", isValid(TMW)},
		{VMW, start++,   	"VMW", isValid(VMW)},
    };
    /**
     * There is one description per row position, in the order key, sort position, text and
     * validity flag, following the row layout and the three indexes set in the constructor.
     */
    private final AbstractColumnDesc[] columnDescs =
    {
        new ColumnDescInteger("STATISTIK_NR"),
        new ColumnDescInteger("SORTIERUNG"),
        new ColumnDescString("KURZNAME"),
        new ColumnDescBoolean("GUELTIG")
    };

/**
 * Each construction repeats all 89 isValid lookups, so an instance built after a change of system
 * type carries the new flags.
 */
public GewSlAuswStatistik () {
    super();
    myKeyIndex = 0;
    myValueIndex = 2;
    // Index 3 points at the Boolean that isValid produced for each row.
    myValidIndex = 3;
    // The data field is already filled here, since instance initializers, including every isValid
    // call, run right after super() returns.
    keylistData = data;
    keylistColumnDescs = columnDescs;
}

	// validity of a statistic depends on the configured system type
	static private Boolean isValid(int stat) {
		// Runs once for each of the 89 rows that call isValid, and reads the system type afresh
		// each time. FISGEW, GEQUA and FAQHYD each select their own switch. Switching on a null
		// enum value throws NullPointerException, which would abort construction of the key list.
		switch (XCNFSettings.getInstance().getSystemType()) {
			case FISGEW: {
				return isValidFisgew(stat);
			} // end-case FISGEW
			case FAQHYD: {
				return isValidFaqhyd(stat);
			} // end-case FAQHYD
			case GEQUA: {
				return isValidGequa(stat);
			} // end-case GEQUA
			// Any other system type falls back to the FAQHYD rules, so a newly added type gets the
			// FAQHYD flags until it is given its own case here.
			default: {
				return isValidFaqhyd(stat);
			} // end-default
		} // end-switch
	}
	
	/**
	 * Maps a key to its FISGEW flag by a plain lookup with no other state. It is the only one of
	 * the three switches that returns TRUE for SUM.
	 */
	static private Boolean isValidFisgew(int stat) {
		switch (stat) {
			case N: {
				return Boolean.TRUE;
			}
			case MIN: {
				return Boolean.TRUE;
			}
			case MAX: {
				return Boolean.TRUE;
			}
			case MW: {
				return Boolean.TRUE;
			}
			// MW2 and VARIANZ are FALSE in all three switches.
			case MW2: {
				return Boolean.FALSE;
			}
			case TREND: {
				return Boolean.TRUE;
			}
			case STDABW: {
				return Boolean.TRUE;
			}
			case VARIANZ: {
				return Boolean.FALSE;
			}
			case EW: {
				return Boolean.TRUE;
			}
			case ZMW: {
				return Boolean.TRUE;
			}
			case SUM: {
				return Boolean.TRUE;
			}
			case MIN_DATUM: {
				return Boolean.TRUE;
			}
			case MAX_DATUM: {
				return Boolean.TRUE;
			}
			// The eight keys from 20 to 30 are FALSE here and in isValidFaqhyd; only isValidGequa
			// enables them.
			case WHOLE_PERIOD_NOMINAL: {
				return Boolean.FALSE;
			}
			case WHOLE_PERIOD_ACTUAL: {
				return Boolean.FALSE;
			}
			case MIN_OVER_MIN: {
				return Boolean.FALSE;
			}
			case MAX_OVER_MAX: {
				return Boolean.FALSE;
			}
			case AVG_OVER_MIN: {
				return Boolean.FALSE;
			}
			case AVG_OVER_MAX: {
				return Boolean.FALSE;
			}
			case AVG_OVER_AVG: {
				return Boolean.FALSE;
			}
			case SUM_OVER_N: {
				return Boolean.FALSE;
			}
			case P05: {
				return Boolean.TRUE;
			}
			case P10: {
				return Boolean.TRUE;
			}
			case P15: {
				return Boolean.TRUE;
			}
			case P20: {
				return Boolean.TRUE;
			}
			case P25: {
				return Boolean.TRUE;
			}
			case P30: {
				return Boolean.TRUE;
			}
			case P35: {
				return Boolean.TRUE;
			}
			case P40: {
				return Boolean.TRUE;
			}
			case P45: {
				return Boolean.TRUE;
			}
			case P50: {
				return Boolean.TRUE;
			}
			case P55: {
				return Boolean.TRUE;
			}
			case P60: {
				return Boolean.TRUE;
			}
			case P65: {
				return Boolean.TRUE;
			}
			case P70: {
				return Boolean.TRUE;
			}
			case P75: {
				return Boolean.TRUE;
			}
			case P80: {
				return Boolean.TRUE;
			}
			case P85: {
				return Boolean.TRUE;
			}
			case P90: {
				return Boolean.TRUE;
			}
			case P95: {
				return Boolean.TRUE;
			}
			
			case VDI_P05: {
				return Boolean.TRUE;
			}
			case VDI_P10: {
				return Boolean.TRUE;
			}
			case VDI_P15: {
				return Boolean.TRUE;
			}
			case VDI_P20: {
				return Boolean.TRUE;
			}
			case VDI_P25: {
				return Boolean.TRUE;
			}
			case VDI_P30: {
				return Boolean.TRUE;
			}
			case VDI_P35: {
				return Boolean.TRUE;
			}
			case VDI_P40: {
				return Boolean.TRUE;
			}
			case VDI_P45: {
				return Boolean.TRUE;
			}
			case VDI_P50: {
				return Boolean.TRUE;
			}
			case VDI_P55: {
				return Boolean.TRUE;
			}
			case VDI_P60: {
				return Boolean.TRUE;
			}
			case VDI_P65: {
				return Boolean.TRUE;
			}
			case VDI_P70: {
				return Boolean.TRUE;
			}
			case VDI_P75: {
				return Boolean.TRUE;
			}
			case VDI_P80: {
				return Boolean.TRUE;
			}
			case VDI_P85: {
				return Boolean.TRUE;
			}
			case VDI_P90: {
				return Boolean.TRUE;
			}
			case VDI_P95: {
				return Boolean.TRUE;
			}
			
			// All nineteen LI_ keys return FALSE for FISGEW.
			case LI_P05: {
				return Boolean.FALSE;
			}
			case LI_P10: {
				return Boolean.FALSE;
			}
			case LI_P15: {
				return Boolean.FALSE;
			}
			case LI_P20: {
				return Boolean.FALSE;
			}
			case LI_P25: {
				return Boolean.FALSE;
			}
			case LI_P30: {
				return Boolean.FALSE;
			}
			case LI_P35: {
				return Boolean.FALSE;
			}
			case LI_P40: {
				return Boolean.FALSE;
			}
			case LI_P45: {
				return Boolean.FALSE;
			}
			case LI_P50: {
				return Boolean.FALSE;
			}
			case LI_P55: {
				return Boolean.FALSE;
			}
			case LI_P60: {
				return Boolean.FALSE;
			}
			case LI_P65: {
				return Boolean.FALSE;
			}
			case LI_P70: {
				return Boolean.FALSE;
			}
			case LI_P75: {
				return Boolean.FALSE;
			}
			case LI_P80: {
				return Boolean.FALSE;
			}
			case LI_P85: {
				return Boolean.FALSE;
			}
			case LI_P90: {
				return Boolean.FALSE;
			}
			case LI_P95: {
				return Boolean.FALSE;
			}
			
			// USER_DEFINED and USER_DEFINED_EW are FALSE in all three switches, while EW_GRW just
			// below is TRUE in all three.
			case USER_DEFINED: {
				return Boolean.FALSE;
			}
			case USER_DEFINED_EW: {
				return Boolean.FALSE;
			}
			case EW_GRW: {
				return Boolean.TRUE;
			}
			
			
			case KL_BG: {
				return Boolean.TRUE;
			}
			case GR_BG: {
				return Boolean.TRUE;
			}
			case KL_NG: {
				return Boolean.TRUE;
			}
			case GR_NG: {
				return Boolean.TRUE;
			}
			
			// Catches every key without a case here, including ANTEIL_GR_BG, BG_MIN, BG_MAX, the
			// four keys from 3000 to 3003, TMW and VMW. Any integer that matches no key constant
			// also lands here.
			default: {
				return Boolean.FALSE;
			}
			
		} // end-switch
	}

	/**
	 * Maps a key to its GEQUA flag. It differs from isValidFisgew only in SUM, which is FALSE
	 * here, and in the eight keys from 20 to 30, which are TRUE here.
	 */
	static private Boolean isValidGequa(int stat) {
		switch (stat) {
			case N: {
				return Boolean.TRUE;
			}
			case MIN: {
				return Boolean.TRUE;
			}
			case MAX: {
				return Boolean.TRUE;
			}
			case MW: {
				return Boolean.TRUE;
			}
			case MW2: {
				return Boolean.FALSE;
			}
			case TREND: {
				return Boolean.TRUE;
			}
			case STDABW: {
				return Boolean.TRUE;
			}
			case VARIANZ: {
				return Boolean.FALSE;
			}
			case EW: {
				return Boolean.TRUE;
			}
			case ZMW: {
				return Boolean.TRUE;
			}
			case SUM: {
				return Boolean.FALSE;
			}
			case MIN_DATUM: {
				return Boolean.TRUE;
			}
			case MAX_DATUM: {
				return Boolean.TRUE;
			}
			case WHOLE_PERIOD_NOMINAL: {
				return Boolean.TRUE;
			}
			case WHOLE_PERIOD_ACTUAL: {
				return Boolean.TRUE;
			}
			case MIN_OVER_MIN: {
				return Boolean.TRUE;
			}
			case MAX_OVER_MAX: {
				return Boolean.TRUE;
			}
			case AVG_OVER_MIN: {
				return Boolean.TRUE;
			}
			case AVG_OVER_MAX: {
				return Boolean.TRUE;
			}
			case AVG_OVER_AVG: {
				return Boolean.TRUE;
			}
			case SUM_OVER_N: {
				return Boolean.TRUE;
			}
			case P05: {
				return Boolean.TRUE;
			}
			case P10: {
				return Boolean.TRUE;
			}
			case P15: {
				return Boolean.TRUE;
			}
			case P20: {
				return Boolean.TRUE;
			}
			case P25: {
				return Boolean.TRUE;
			}
			case P30: {
				return Boolean.TRUE;
			}
			case P35: {
				return Boolean.TRUE;
			}
			case P40: {
				return Boolean.TRUE;
			}
			case P45: {
				return Boolean.TRUE;
			}
			case P50: {
				return Boolean.TRUE;
			}
			case P55: {
				return Boolean.TRUE;
			}
			case P60: {
				return Boolean.TRUE;
			}
			case P65: {
				return Boolean.TRUE;
			}
			case P70: {
				return Boolean.TRUE;
			}
			case P75: {
				return Boolean.TRUE;
			}
			case P80: {
				return Boolean.TRUE;
			}
			case P85: {
				return Boolean.TRUE;
			}
			case P90: {
				return Boolean.TRUE;
			}
			case P95: {
				return Boolean.TRUE;
			}
			
			// The VDI_ keys are TRUE in all three switches, making them the only percentile group
			// enabled for every system type.
			case VDI_P05: {
				return Boolean.TRUE;
			}
			case VDI_P10: {
				return Boolean.TRUE;
			}
			case VDI_P15: {
				return Boolean.TRUE;
			}
			case VDI_P20: {
				return Boolean.TRUE;
			}
			case VDI_P25: {
				return Boolean.TRUE;
			}
			case VDI_P30: {
				return Boolean.TRUE;
			}
			case VDI_P35: {
				return Boolean.TRUE;
			}
			case VDI_P40: {
				return Boolean.TRUE;
			}
			case VDI_P45: {
				return Boolean.TRUE;
			}
			case VDI_P50: {
				return Boolean.TRUE;
			}
			case VDI_P55: {
				return Boolean.TRUE;
			}
			case VDI_P60: {
				return Boolean.TRUE;
			}
			case VDI_P65: {
				return Boolean.TRUE;
			}
			case VDI_P70: {
				return Boolean.TRUE;
			}
			case VDI_P75: {
				return Boolean.TRUE;
			}
			case VDI_P80: {
				return Boolean.TRUE;
			}
			case VDI_P85: {
				return Boolean.TRUE;
			}
			case VDI_P90: {
				return Boolean.TRUE;
			}
			case VDI_P95: {
				return Boolean.TRUE;
			}
			
			case LI_P05: {
				return Boolean.FALSE;
			}
			case LI_P10: {
				return Boolean.FALSE;
			}
			case LI_P15: {
				return Boolean.FALSE;
			}
			case LI_P20: {
				return Boolean.FALSE;
			}
			case LI_P25: {
				return Boolean.FALSE;
			}
			case LI_P30: {
				return Boolean.FALSE;
			}
			case LI_P35: {
				return Boolean.FALSE;
			}
			case LI_P40: {
				return Boolean.FALSE;
			}
			case LI_P45: {
				return Boolean.FALSE;
			}
			case LI_P50: {
				return Boolean.FALSE;
			}
			case LI_P55: {
				return Boolean.FALSE;
			}
			case LI_P60: {
				return Boolean.FALSE;
			}
			case LI_P65: {
				return Boolean.FALSE;
			}
			case LI_P70: {
				return Boolean.FALSE;
			}
			case LI_P75: {
				return Boolean.FALSE;
			}
			case LI_P80: {
				return Boolean.FALSE;
			}
			case LI_P85: {
				return Boolean.FALSE;
			}
			case LI_P90: {
				return Boolean.FALSE;
			}
			case LI_P95: {
				return Boolean.FALSE;
			}
			
			case USER_DEFINED: {
				return Boolean.FALSE;
			}
			case USER_DEFINED_EW: {
				return Boolean.FALSE;
			}
			case EW_GRW: {
				return Boolean.TRUE;
			}
			
			case KL_BG: {
				return Boolean.TRUE;
			}
			case GR_BG: {
				return Boolean.TRUE;
			}
			case KL_NG: {
				return Boolean.TRUE;
			}
			case GR_NG: {
				return Boolean.TRUE;
			}
			
			
			// As in isValidFisgew, any key without a case, from BG_MIN up to the keys from 3000 to
			// 3003, yields FALSE.
			default: {
				return Boolean.FALSE;
			}
			
		} // end-switch
	}

	/**
	 * Maps a key to its FAQHYD flag and also serves as the rule set for any system type the
	 * dispatcher does not name. It is the only switch with cases for BG_MIN, BG_MAX, ANTEIL_GR_BG
	 * and the four keys from 3000 to 3003, all of which return TRUE.
	 */
	static private Boolean isValidFaqhyd(int stat) {
		switch (stat) {
			case N: {
				return Boolean.TRUE;
			}
			case BG_MIN: {
				return Boolean.TRUE;
			}
			case BG_MAX: {
				return Boolean.TRUE;
			}
			case MIN: {
				return Boolean.TRUE;
			}
			case MAX: {
				return Boolean.TRUE;
			}
			case MW: {
				return Boolean.TRUE;
			}
			case MW2: {
				return Boolean.FALSE;
			}
			case TREND: {
				return Boolean.TRUE;
			}
			case STDABW: {
				return Boolean.TRUE;
			}
			case VARIANZ: {
				return Boolean.FALSE;
			}
			case EW: {
				return Boolean.TRUE;
			}
			case ZMW: {
				return Boolean.TRUE;
			}
			case SUM: {
				return Boolean.FALSE;
			}
			case MIN_DATUM: {
				return Boolean.TRUE;
			}
			case MAX_DATUM: {
				return Boolean.TRUE;
			}
			case WHOLE_PERIOD_NOMINAL: {
				return Boolean.FALSE;
			}
			case WHOLE_PERIOD_ACTUAL: {
				return Boolean.FALSE;
			}
			case MIN_OVER_MIN: {
				return Boolean.FALSE;
			}
			case MAX_OVER_MAX: {
				return Boolean.FALSE;
			}
			case AVG_OVER_MIN: {
				return Boolean.FALSE;
			}
			case AVG_OVER_MAX: {
				return Boolean.FALSE;
			}
			case AVG_OVER_AVG: {
				return Boolean.FALSE;
			}
			case SUM_OVER_N: {
				return Boolean.FALSE;
			}
			// The P group is FALSE here, while FISGEW and GEQUA enable it.
			case P05: {
				return Boolean.FALSE;
			}
			case P10: {
				return Boolean.FALSE;
			}
			case P15: {
				return Boolean.FALSE;
			}
			case P20: {
				return Boolean.FALSE;
			}
			case P25: {
				return Boolean.FALSE;
			}
			case P30: {
				return Boolean.FALSE;
			}
			case P35: {
				return Boolean.FALSE;
			}
			case P40: {
				return Boolean.FALSE;
			}
			case P45: {
				return Boolean.FALSE;
			}
			case P50: {
				return Boolean.FALSE;
			}
			case P55: {
				return Boolean.FALSE;
			}
			case P60: {
				return Boolean.FALSE;
			}
			case P65: {
				return Boolean.FALSE;
			}
			case P70: {
				return Boolean.FALSE;
			}
			case P75: {
				return Boolean.FALSE;
			}
			case P80: {
				return Boolean.FALSE;
			}
			case P85: {
				return Boolean.FALSE;
			}
			case P90: {
				return Boolean.FALSE;
			}
			case P95: {
				return Boolean.FALSE;
			}
			
			case VDI_P05: {
				return Boolean.TRUE;
			}
			case VDI_P10: {
				return Boolean.TRUE;
			}
			case VDI_P15: {
				return Boolean.TRUE;
			}
			case VDI_P20: {
				return Boolean.TRUE;
			}
			case VDI_P25: {
				return Boolean.TRUE;
			}
			case VDI_P30: {
				return Boolean.TRUE;
			}
			case VDI_P35: {
				return Boolean.TRUE;
			}
			case VDI_P40: {
				return Boolean.TRUE;
			}
			case VDI_P45: {
				return Boolean.TRUE;
			}
			case VDI_P50: {
				return Boolean.TRUE;
			}
			case VDI_P55: {
				return Boolean.TRUE;
			}
			case VDI_P60: {
				return Boolean.TRUE;
			}
			case VDI_P65: {
				return Boolean.TRUE;
			}
			case VDI_P70: {
				return Boolean.TRUE;
			}
			case VDI_P75: {
				return Boolean.TRUE;
			}
			case VDI_P80: {
				return Boolean.TRUE;
			}
			case VDI_P85: {
				return Boolean.TRUE;
			}
			case VDI_P90: {
				return Boolean.TRUE;
			}
			case VDI_P95: {
				return Boolean.TRUE;
			}
			
			// This is the only switch that returns TRUE for the LI_ keys. Together with the P
			// group being FALSE above, FAQHYD enables the LI_ group where the other two enable the
			// P group.
			case LI_P05: {
				return Boolean.TRUE;
			}
			case LI_P10: {
				return Boolean.TRUE;
			}
			case LI_P15: {
				return Boolean.TRUE;
			}
			case LI_P20: {
				return Boolean.TRUE;
			}
			case LI_P25: {
				return Boolean.TRUE;
			}
			case LI_P30: {
				return Boolean.TRUE;
			}
			case LI_P35: {
				return Boolean.TRUE;
			}
			case LI_P40: {
				return Boolean.TRUE;
			}
			case LI_P45: {
				return Boolean.TRUE;
			}
			case LI_P50: {
				return Boolean.TRUE;
			}
			case LI_P55: {
				return Boolean.TRUE;
			}
			case LI_P60: {
				return Boolean.TRUE;
			}
			case LI_P65: {
				return Boolean.TRUE;
			}
			case LI_P70: {
				return Boolean.TRUE;
			}
			case LI_P75: {
				return Boolean.TRUE;
			}
			case LI_P80: {
				return Boolean.TRUE;
			}
			case LI_P85: {
				return Boolean.TRUE;
			}
			case LI_P90: {
				return Boolean.TRUE;
			}
			case LI_P95: {
				return Boolean.TRUE;
			}
			
			case USER_DEFINED: {
				return Boolean.FALSE;
			}
			case USER_DEFINED_EW: {
				return Boolean.FALSE;
			}
			case EW_GRW: {
				return Boolean.TRUE;
			}
			
			case KL_BG: {
				return Boolean.TRUE;
			}
			case GR_BG: {
				return Boolean.TRUE;
			}
			case KL_NG: {
				return Boolean.TRUE;
			}
			case GR_NG: {
				return Boolean.TRUE;
			}
			case ANTEIL_GR_BG: {
				return Boolean.TRUE;
			}			
			
			case USER_DEFINED_MIN_MINIMUM: {
				return Boolean.TRUE;
			}			
			case USER_DEFINED_MIN_MINIMUM_DATUM: {
				return Boolean.TRUE;
			}			
			case USER_DEFINED_MAX_MAXIMUM: {
				return Boolean.TRUE;
			}			
			case USER_DEFINED_MAX_MAXIMUM_DATUM: {
				return Boolean.TRUE;
			}
			
			// Any key not listed, such as TMW and VMW, or any number outside the key constants,
			// returns FALSE.
			default: {
				return Boolean.FALSE;
			}
			
		} // end-switch
	}


}
