// Stand-in for the xcnf host framework's LogWindow (not the maker's code): a modal protocol window in which a
// Logrun runs in the background; its button cancels the run and, when the run has ended, closes the window.
package xcnf.core.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.LoggerFactory;

import xcnf.core.swing.dialog.JDialogs;

public final class LogWindow {

    private final StringBuffer text = new StringBuffer();
    private JTextArea area;
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public String getText() {
        return text.toString();
    }

    void append(String s) {
        text.append(s);
        if (area != null) {
            SwingUtilities.invokeLater(() -> area.append(s));
        }
    }

    /**
     * Runs run.doRun() (failures go to run.myException) while the window shows its protocol; returns when the run
     * has ended and (if modal) the window is closed. closeWhenDone: the window closes itself at the end.
     */
    public static LogWindow startLogging(Logrun run, Frame owner, Component locator, String title, int rows,
            int columns, boolean modal, boolean cancellable, boolean closeWhenDone) {
        LogWindow log = new LogWindow();
        run.myLog = log;
        Runnable body = () -> {
            try {
                run.doRun();
            } catch (Exception exc) {
                run.myException = exc;
                log.append("*** " + exc + "\n");
            }
            LoggerFactory.getLogger(LogWindow.class).info("{}:\n{}", title, log.getText());
        };
        if (JDialogs.isSilent()) {
            body.run();
            return log;
        }
        JDialog dialog = new JDialog(owner, title, modal);
        log.area = new JTextArea(rows, columns);
        log.area.setEditable(false);
        JButton button = new JButton(cancellable ? "Abbrechen" : "Schließen");
        button.setEnabled(cancellable);
        dialog.add(new JScrollPane(log.area), BorderLayout.CENTER);
        dialog.add(button, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Thread worker = new Thread(() -> {
            body.run();
            SwingUtilities.invokeLater(() -> {
                button.setText("Schließen");
                button.setEnabled(true);
                if (closeWhenDone) {
                    dialog.dispose();
                }
            });
        }, title);
        button.addActionListener(e -> {
            if (worker.isAlive()) {
                log.cancelled = true;
            } else {
                dialog.dispose();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(locator != null ? locator : owner);
        worker.start();
        dialog.setVisible(true);
        if (!modal || !SwingUtilities.isEventDispatchThread()) {
            try {
                worker.join();
            } catch (InterruptedException exc) {
                Thread.currentThread().interrupt();
            }
        }
        return log;
    }
}
