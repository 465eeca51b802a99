// Stand-in for the xcnf host framework's SimpleCreator (not the maker's code): asks the new row's values in a satellite dialog (params: the dialog view), then inserts it.
package xcnf.core.view.creator;

import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public class SimpleCreator extends DefaultCreator {
    private String dialogView;

    @Override
    public void parseParams(String params) {
        dialogView = params == null ? null : params.trim();
    }

    /** true: the dialog may be skipped. */
    public boolean mayIgnore() {
        return dialogView == null;
    }

    /** Presets the dialog's values. */
    public void initValues(ViewSatellite sat) {
    }

    @Override
    public void create(ViewPanel viewPanel) {
        myViewPanel = viewPanel;
        if (dialogView == null) {
            viewPanel.doInsert();
            return;
        }
        ViewSatellite sat = XViewDialogs.createSatellite(viewPanel.getViewContext(), dialogView);
        initValues(sat);
        sat = XViewDialogs.openDialog(viewPanel.getViewContext(), ViewPanels.findWindow(viewPanel), viewPanel,
                dialogView, sat);
        if (sat != null) {
            doInsert(viewPanel, sat);
        }
    }

    /** Inserts a row and copies the dialog's values into the columns of the same name. */
    protected int doInsert(ViewPanel panel, ViewSatellite sat) {
        int row = panel.doInsert();
        ViewModel model = panel.getViewModel();
        ViewModel satModel = sat.getMasterBaseModel();
        for (int c = 0; c < satModel.getColumnCount(); c++) {
            int dst = model.findColumn(satModel.getColumnName(c));
            if (dst >= 0) {
                model.setValueAt(sat.getValueAt(c), row, dst);
            }
        }
        return row;
    }
}
