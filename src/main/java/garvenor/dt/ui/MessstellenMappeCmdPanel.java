/*
 * Command panel that adds a wait button for the view's show-all-in-GIS action after the base
 * setup; the view panel must be a MessstellenMappeViewPanel.
 */
package garvenor.dt.ui;

import generic.dt.ui.widgets.WaitButton;

public class MessstellenMappeCmdPanel extends BdoCmdPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        super.init();

        final MessstellenMappeViewPanel messstelle = (MessstellenMappeViewPanel) getViewPanel();
        getCustomCmdPanel().add(new WaitButton(messstelle.getShowAllInGISAction()));
    }

}
