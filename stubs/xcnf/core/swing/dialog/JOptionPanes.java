// Stand-in for the xcnf host framework's JOptionPanes (not the maker's code): an error message dialog.
package xcnf.core.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public final class JOptionPanes {

    private JOptionPanes() {
    }

    public static void showErrorDialog(Component parent, String message, String title, Throwable cause) {
        LoggerFactory.getLogger(JOptionPanes.class).warn("{}: {}", title, message, cause);
        if (!JDialogs.isSilent()) {
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
        }
    }
}
