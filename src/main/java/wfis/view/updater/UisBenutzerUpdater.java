/*
 * After a store, the profile name is updated for the user ID held in BENUTZER_NR of every existing
 * row that changed. An unmodified model returns at once, and an SQLException is rethrown as an
 * UpdaterException.
 */
package wfis.view.updater;

import java.sql.SQLException;

import xcnf.core.Profiles;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * The {@link UisBenutzerUpdater} ensures that user-changes are propagated to profiles.
 */
public final class UisBenutzerUpdater extends UpdaterAdapter {
    @Override
    public void updateAfterStore(final ViewModel viewModel) throws UpdaterException {
        if (!viewModel.isModified()) {
            return;
        }

        final int rows = viewModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rows; ++rowIndex) {
            // New rows are skipped because only changes to existing users are propagated.
            if (viewModel.isNew(rowIndex) || !viewModel.isModified(rowIndex)) {
                continue;
            }

            final Integer userId = (Integer) ViewModels.getValueAt(viewModel, rowIndex, "BENUTZER_NR", Integer.class);
            try {
                Profiles.updateProfileName(viewModel.getViewContext(), userId);
            } catch (SQLException failure) {
                throw new UpdaterException(failure);
            }
        }
    }
}
