/*
 * Groups the integer codes of check notes as constants in a class that cannot be instantiated,
 * since its only constructor is private.
 */
package gew.keyListClassPackage;

public final class GewSlPruefvermerk {

    private GewSlPruefvermerk() {
        //Konstruktor
    }

    public static final int FORMAL_GEPRUEFT = 0;
    public static final int GEPRUEFT = 1;
    public static final int ZU_PRUEFEN = 2;
    public static final int PRUEFUNG_NICHT_MOEGLICH = 3;
    public static final int KORRIGIERT = 4;
    public static final int LFU_GEPRUEFT = 5;
    public static final int WWA_GEPRUEFT = 4;
    public static final int NICHT_ZU_PRUEFEN = 6;
    public static final int UNGUELTIG = 10;
}
