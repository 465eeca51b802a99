package wfis.bio;

/**
 * class holding constants
 *
 *
 */
public final class OWKConstants {

    /**
     * Never instantiated. The BEWERTUNG_GDL_ codes run 1 to 7, ZUSTAND_ uses 2 and 4, and
     * WKA_STATUS_ runs 1 to 3. The same number means different things in different groups, so
     * compare a value only against constants from its own group.
     */
    private OWKConstants () {
        // empty
    }

    /**
     * constant for result of "Gewässerdatenlistenuntersuchung"
     */
    public static final int BEWERTUNG_GDL_UNTERSUCHUNGSERGEBNIS = 1;

    /**
     * constant for BeWa classification resulting from missing emission
     * obligations
     */
    public static final int BEWERTUNG_GDL_KEINE_EMMISSIONSSEITIGE_VERANLASSUNG = 2;

    /**
     * constant for not relevant BeWa classification of a parameter
     */
    public static final int BEWERTUNG_GDL_NICHT_RELEVANT_FUER_WASSERKOERPER = 3;

    /**
     * constant for BeWa classification by experts
     */
    public static final int BEWERTUNG_GDL_EXPERTENEINSTUFUNG = 4;

    /**
     * constant for overrunning nitrate threshold in BeWa classification
     */
    public static final int BEWERTUNG_GDL_NITRATUEBERSCHREITUNG = 5;

    /**
     * constant for coordination on trans-boundary waters in BeWa classification
     */
    public static final int BEWERTUNG_GDL_ABSTIMMUNG_AN_GRENZGEWAESSER = 6;

    /**
     * constant for chemistry results used as ecochemistry results
     */
    public static final int BEWERTUNG_GDL_STANDARDCHEMIE = 7;

    /**
     * constat for "ökologisch/chemisch gut"
     */
    public static final int ZUSTAND_GUT = 2;

    /**
     * constat for "ökologisch/chemisch nicht gut"
     */
    public static final int ZUSTAND_NICHT_GUT = 4;

    /**
     * constat indicating WKA status "im Bearbeitung"
     */
    public static final int WKA_STATUS_IN_ARBEIT = 1;

    /**
     * constat indicating WKA status "Bemessung/Auswertung abgeschlossen"
     */
    public static final int WKA_STATUS_AUSWERTUNG_ABGESCHLOSSEN = 2;

    /**
     * constat indicating WKA status "Geprüft"
     */
    public static final int WKA_STATUS_VALID = 3;
}
