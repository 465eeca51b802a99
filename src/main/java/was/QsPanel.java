/*
 * After the base panel's final initialisation, installs MwRenderer as the configured table's
 * default cell renderer.
 */
package was;

import was.bio.MwRenderer;

import xcnf.core.view.panel.SimpleViewPanel;

public final class QsPanel
        extends
        SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected void finalInit() {
        super.finalInit();

        this.getCnfTable().setDefaultRenderer(new MwRenderer());
    }
}
