/*
 * Checks whether the start criteria stored for a view configuration still point to existing rows,
 * and warns the user about each one that does not. verify reads the enabled criteria names that
 * begin with "start." for the given context number and passes each known name to a checker. Each
 * checker counts matching rows in its target table through a subquery on the same criteria table.
 * Every failed check shows its own modal warning, prefixed with the constructor's message context,
 * so one call can show several dialogs.
 */
package garvenor.dt.ui;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

final class CheckGewMwBdo {

    /**
     * Lists the names of enabled criteria with the prefix start.; its one parameter is the context
     * number passed to verify.
     */
    private static final String QUERY_CRITERIAS = "select criteria_name from xcnf_select_criteria where view_name='GEW_MESSWERT_GUETE' and context_nr=? and criteria_name like 'start.%' and is_enabled is not null";
    /**
     * Parenthesised subquery appended after "column=" in each count query. It takes the context
     * number and then the criteria name, matching the argument order of each selectSingleValue
     * call. When no criteria row matches, the comparison is made against NULL, so the count is 0
     * and a warning is shown.
     */
    private static final String QUERY_CRITERIA = "(select criteria_value from xcnf_select_criteria where view_name='GEW_MESSWERT_GUETE' and context_nr=? and criteria_name=?)";
    private final ViewContext ctx;
    private final String msgContext;

    CheckGewMwBdo(ViewContext ctx, String msgContext) {
        this.ctx = ctx;
        this.msgContext = msgContext;
    }

    /**
     * Returns true when at least one enabled criterion refers to a missing row. Returns false when
     * none do or when no enabled start criteria exist; names without a case are ignored.
     */
    boolean verify(Object bdoNr) throws SQLException {
        List<String> criteriaNames = SqlExecutor.selectList(ctx, QUERY_CRITERIAS, String.class, bdoNr);
        if (criteriaNames.isEmpty()) {
            return false;
        }

        int errorCount = 0;
        for (String criteriaName : criteriaNames) {
            // The switch keys are the enabling names, while most checkers read the value under a
            // separate name: start.mstMappe enables the check and start.mstMappeNr holds the
            // number. Only start.flussgebietNr uses the same name for both.
            switch (criteriaName) {
                case "start.mstMappe":
                    if (verifyMstMappe(bdoNr)) {
                        errorCount++;
                    }
                    break;
                case "start.messnetz":
                    if (verifyMessnetz(bdoNr)) {
                        errorCount++;
                    }
                    break;
                case "start.parListe":
                    if (verifyParListe(bdoNr)) {
                        errorCount++;
                    }
                    break;
                case "start.parGruppe":
                    if (verifyParGruppe(bdoNr)) {
                        errorCount++;
                    }
                    break;
                case "start.flussgebietNr":
                    if (verifyFlussgebiet(bdoNr)) {
                        errorCount++;
                    }
                    break;
                default:
            }
        }

        return errorCount > 0;
    }

    private boolean verifyMstMappe(Object referencingBdoNr) throws SQLException {
        if (verifyBdo(referencingBdoNr, "start.mstMappeNr")) {
            promptWarning("Die eingestellte Messstellenmappe existiert nicht mehr.");
            return true;
        }
        return false;
    }

    private boolean verifyMessnetz(Object referencingBdoNr) throws SQLException {
        // Returns true after warning when no gew_messnetz row matches; the parameter group and
        // river basin checks below follow the same pattern against their own tables.
        int result = SqlExecutor.selectSingleValue(ctx, "select count(*) from gew_messnetz where messnetz_nr=" + QUERY_CRITERIA, Integer.class, referencingBdoNr, "start.messnetzNr");
        if (result == 0) {
            promptWarning("Das eingestellte Messnetz existiert nicht mehr.");
            return true;
        }
        return false;
    }

    private boolean verifyParListe(Object referencingBdoNr) throws SQLException {
        if (verifyBdo(referencingBdoNr, "start.parListeNr")) {
            promptWarning("Die eingestellte Messgrößenmappe existiert nicht mehr.");
            return true;
        }
        return false;
    }

    private boolean verifyParGruppe(Object referencingBdoNr) throws SQLException {
        int result = SqlExecutor.selectSingleValue(ctx, "select count(*) from gew_pgruppe where pgruppe_nr=" + QUERY_CRITERIA, Integer.class, referencingBdoNr, "start.parGruppeNr");
        if (result == 0) {
            promptWarning("Die eingestellte Messgrößengruppe existiert nicht mehr.");
            return true;
        }
        return false;
    }

    private boolean verifyFlussgebiet(Object referencingBdoNr) throws SQLException {
        int result = SqlExecutor.selectSingleValue(ctx, "select count(*) from gew_flussgebiet where geb_nr=" + QUERY_CRITERIA, Integer.class, referencingBdoNr, "start.flussgebietNr");
        if (result == 0) {
            promptWarning("Das eingestellte Flussgebiet existiert nicht mehr.");
            return true;
        }
        return false;
    }

    /**
     * Shared by the Messstellenmappe and Messgrößenmappe checks, since both are looked up as rows
     * of gew_bdo; a count of 0 means the referenced bdo_nr no longer exists.
     */
    private boolean verifyBdo(Object referencingBdoNr, String criteriaName) throws SQLException {
        int result = SqlExecutor.selectSingleValue(ctx, "select count(*) from gew_bdo where bdo_nr=" + QUERY_CRITERIA, Integer.class, referencingBdoNr, criteriaName);
        return result == 0;
    }

    /**
     * msgContext is joined to the detail text without a separator, so any spacing must be part of
     * msgContext. The dialog is modal and blocks until the user closes it.
     */
    private void promptWarning(String detailMessage) {
        JOptionPane.showMessageDialog(Global.getMainFrame(), msgContext + detailMessage, "Warnung", JOptionPane.WARNING_MESSAGE);
    }

}
