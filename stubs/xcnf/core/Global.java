// Stand-in for the xcnf host framework's Global (not the maker's code): application-wide state, main window, error dialogs.
package xcnf.core;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XApplicationModel;
import xcnf.core.context.ViewContext;

public final class Global {

    public enum SystemType { FISGEW, FAQHYD, GEQUA, UNKNOWN }

    private static final Logger LOGGER = LoggerFactory.getLogger(Global.class);
    private static final List<GlobalListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static XApplicationModel app;
    public static String appName = "WFIS";
    public static boolean ignoreCase = true;
    /** false: errors are only logged (tests without a visible window). */
    public static boolean showDialogs = true;

    private static JFrame mainFrame;
    private static JDesktopPane desktop;

    private Global() {
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static JDesktopPane getDesktop() {
        if (desktop == null) {
            desktop = new JDesktopPane();
        }
        return desktop;
    }

    public static void setMainFrame(JFrame frame) {
        mainFrame = frame;
    }

    public static String getImplementationVersion() {
        String v = Global.class.getPackage().getImplementationVersion();
        return v != null ? v : "1.0";
    }

    public static void err(String msg) {
        err(null, msg, null);
    }

    public static void err(String msg, Throwable exc) {
        err(null, msg, exc);
    }

    public static void err(ViewContext ctx, String msg) {
        err(ctx, msg, null);
    }

    public static void err(ViewContext ctx, Throwable exc) {
        err(ctx, String.valueOf(exc), exc);
    }

    /** Logs the error and shows it in an error dialog. */
    public static void err(ViewContext ctx, String msg, Throwable exc) {
        LOGGER.error(msg, exc);
        if (!showDialogs || GraphicsEnvironment.isHeadless()) {
            return;
        }
        StringBuilder text = new StringBuilder(String.valueOf(msg));
        if (exc != null) {
            StringWriter trace = new StringWriter();
            exc.printStackTrace(new PrintWriter(trace));
            text.append("\n").append(exc).append("\n\n").append(trace.toString().lines().limit(12)
                    .reduce((a, b) -> a + "\n" + b).orElse(""));
        }
        Runnable show = () -> JOptionPane.showMessageDialog(mainFrame, text.toString(), appName + " - Fehler",
                JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    public static void addGlobalListener(GlobalListener l) {
        LISTENERS.add(l);
    }

    public static void removeGlobalListener(GlobalListener l) {
        LISTENERS.remove(l);
    }

    /** Tells the listeners on the EDT that a background task started (true) or finished (false). */
    public static void fireTaskEvent(Object source, boolean started) {
        GlobalEvent e = new GlobalEvent(source);
        Runnable fire = () -> LISTENERS.forEach(l -> {
            if (started) {
                l.taskStarted(e);
            } else {
                l.taskFinished(e);
            }
        });
        if (SwingUtilities.isEventDispatchThread()) {
            fire.run();
        } else {
            SwingUtilities.invokeLater(fire);
        }
    }
}
