/*
 * Before the model is stored, the limit-value rows whose calculation, type or condition text
 * changed are written to gew_grw with an SQL update. Each row is found through its list, medium
 * and parameter numbers together with the BER_KEY, TYP_KEY and BEDINGUNGEN_KEY values. Those
 * values therefore have to match the values currently stored in the table. An SQLException stops
 * the loop and is rethrown as UpdaterException; rows updated before the failure are not undone
 * here.
 */
package gew;

import java.sql.SQLException;
import java.util.Arrays;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public final class GrwUpdater extends UpdaterAdapter {
    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {
        try {
            int rows = model.getRowCount();
            for (int i = 0; i < rows; ++i) {
                if (isAnyColumnModified(model, i, "BERECHNUNG_NR", "TYP", "BEDINGUNGEN")) {
                    updateDetail(model, i);
                }
            }
        } catch (SQLException exc) {
            throw new UpdaterException("Exception: " + exc.getMessage(), exc);
        }
    }

    private static boolean isAnyColumnModified(ViewModel viewModel, int row, String... columNames) {
        // Each name is resolved to a column index, and the check stops at the first modified
        // column.
        return Arrays.stream(columNames).anyMatch(columnName -> viewModel.isModified(row, ViewModels.findColumn(viewModel, columnName)));
    }

    private static void updateDetail(ViewModel model, int row) throws SQLException {
        Object grwListeNr = ViewModels.getValueAt(model, row, "GRW_LISTE_NR");
        Object mediumNr = ViewModels.getValueAt(model, row, "MEDIUM_NR");
        Object parameterNr = ViewModels.getValueAt(model, row, "PARAMETER_NR");
        Object berechnungNr = ViewModels.getValueAt(model, row, "BERECHNUNG_NR");
        Object berKey = ViewModels.getValueAt(model, row, "BER_KEY");
        Object typ = ViewModels.getValueAt(model, row, "TYP");
        Object typKey = ViewModels.getValueAt(model, row, "TYP_KEY");
        Object bedingungen = ViewModels.getValueAt(model, row, "BEDINGUNGEN");
        Object bedingungenKey = ViewModels.getValueAt(model, row, "BEDINGUNGEN_KEY");
        // The new values fill the set clause, and the *_KEY values replace the edited columns in
        // the where clause, which keeps the update aimed at the row as it was stored.
        String sql = "update gew_grw set berechnung_nr=?,bedingungen=?,typ=? "
                + "where grw_liste_nr=? and medium_nr=? and parameter_nr=? and berechnung_nr=? and typ=? and bedingungen=?";
        SqlExecutor.executeCmd(model.getViewContext(), sql, berechnungNr, bedingungen, typ, grwListeNr, mediumNr, parameterNr, berKey, typKey, bedingungenKey);
    }
}
