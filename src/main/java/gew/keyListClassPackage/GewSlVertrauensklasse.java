/*
 * Holds the integer codes 1 to 6 of the trust classes as constants; the private constructor keeps
 * the class from being instantiated.
 */
package gew.keyListClassPackage;

public final class GewSlVertrauensklasse {

    public static final int VERTRAUENSWUERDIG = 1;
    public static final int AUFFAELLIG = 2;
    public static final int UNSICHER = 3;
    public static final int UNPLAUSIBEL = 4;
    public static final int VERTRAUENSWUERDIG_INTERN = 5;
    public static final int KEINE_ANGABE = 6;

    private GewSlVertrauensklasse() {
        //Konstruktor
    }
}
