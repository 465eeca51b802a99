// Stand-in for the xcnf host framework's SwingWorkers (not the maker's code): runs a job in a SwingWorker while a
// modal progress dialog is shown (the caller waits); failures come back as ExecutionException, cancelling as
// CancellationException. In silent mode (JDialogs.isSilent) the job runs in the calling thread.
package xcnf.core.swing;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;

public final class SwingWorkers {

    private SwingWorkers() {
    }

    /** Runs function with the dialog of factory as its ProgressTracker. */
    public static <R> R doInBackgroundVerboseCancellable(Function<? super ProgressTracker, R> function,
            JDialogs.Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog> factory)
            throws ExecutionException {
        if (GraphicsEnvironment.isHeadless()) {
            return new Job<R>(() -> function.apply(ProgressTracker.idle())).run(null);
        }
        AbstractVerboseProgressDialog[] dialog = new AbstractVerboseProgressDialog[1];
        Job<R> job = new Job<>(() -> function.apply(dialog[0]));
        dialog[0] = factory.create(job);
        job.dialog = dialog[0];
        return job.run(dialog[0]);
    }

    public static <R> R doInBackgroundCancellable(Function<Void, R> function) throws ExecutionException {
        return runSimple(function, true);
    }

    /** As doInBackgroundCancellable(function); owner and title of the wait dialog are the host's. */
    public static <R> R doInBackgroundCancellable(Function<Void, R> function, java.awt.Component owner, String title)
            throws ExecutionException {
        return runSimple(function, true);
    }

    public static <R> R doInBackground(Function<Void, R> function) throws ExecutionException {
        return runSimple(function, false);
    }

    /** An action running function in the background; a failure goes to failureHandler. */
    public static Action newCancellableBackgroundAction(String name, Icon icon, Function<Void, ?> function,
            Consumer<? super ExecutionException> failureHandler) {
        return new AbstractAction(name, icon) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    doInBackgroundCancellable(function);
                } catch (CancellationException cancelled) {
                    // the user cancelled
                } catch (ExecutionException failure) {
                    failureHandler.accept(failure);
                }
            }
        };
    }

    private static <R> R runSimple(Function<Void, R> function, boolean cancellable) throws ExecutionException {
        Job<R> job = new Job<>(() -> function.apply(null));
        JDialog dialog = null;
        if (!JDialogs.isSilent()) {
            Window owner = Global.getMainFrame();
            dialog = new JDialog(owner, "Bitte warten ...", JDialog.ModalityType.APPLICATION_MODAL);
            JProgressBar bar = new JProgressBar();
            bar.setIndeterminate(true);
            dialog.add(bar, BorderLayout.CENTER);
            if (cancellable) {
                JButton cancel = new JButton("Abbrechen");
                cancel.addActionListener(e -> job.cancel(true));
                dialog.add(cancel, BorderLayout.EAST);
            }
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.pack();
            dialog.setLocationRelativeTo(owner);
            job.closeWhenDone = dialog;
        }
        return job.run(dialog);
    }

    private static final class Job<R> extends SwingWorker<Void, String> {
        private final java.util.function.Supplier<R> body;
        private AbstractVerboseProgressDialog dialog;
        private JDialog closeWhenDone;
        private R result;
        private Throwable failure;

        Job(java.util.function.Supplier<R> body) {
            this.body = body;
        }

        @Override
        protected Void doInBackground() {
            try {
                result = body.get();
            } catch (Throwable t) {
                failure = t;
            }
            return null;
        }

        @Override
        protected void done() {
            if (dialog != null) {
                dialog.finished(failure, isCancelled());
            }
            if (closeWhenDone != null) {
                closeWhenDone.dispose();
            }
        }

        R run(JDialog shown) throws ExecutionException {
            Global.fireTaskEvent(this, true);
            try {
                runAndWait(shown);
            } finally {
                Global.fireTaskEvent(this, false);
            }
            if (failure instanceof CancellationException c) {
                throw c;
            }
            if (failure != null) {
                throw new ExecutionException(failure);
            }
            return result;
        }

        private void runAndWait(JDialog shown) {
            if (JDialogs.isSilent()) {
                doInBackground();
                done();
            } else {
                execute();
                if (SwingUtilities.isEventDispatchThread()) {
                    shown.setVisible(true);
                } else {
                    SwingUtilities.invokeLater(() -> {
                        if (!isDone() || (dialog != null && !dialog.isCloseWhenDone())) {
                            shown.setVisible(true);
                        }
                    });
                }
                try {
                    get();
                } catch (InterruptedException exc) {
                    Thread.currentThread().interrupt();
                    throw new CancellationException("unterbrochen");
                } catch (ExecutionException impossible) {
                    failure = impossible.getCause();
                }
            }
        }
    }
}
