/*
 * Supplies the H2 sequence expression through one shared instance, wrapping the name in quotes, so
 * sequence S yields nextval('S').
 */
package wfis.perla;

/**
 * Liefert den Nextval-Ausdruck für Sequenzen
 * in einer H2-Datenbank.
 */
public final class H2PerlaLosHelper implements PerlaLosHelper {

    private static final H2PerlaLosHelper INSTANCE = new H2PerlaLosHelper();

    private H2PerlaLosHelper() {
    }

    public static H2PerlaLosHelper getSingleton() {
        return INSTANCE;
    }

    @Override
    public String getNextvalFrom(final String sequenceName) {
        return "nextval('" + sequenceName + "')";
    }
}
