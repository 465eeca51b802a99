// Stand-in for the xcnf host framework's RefreshMasterRowsUpdater (not the maker's code): after the commit the master rows of the saved detail rows are re-read.
package xcnf.core.view.updater;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.view.model.ViewModel;

public class RefreshMasterRowsUpdater extends UpdaterAdapter {

    /** Detail rows that are new or modified at the store. */
    protected List<Integer> myRows = new ArrayList<>();
    /** The master rows noted before the store (deleted detail rows name theirs only then). */
    private int[] masterRows = new int[0];

    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {
        myRows.clear();
        for (int r = 0; r < model.getRowCount(); r++) {
            if (model.isModified(r)) {
                myRows.add(r);
            }
        }
        masterRows = model.getMasterModel() == null ? new int[0] : getMasterBaseRowIndizes(model);
    }

    /** The master rows to re-read: those of the detail's link. */
    protected int[] getMasterBaseRowIndizes(ViewModel detailModel) {
        return detailModel.getSatellite() == null ? new int[0] : detailModel.getSatellite().getBaseRowIndizes();
    }

    @Override
    public void updateAfterCommit(ViewModel model) throws UpdaterException {
        ViewModel master = model.getMasterModel();
        int[] rows = master == null ? new int[0] : masterRows.length > 0 ? masterRows : getMasterBaseRowIndizes(model);
        masterRows = new int[0];
        for (int r : rows) {
            if (r >= 0 && r < master.getRowCount()) {
                master.refreshRow(r);
            }
        }
    }
}
