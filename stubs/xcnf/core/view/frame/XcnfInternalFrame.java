// Stand-in for the xcnf host framework's XcnfInternalFrame (not the maker's code): an internal frame of the main window's desktop.
package xcnf.core.view.frame;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import xcnf.core.Global;

public class XcnfInternalFrame extends JInternalFrame {
    private static final long serialVersionUID = 1L;

    /** Option: open frames maximised. */
    public static Boolean vollbild = Boolean.FALSE;

    public XcnfInternalFrame() {
        super("", true, true, true, true);
    }

    public static JDesktopPane getDesktop() {
        return Global.getDesktop();
    }
}
