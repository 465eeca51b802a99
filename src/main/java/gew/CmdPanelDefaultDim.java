/*
 * Adds one "Messwerte umrechnen" button whose action runs MwConv.doConversion on the selected
 * model rows in a background worker. A cancellable progress dialog shows the conversion protocol
 * while it runs. Cancellation is only logged, and an ExecutionException from the conversion is
 * reported through Global.err.
 */
package gew;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Loggers;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelDefaultDim extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(CmdPanelDefaultDim.class);

    @Override
    public void init() {
        final JButton computeButton = new XJButton();
        final Action computeAction = new AbstractAction("Messwerte umrechnen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    doCompute();
                } catch (CancellationException exc) {
                    // A cancel by the user is not treated as an error, so nothing is shown.
                    Loggers.logIgnoredThrowable(logger, exc);
                } catch (ExecutionException exc) {
                    Global.err(getViewContext(), "Umrechnung fehlgeschlagen", exc);
                }
            }
        };
        // The same action is registered with the view panel's action handler and bound to the
        // button, so both routes call doCompute and share its enabled state.
        getViewPanel().getActionHandler().add(computeAction, 80);
        computeButton.setAction(computeAction);

        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(computeButton);
        add(buttonPanel, BorderLayout.CENTER);
    }

    /** läuft im AWT-Thread */
    private void doCompute() throws CancellationException, ExecutionException {
        // The selected rows are read here, on the AWT thread and before the worker starts, so the
        // conversion works on that fixed set even if the selection changes meanwhile.
        final int[] selectedRows = JTables.selectedModelRowsOf(getViewPanel().getJTable());
        // Lambdas.rethrowFunction lets doConversion be used as a function despite its checked
        // exceptions. Cancellation and failures leave this call as the declared exceptions and are
        // handled in actionPerformed.
        SwingWorkers.doInBackgroundVerboseCancellable(
                Lambdas.rethrowFunction((final ProgressTracker progressTracker)
                        -> MwConv.doConversion(getViewPanel().getViewModel(), selectedRows, progressTracker)),
                JDialogs.newVerboseCancellableProgressDialogFactory(
                        getViewContext(),
                        ViewPanels.findWindow(getViewPanel()),
                        "Umrechnungs-Protokoll"));
    }
}
