package ofw.keyListClassPackage;

/**
 * Listenklasse fuer Messwert-Kennungen.
 * 
 */
public final class GewSlMwKnz {

	// konstanten *****************************************

	// keys int-coded ---------

	public static final int NONE = 0;
	public static final int KLEINER_NG = 1;
	public static final int KLEINER_BG = 2;
	public static final int NICHT_ANALYSIERT = 3;
	public static final int GROESSER_MB = 4;
	/**
	 * These keys are plain codes, not bits. Value 5 has no constant here.
	 */
	public static final int FORESEEN = 6;

	// texte zu den keys ---------------------------------

	/** Text of {@link #KLEINER_NG} */
	public static final String KLEINER_NG_VAL = "Wert kleiner Nachweisgrenze";
	/** Text of {@link #FORESEEN} */
	public static final String FORESEEN_VAL = "vorgesehener Wert";

	/**
	 * Holds constants only and is never instantiated.
	 */
	private GewSlMwKnz() {
	}
}
// end of class
