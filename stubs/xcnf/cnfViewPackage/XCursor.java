// Stand-in for the xcnf host framework's XCursor (not the maker's code): wait/default cursor on a component or the main window.
package xcnf.cnfViewPackage;

import java.awt.Component;
import java.awt.Cursor;

import xcnf.core.Global;

public final class XCursor {
    private XCursor() {
    }

    public static void setWaitCursor(Component component) {
        if (component != null) {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void setDefaultCursor(Component component) {
        if (component != null) {
            component.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static void setDefaultCursor() {
        setDefaultCursor(Global.getMainFrame());
    }
}
