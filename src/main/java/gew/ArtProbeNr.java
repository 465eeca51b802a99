package gew;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;

/**
 * Konstanten des HessUIS für ART_PROBE_NR.
 */
public final class
ArtProbeNr {
    /**
     * Only static helpers; not meant to be instantiated.
     */
    private
    ArtProbeNr() {
    }

    /**
     * Spaltenname in der Tabelle GEW_ZW_SPALTE für WVA bzw. QGew.
     */
    public static String
    getIndexColumnName() {
        // FISGEW uses MESSTYP_NR, every other system type ART_PROBE_NR.
        return XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW
                ? "MESSTYP_NR" : "ART_PROBE_NR";
    }

    /**
     * Name der Selectorklasse.
     */
    public static String
    getKlName() {
        // Only GEQUA uses the GEW_ selector class; all others use the UIS_ class.
        return XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA
                ? "GEW_SL_ART_PROBE" : "UIS_SL_ART_PROBE";
    }

    /**
     * Name der Mess- bzw. Zeitraumdauer.
     */
    public static String
    getMdName() {
        return XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA
                ? "MESS_DAUER" : "UBA_ZEITRAUM";
    }
}
