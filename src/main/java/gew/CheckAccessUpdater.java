/*
 * Before a store, rejects changes to stored rows that belong to another Dienststelle. It walks the
 * base model's rows, skips new rows, and for each row with at least one modified cell compares the
 * row's ZUST_DST_NR with the current user's Dienststelle number from the view context. Super users
 * and rows whose ZUST_DST_NR is null pass. The first violation shows an error dialog and aborts
 * the store by throwing UpdaterException.
 */
package gew;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * prueft Modifikationen auf Zugriffsrechte
 * 
 */
public final class CheckAccessUpdater extends UpdaterAdapter {

    @Override
    public void updateBeforeStore(ViewModel viewModel) throws UpdaterException {
        // All later row and column indices refer to this base model, not to the model passed in.
        viewModel = viewModel.getBaseModel();
        final int rowCount = viewModel.getRowCount();
        if (rowCount == 0) {
            return;
        }

        final int dstIndex = viewModel.findColumn("ZUST_DST_NR");
        final int columnCount = viewModel.getColumnCount();
        // The context holds the number as text; a non-numeric value throws NumberFormatException
        // before any row is checked.
        final int dstNr = Integer.parseInt(ViewContexts.getDienststelleNrFor(
                viewModel.getViewContext()));
        final boolean isSuperUser = ViewContexts.isSuperUser(viewModel.getViewContext());

        for (int i = 0; i < rowCount; ++i) {
            // Only rows that already exist are checked, so new rows may carry any Dienststelle.
            if (viewModel.isNew(i)) {
                continue;
            }

            /* nicht modifiziert? */
            for (int column = 0; column < columnCount; ++column) {
                if (viewModel.isModified(i, column)) {

                    final Integer zustDstNr = (Integer) viewModel.getValueAt(i, dstIndex);
                    // Example: user Dienststelle 12, not super user, row ZUST_DST_NR 7 gives a
                    // violation; 12 or null does not.
                    final boolean accessViolation = !isSuperUser && zustDstNr != null
                            && zustDstNr.intValue() != dstNr;
                    if (accessViolation) {
                        final String msg = "Unerlaubte Modifikation. Aktueller Benutzer gehört"
                                + " nicht zu Dienststelle: " + zustDstNr;
                        JOptionPane.showMessageDialog(
                                Global.getMainFrame(),
                                msg,
                                "System-Fehler",
                                JOptionPane.ERROR_MESSAGE);
                        throw new UpdaterException(msg);
                    }
                    // One modified cell is enough to check a row, so its column scan stops here.
                    break;
                }
            }
        }
    }
}
