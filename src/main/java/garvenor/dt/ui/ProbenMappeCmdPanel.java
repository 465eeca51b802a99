/*
 * Command panel that adds a wait button for the view's show-all-in-GIS action after the base
 * setup; the view panel must be a ProbenMappeViewPanel.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

public class ProbenMappeCmdPanel extends BdoCmdPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        super.init();

        final ProbenMappeViewPanel mappe = (ProbenMappeViewPanel) getViewPanel();
        getCustomCmdPanel().add(new WaitButton(mappe.getShowAllInGISAction()));
    }

}
