// Stand-in for the xcnf host framework's AbstractVerboseProgressDialog (not the maker's code): a dialog showing the
// protocol, the current step and the progress of a background job; its button cancels the job, and closes the
// dialog once the job has ended. It is the job's ProgressTracker (thread-safe; lines are logged too).
package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.progress.ProgressTracker;

public abstract class AbstractVerboseProgressDialog extends JDialog implements ProgressTracker {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractVerboseProgressDialog.class);

    private final JTextArea protocol = new JTextArea(20, 70);
    private final JLabel step = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();
    private final JButton button = new JButton("Abbrechen");
    private final AtomicInteger value = new AtomicInteger();
    private final boolean closeWhenDone;
    private Future<?> job;
    private boolean done;

    protected AbstractVerboseProgressDialog(Window owner, String title, boolean closeWhenDone) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        this.closeWhenDone = closeWhenDone;
        protocol.setEditable(false);
        JPanel south = new JPanel(new BorderLayout(4, 4));
        south.add(step, BorderLayout.NORTH);
        south.add(bar, BorderLayout.CENTER);
        south.add(button, BorderLayout.EAST);
        add(new JScrollPane(protocol), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        button.addActionListener(e -> {
            if (done) {
                dispose();
            } else if (job != null) {
                job.cancel(true);
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean isCloseWhenDone() {
        return closeWhenDone;
    }

    /** The job that the button cancels. */
    public void setJob(Future<?> job) {
        this.job = job;
    }

    /** The job has ended: failure (or null) goes into the protocol; the button now closes; a failure closes the dialog
     * and shows its message. */
    public void finished(Throwable failure, boolean cancelled) {
        if (cancelled) {
            info("*** Abgebrochen.");
        } else if (failure != null) {
            info("*** Fehler: " + failure);
        }
        SwingUtilities.invokeLater(() -> {
            done = true;
            bar.setIndeterminate(false);
            button.setText("Schließen");
            if (cancelled || failure != null || closeWhenDone) {
                dispose();
            }
            if (!cancelled && failure != null && !(failure instanceof CancellationException)) {
                JOptionPanes.showErrorDialog(getOwner(), failure.getMessage() != null ? failure.getMessage()
                        : failure.toString(), getTitle(), failure);
            }
        });
    }

    @Override
    public void info(String message, boolean sameLine) {
        String s = sameLine ? message : message + "\n";
        LOGGER.info("{}", message);
        SwingUtilities.invokeLater(() -> protocol.append(s));
    }

    @Override
    public void issue(String message) {
        LOGGER.debug("{}", message);
        SwingUtilities.invokeLater(() -> step.setText(message));
    }

    @Override
    public void setMinimum(int minimum) {
        SwingUtilities.invokeLater(() -> bar.setMinimum(minimum));
    }

    @Override
    public void setMaximum(int maximum) {
        SwingUtilities.invokeLater(() -> bar.setMaximum(maximum));
    }

    @Override
    public void setValue(int v) {
        value.set(v);
        SwingUtilities.invokeLater(() -> bar.setValue(v));
    }

    @Override
    public int getValue() {
        return value.get();
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        SwingUtilities.invokeLater(() -> bar.setIndeterminate(indeterminate));
    }

    @Override
    public void setPercentPainted(boolean painted) {
        SwingUtilities.invokeLater(() -> bar.setStringPainted(painted));
    }
}
