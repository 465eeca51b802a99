// Stand-in for the xcnf host framework's JDialogs (not the maker's code): dialog factories and button panes.
// With Global.showDialogs false (or headless) the host's dialogs are not shown: messages are logged and
// background jobs run in the calling thread (for tests).
package xcnf.core.swing.dialog;

import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

public final class JDialogs {

    /** Makes the dialog that belongs to a worker. */
    @FunctionalInterface
    public interface Factory<W, D> {
        D create(W worker);
    }

    private JDialogs() {
    }

    public static boolean isSilent() {
        return !Global.showDialogs || GraphicsEnvironment.isHeadless();
    }

    /** True where the platform puts the Yes/OK button last. */
    public static boolean isOptionYesLast() {
        return UIManager.getBoolean("OptionPane.isYesLast");
    }

    public static JPanel newOkCancelOptionPane(JButton ok, JButton cancel) {
        JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (isOptionYesLast()) {
            pane.add(cancel);
            pane.add(ok);
        } else {
            pane.add(ok);
            pane.add(cancel);
        }
        return pane;
    }

    public static Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog>
            newVerboseCancellableProgressDialogFactory(ViewContext ctx, String title,
                    DialogContext.DialogOption... options) {
        return newVerboseCancellableProgressDialogFactory(ctx, Global.getMainFrame(), title, options);
    }

    public static Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog>
            newVerboseCancellableProgressDialogFactory(ViewContext ctx, Window owner, String title,
                    DialogContext.DialogOption... options) {
        boolean close = Arrays.asList(options).contains(DialogContext.DialogOption.CLOSE_WHEN_DONE);
        return worker -> {
            AbstractVerboseProgressDialog dialog = new AbstractVerboseProgressDialog(owner, title, close) {
                private static final long serialVersionUID = 1L;
            };
            dialog.setJob(worker);
            return dialog;
        };
    }
}
