/*
 * After the inherited single-row update, reloads the row in the parent satellite's master base
 * model at its base row index, so the master shows the updated values.
 */
package garvenor.dt.ui;

import java.sql.SQLException;

import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterException;

public final class AuswBdoModUpdater extends BdoModUpdater {

    @Override
    public void updateSingleAfter(ViewSatellite parent, int linkIndex, int[] valueIndices) throws SQLException,
            UpdaterException {
        super.updateSingleAfter(parent, linkIndex, valueIndices);
        ViewModel masterModel = parent.getMasterBaseModel();
        int masterRow = parent.getBaseRowIndex();
        masterModel.refreshRow(masterRow);
    }

}
