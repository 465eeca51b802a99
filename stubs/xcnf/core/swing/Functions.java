// Stand-in for the xcnf host framework's Functions (not the maker's code): Swing helpers (wait cursor, event source).
package xcnf.core.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

public final class Functions {

    private Functions() {
    }

    public static void mouseWait(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void mouseDefault(Component c) {
        if (c != null) {
            c.setCursor(Cursor.getDefaultCursor());
        }
    }

    /** The component that fired the event, or null. */
    public static Component getComponent(ActionEvent event) {
        return event != null && event.getSource() instanceof Component c ? c : null;
    }
}
