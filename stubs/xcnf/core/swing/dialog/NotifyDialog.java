// Stand-in for the xcnf host framework's NotifyDialog (not the maker's code): a modal message dialog.
package xcnf.core.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public final class NotifyDialog {

    private NotifyDialog() {
    }

    public static void open(Component parent, String title, String message) {
        open(parent, title, message, parent);
    }

    /** Shows the message centred on locator (or parent). */
    public static void open(Component parent, String title, String message, Component locator) {
        LoggerFactory.getLogger(NotifyDialog.class).info("{}: {}", title, message);
        if (!JDialogs.isSilent()) {
            JOptionPane.showMessageDialog(locator != null ? locator : parent, message, title,
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
