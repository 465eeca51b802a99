/*
 * Hooks into the save cycle of the combination view. Before store, it flags rows that are new or
 * whose MST_NR changed. It also deletes stored result details when an existing combination's
 * status is changed to 2 while the database still holds status 1. After store, if the OFW_PROBE
 * view has a PTI column, samples of deleted combinations with pti=0 are unlinked. After commit,
 * flagged rows are refreshed, using the panel captured before store.
 */
package was;

import java.sql.SQLException;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public final class KombiUpdater
        extends UpdaterAdapter {

    /**
     * Set in updateBeforeStore and read in updateAfterCommit, so the commit hook depends on that
     * call having run first on this instance.
     */
    private ViewPanel myViewPanel;

    @Override
    public void updateBeforeStore(final ViewModel model) throws UpdaterException {
        myViewPanel = model.getViewPanel();
        if (myViewPanel != null) {
            final int rows = model.getRowCount();
            for (int row = 0; row < rows; row++) {
                // A new row is flagged even if MST_NR was not touched.
                final boolean modified = ViewModels.isModified(model, row, "MST_NR") || model.isNew(row);
                ViewModels.setValueAt(model, modified, row, "MODIFIED");
            }
        }
        // Runs even when the model has no panel, in which case it falls back to the model's own
        // context.
        inaToMwp(model);
    }

    // a status change to 2 of a combination stored with status 1 removes its result details
    private void inaToMwp(final ViewModel model) throws UpdaterException {
        try {
            final ViewContext ctx = myViewPanel != null ? myViewPanel.getViewContext() : model.getViewContext();
            final int rows = model.getRowCount();
            for (int row = 0; row < rows; row++) {
                // Only existing rows whose status was edited are checked. New rows have no stored
                // status to compare.
                if (!model.isNew(row) && ViewModels.isModified(model, row, "PROB_STATUS_NR")) {
                    final Integer probStatusNr = (Integer) ViewModels.getValueAt(model, row, "PROB_STATUS_NR", Integer.class);
                    if (probStatusNr != null && probStatusNr == 2) {
                        final Object kombiNr = ViewModels.getValueAt(model, row, "KOMBI_NR");
                        final String sql = "select prob_status_nr from gew_kombi_probe where kombi_nr=?";
                        // Reads the status in gew_kombi_probe for this combination at this point
                        // in the before-store hook. No row gives null, which skips the delete.
                        final Integer psn = (Integer) SqlExecutor.selectOptionalValue(ctx, sql, Integer.class, kombiNr).orElse(null);
                        if (psn != null && psn == 1)
                            deleteDetails(kombiNr, ctx);
                    }
                }
            }
        } catch (final SQLException exc) {
            // The SQL error is wrapped, and the loop stops at the first failing row.
            throw new UpdaterException("***exc: " + exc.getMessage(), exc, true);
        }
    }

    /**
     * Result rows keyed by combination are removed first. The last two statements remove
     * per-sample evaluations and measurements for samples whose ofw_probe row points at this
     * combination.
     */
    private static void deleteDetails(final Object kombiNr, final ViewContext ctx) throws SQLException {
        SqlExecutor.executeCmd(ctx, "delete from ofw_wbt_ergebnis_fl where probe_id=?", kombiNr);
        SqlExecutor.executeCmd(ctx, "delete from ofw_wbt_ergebnis_st where probe_id=?", kombiNr);
        SqlExecutor.executeCmd(ctx, "delete from ofw_ergebnis_pp_fl where kombi_nr=?", kombiNr);
        SqlExecutor.executeCmd(ctx, "delete from ofw_ergebnis_pp_st where kombi_nr=?", kombiNr);
        SqlExecutor.executeCmd(ctx, "delete from ofw_ergebnis_fische where kombi_nr=?", kombiNr);
        SqlExecutor.executeCmd(ctx, "delete from ofw_probe_ausw where prob_nr in (select prob_nr from ofw_probe where kombi_nr=?)", kombiNr);
        SqlExecutor.executeCmd(ctx, "delete from ofw_messwert where prob_nr in (select prob_nr from ofw_probe where kombi_nr=?)", kombiNr);
    }

    @Override
    public void updateAfterStore(final ViewModel model) throws UpdaterException {
        // The unlink step only runs when view metadata lists a PTI column for OFW_PROBE.
        String sql = "select column_name from xcnf_column where view_name='OFW_PROBE' and column_name='PTI'";
        try {
            if (SqlExecutor.selectOptionalValue(model.getViewContext().getDataSource(), sql, String.class).isPresent()) {
                final IViewModelDbi dbiModel = (IViewModelDbi) model;
                final boolean[] deleted = dbiModel.getDeleted();
                final Object[][] data = dbiModel.getData();
                final int kombiNrIndex = model.findColumn("KOMBI_NR");
                // deleted and data are indexed in parallel, so each deleted flag selects the
                // matching raw row to read KOMBI_NR from.
                for (int i = 0; i < deleted.length; i++)
                    if (deleted[i]) {
                        final Object kombiNr = data[i][kombiNrIndex];
                        sql = "update ofw_probe set kombi_nr=null where pti=0 and kombi_nr=?";
                        SqlExecutor.executeCmd(model.getViewContext(), sql, kombiNr);
                    }
            }
        } catch (final SQLException exc) {
            throw new UpdaterException(exc, true);
        }
    }

    @Override
    public void updateAfterCommit(final ViewModel model) {
        // Without a panel captured before store, nothing is refreshed.
        if (myViewPanel != null) {
            final int rows = model.getRowCount();
            for (int row = 0; row < rows; row++) {
                final Boolean mod = (Boolean) ViewModels.getValueAt(model, row, "MODIFIED", Boolean.class);
                if (mod)
                    model.refreshRow(row);
            }
        }
    }

}
