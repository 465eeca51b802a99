// Stand-in for the xcnf host framework's ViewDialogGenerator (not the maker's code): puts the generated view panel into a ViewDialog.
package xcnf.core.view.generator;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

public class ViewDialogGenerator extends ViewPanelGenerator<ViewDialogGenerator> {

    public ViewDialogGenerator(ViewContext ctx) {
        super(ctx);
    }

    public static ViewDialogGenerator generator(ViewContext ctx) {
        return new ViewDialogGenerator(ctx);
    }

    public ViewDialog makeViewDialog() {
        return makeViewDialog(true, false);
    }

    /** A dialog (not yet visible) with the init()ed panel. */
    public ViewDialog makeViewDialog(boolean modal, boolean start) {
        ViewPanel panel = generateViewPanel();
        panel.init();
        ViewDialog dialog = new ViewDialog(Global.getMainFrame(), modal);
        dialog.setTitle(panel.getViewDesc().getViewTitle());
        dialog.setViewPanel(panel);
        if (start) {
            panel.start();
        }
        return dialog;
    }
}
