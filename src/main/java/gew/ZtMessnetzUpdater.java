/*
 * After a store, adds link tuples to gew_zt_messnetz_mst_pnst for each new row of the model. Every
 * sampling point listed in gew_pnst for the row's MST_NR is linked to the row's MESSNETZ_NR by a
 * single insert-select. For example, MST_NR 5 with points 10 and 11 adds two rows. The column
 * indices are looked up at the first new row. An SQLException becomes an UpdaterException and
 * stops the remaining rows.
 */
package gew;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * Updater für die Tabelle <code>gew_zt_messnetz_mst_pnst</code>.<br>
 * <br>
 * Diese Klasse dient dazu, nach dem Speichern neuer Zeilen in <code>gew_zt_messnetz_mst_pnst</code> weitere Tupel
 * einzufügen.
 */
public final class ZtMessnetzUpdater extends UpdaterAdapter {

    public void updateAfterStore(final ViewModel model) throws UpdaterException {
        int messnetzNrIndex = -1;
        int mstNrIndex = model.findColumn("MST_NR");
        final int rows = model.getRowCount();
        for (int i = 0; i < rows; i++) {
            // Only rows created in this store trigger inserts, so rows saved earlier are not
            // linked a second time.
            if (model.isNew(i)) {
                if (messnetzNrIndex == -1) {
                    messnetzNrIndex = model.findColumn("MESSNETZ_NR");
                    mstNrIndex = model.findColumn("MST_NR");
                }
                final Object messnetzNr = model.getValueAt(i, messnetzNrIndex);
                final Object mstNr = model.getValueAt(i, mstNrIndex);

                insert(model.getViewContext(), messnetzNr, mstNr);
            }
        }
    }

    private static void insert(final ViewContext ctx, final Object messnetzNr, final Object mstNr)
            throws UpdaterException {
        try {
            // A measuring site without sampling points inserts nothing and raises no error.
            final String sql = "insert into gew_zt_messnetz_mst_pnst(messnetz_nr, pnst_nr)"
                    + " select ?,pnst_nr from gew_pnst where mst_nr=?";
            SqlExecutor.executeCmd(ctx, sql, messnetzNr, mstNr);
        } catch (final SQLException exc) {
            throw new UpdaterException(exc);
        }
    }
}
