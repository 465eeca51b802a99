/*
 * Accepts an entered value only when it parses as an integer key that has an entry in the key list
 * named through setParams, and then returns the value unchanged.
 */
package was;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.checker.AbstractLegacyChoiceValueChecker;

/**
 * Ein Wertprüfer, der eingegebene Werte als Schlüssel einer Schlüsselliste prüft.
 * Der Parameter ist der Name der Schlüsselliste.
 */
public final class ValueCheckerKeylist extends AbstractLegacyChoiceValueChecker {

    private String myKlName;

    public void setParams(String klName) {
        myKlName = klName;
    }

    @Override
    public Object checkValue(ViewContext ctx, Object value, IDataModel model, int rowDex, int colDex) throws Exception {
        String entryString = (String) value;
        // A null value passes without any key list lookup.
        if (entryString == null) {
            return null;
        }
        Keylist kl;
        try {
            // A failed lookup is rethrown with the key list name and the original message, and
            // keeps the original exception as its cause.
            kl = ctx.getInstance(KeylistManager.class).getKeylist(myKlName);
        } catch (Exception exc) {
            throw new Exception(
                    "Fehler beim Zugriff auf Schlüsselliste: " + myKlName + " Meldung: " + exc.getMessage(), exc);
        }
        // Integer.valueOf throws NumberFormatException for non-numeric text, so such input is
        // rejected too; a key with no entry gives null and the invalid-key error.
        Object text = kl.getValue(Integer.valueOf(entryString));
        if (text == null) {
            throw new Exception("Der eingegebene Wert ist ein ungültiger Schlüssel");
        }
        return value;
    }
}
