/*
 * A view panel whose delete removes no rows: it resets the first tag of the copy description,
 * taken from the parameters, on the master model's base row and then refreshes the view model.
 */
package garvenor.dt.ui;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.CopyDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;

public final class AssignViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AssignViewPanel.class);

    private String copyDesc;

    /**
     * Whatever parseParams4Parents leaves unconsumed becomes the copy description.
     */
    public void parseParams(String params) {
        copyDesc = parseParams4Parents(params);
    }
    @Override protected int doDelete(boolean usrWarning) {
        CopyDesc cd = null;
        if (null != copyDesc) {
            cd = new CopyDesc(getViewContext());
            cd.parseParams(copyDesc);
        }
        int[] selectedRows = getJTable().getSelectedRows();
        // More than one selected row throws; with no selection the loop is skipped but the refresh
        // still runs.
        if (1 < selectedRows.length) {
            throw new IllegalArgumentException();
        }
        ViewModel viewModel = getViewModel();
        ViewModel masterModel = viewModel.getMasterModel();
        for (int selectedRow : selectedRows) {
            if (null != cd) {
                int dstRow = viewModel.getMasterBaseRow();
                cd.reset(cd.getTag(0), masterModel, dstRow);
            }
        }
        try {
            viewModel.refresh(null);
        } catch (Exception exc) {
            logger.warn("ignored Exception", exc);
        }
        // Always returns 0 whether or not anything was reset.
        return 0;
    }

}
