/*
 * Holds the filter settings for selecting measured values and checks them against the database.
 * Most selections are kept as a number, a display name and an enabled flag, and the getters return
 * them as they are. verify() reaches the fields by reflection through their names: for a given
 * name it reads that field and the matching "<name>Nr" field. It then looks up the current name in
 * the database and either refreshes the stored name or marks the selection as gone. The reflected
 * field list is built once in the constructor and is reused by every lookup.
 */
package gew;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.view.select.CtrlSortableSelectorValue;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public class GewMesswertSelectorValue extends BasicMesswertSelectorValue
            implements CtrlSortableSelectorValue, Cloneable {

    private static final Logger LOGGER = LoggerFactory.getLogger(GewMesswertSelectorValue.class);
    /**
     * Public fields of the runtime class, inherited public ones included; getField searches only
     * this array, so every name that verify uses must be a public field.
     */
    private final Field[] fields;

    /**
     * verifyField finds a number field by appending "Nr" to the name field, so each name/number
     * pair used by verify must keep this naming.
     */
    public long parListeNr;
    public String parListe;
    public boolean parListeEnabled;
    public long messProgrammNr;
    public String messProgramm;
    public boolean messProgrammEnabled;

    public long parGruppeNr;
    public String parGruppe;
    public boolean parGruppeEnabled;

    public Object usTypNr;
    public boolean usTypNrEnabled;
    public boolean usTypNrNeg;
    public String usTypNrMod;
    
    public Long probenMappeNr;
    public String probenMappe;
    public boolean probenMappeEnabled;
    public long messprogrammSammlungNr;
    public String messprogrammSammlung;
    public boolean messprogrammSammlungEnabled;

    public long messnetzSammlungNr;
    public String messnetzSammlung;
    public boolean messnetzSammlungEnabled;

    public GewMesswertSelectorValue(ViewContext viewContext) {
        super(viewContext);
        fields = getClass().getFields();
    }

    /**
     * The mstMappe and messnetz fields are not declared in this class and come from the base
     * class.
     */
    @Override
    public final long getMstMappeNr() {
        return mstMappeNr;
    }
    @Override
    public final String getMstMappe() {
        return mstMappe;
    }
    @Override
    public final boolean isMstMappeEnabled() {
        return mstMappeEnabled;
    }

    @Override
    public final long getMessnetzNr() {
        return messnetzNr;
    }
    @Override
    public final String getMessnetz() {
        return messnetz;
    }
    @Override
    public final boolean isMessnetzEnabled() {
        return messnetzEnabled;
    }

    @Override
    public final long getParListeNr() {
        return parListeNr;
    }
    @Override
    public final String getParListe() {
        return parListe;
    }
    @Override
    public final boolean isParListeEnabled() {
        return parListeEnabled;
    }

    @Override
    public final long getParGruppeNr() {
        return parGruppeNr;
    }
    @Override
    public final String getParGruppe() {
        return parGruppe;
    }
    @Override
    public final boolean isParGruppeEnabled() {
        return parGruppeEnabled;
    }

    @Override
    public final long getMessprogrammNr() {
        return messProgrammNr;
    }
    @Override
    public final String getMessprogramm() {
        return messProgramm;
    }
    @Override
    public final boolean isMessprogrammEnabled() {
        return messProgrammEnabled;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the reflected fields array and any
     * referenced objects; if cloning fails it logs and returns null.
     */
    @Override
    public GewMesswertSelectorValue clone() {
        try {
            return (GewMesswertSelectorValue) super.clone();
        } catch (CloneNotSupportedException exc) {
            LOGGER.debug("", exc);
            return null;
        }
    }

    /**
     * Starts from the base class result and forces true whenever one of the four checks finds a
     * missing record. The checks run in order, and an SQLException skips the remaining ones, shows
     * a warning and also yields true.
     */
    @Override
    public boolean verify() {
        boolean res = super.verify();
        try {
            if (verifyParListe("parListe")) {
                res = true;
            }
            if (verifyMessProgramm("messProgramm")) {
                res = true;
            }
            if (verifyParGruppe("parGruppe")) {
                res = true;
            }
            if (verifyProbenmappe("probenMappe")) {
                res = true;
            }
        } catch (SQLException exc) {
            LOGGER.debug("", exc);
            JOptionPane.showMessageDialog(
                    Global.getMainFrame(),
                    "BDO-verification: " + exc.getMessage(), "Warnung", JOptionPane.WARNING_MESSAGE);
            res = true;
        }
        return res;
    }

    protected boolean verifyParListe(String name) throws SQLException {
        return verifyField(name,
                "select NAME from GEW_BDO where BDO_NR=?", "Die eingestellte Messgrößenmappe (oder) existiert nicht mehr");
    }
    protected boolean verifyMessProgramm(String name) throws SQLException {
        return verifyField(name,
                "select KURZNAME from GEW_MESSPROGRAMM where MP_NR=?", "Das eingestellte Messprogramm existiert nicht mehr");
    }

    /**
     * A null name means nothing is selected, so no query is made and the result is false. For
     * example, with parGruppe "A" and parGruppeNr 12, a query that finds no row sets parGruppeNr
     * to -1 and parGruppe to "*** A: existiert nicht mehr", warns, and returns true.
     */
    private boolean verifyField(String fieldName, String query, String errorMsg) throws SQLException {
        Field field = getField(fieldName);
        Object fieldValue = getValue(field);
        if (fieldValue != null) {
            Field nrf = getField(fieldName + "Nr");
            Object nrv = getValue(nrf);
            // An empty Optional, meaning no matching row, becomes null and takes the
            // missing-record branch.
            String value = SqlExecutor.selectOptionalValue(getViewContext(), query, String.class, nrv).orElse(null);
            if (value == null) {
                setValue(nrf, -1L);
                setValue(field, "*** " + fieldValue + ": existiert nicht mehr");
                JOptionPane.showMessageDialog(Global.getMainFrame(),
                    errorMsg, "Warnung", JOptionPane.WARNING_MESSAGE);
                return true;
            } else {
                // The record still exists, so the stored name is replaced by the current one from
                // the database.
                setValue(field, value);
            }
        }
        return false;
    }

    protected boolean verifyParGruppe(String name) throws SQLException {
        return verifyField(name,
                "select KURZNAME from GEW_PGRUPPE where PGRUPPE_NR=?", "Die eingestellte Parametergruppe existiert nicht mehr");
    }

    protected boolean verifyProbenmappe(String name) throws SQLException {
        return verifyField(name,
                "select NAME from GEW_BDO where BDO_NR=?", "Die eingestellte Probenmappe existiert nicht mehr");
    }

    /**
     * A linear search by exact name; an unknown name throws NoSuchElementException, which verify
     * does not catch.
     */
    private Field getField(String name) {
        for (Field element : fields) {
            if (name.equals(element.getName())) {
                return element;
            }
        }
        throw new NoSuchElementException(name);
    }

    /**
     * When access fails the error is only logged and null is returned, so verifyField treats the
     * selection as unset.
     */
    private Object getValue(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException | IllegalArgumentException exc) {
            LOGGER.debug("", exc);
            return null;
        }
    }

    /**
     * When the write fails it is logged and ignored, and the field keeps its old value.
     */
    private void setValue(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException | IllegalArgumentException exc) {
            LOGGER.warn("ignored Exception", exc);
        }
    }
}
