/*
 * Adds one button that copies values from the GEW_PROBE_THERMIK_V view into GEW_PROBE and
 * GEW_PROBENAHME for the rows selected in the panel's table. The click handler stops at once when
 * nothing is selected. Otherwise it runs DataTransferFunction in a background worker behind a
 * cancellable progress dialog, then refreshes the panel. The worker reads the selection from the
 * same panel and turns it into a set of distinct PN_NR values. For each value it runs two MERGE
 * statements keyed by that number and advances the progress bar by one.
 */
package wfis.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelGewProbeThermik extends AbstractCmdPanel
        implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelGewProbeThermik.class);

    /**
     * For each GEW_PROBE row matched by PROB_NR, AUTO_SCHICHT_NR is always overwritten with the
     * computed value. SCHICHT_NR keeps any existing value and takes the computed one only when it
     * is NULL. For example, existing 3 and computed 5 give AUTO_SCHICHT_NR 5 and SCHICHT_NR 3,
     * while an existing NULL gives SCHICHT_NR 5.
     */
    private static final String UPDATE_PROBE_SQL
            = "MERGE INTO GEW_PROBE d USING("
            + "SELECT*FROM GEW_PROBE_THERMIK_V WHERE PN_NR=?)s ON(d.PROB_NR=s.PROB_NR)"
            + "WHEN MATCHED THEN UPDATE SET "
            + "d.AUTO_SCHICHT_NR=s.SCHICHT_NR,"
            + "d.SCHICHT_NR=nvl(d.SCHICHT_NR,s.SCHICHT_NR)";

    /**
     * Collapses the view's rows for one PN_NR into a single row holding the largest
     * SPRUNGSCHICHTTIEFE; rows with 4.5 and 6.0 yield 6.0. The AUTO_ column is always replaced,
     * and the manual column is filled only when it is NULL.
     */
    private static final String UPDATE_PROBENAHME_SQL
            = "MERGE INTO GEW_PROBENAHME d USING("
            + "SELECT pn_nr,"
            + "MAX(SPRUNGSCHICHTTIEFE)SPRUNGSCHICHTTIEFE "
            + "FROM GEW_PROBE_THERMIK_V "
            + "WHERE PN_NR=? "
            + "GROUP BY pn_nr)s ON(d.PN_NR=s.PN_NR)"
            + "WHEN MATCHED THEN UPDATE SET "
            + "d.AUTO_SPRUNGSCHICHTTIEFE=s.SPRUNGSCHICHTTIEFE,"
            + "d.SPRUNGSCHICHTTIEFE=nvl(d.SPRUNGSCHICHTTIEFE,s.SPRUNGSCHICHTTIEFE)";

    @Override
    public void init() {
        JButton importSchichtNrNextToRaltanorEtcButton
                = new XJButton("Angaben f\u00fcr ausgew\u00e4hlte Probenahmen \u00fcbernehmen...");
        importSchichtNrNextToRaltanorEtcButton.addActionListener(evt -> {
            transferData();
        });
        add(importSchichtNrNextToRaltanorEtcButton);
    }

    private void transferData() {
        try {
            JTable xtable = getViewPanel().getJTable();

            // With no selection, no worker or dialog is started and the panel is not refreshed.
            if (xtable.getSelectedRowCount() == 0) {
                return;
            }

            // A cancel or a failure arrives here as one of the exceptions caught below, so the
            // refresh on the next line runs only when this call returns normally.
            SwingWorkers.doInBackgroundVerboseCancellable(
                    new DataTransferFunction(getViewContext()),
                    JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Daten\u00fcbernahme"));

            getViewPanel().refresh();

        } catch (CancellationException ex) {
            logger.debug("Cancelled or interrupted.", ex);
        } catch (ExecutionException ex) {
            // already handled and logged in VerboseCancellableProgressDialog
            Loggers.logMaskedThrowable(logger, ex);
        }
    }

    /**
     * Both MERGE statements for every selected PN_NR run inside applyInTransaction, and an
     * SQLException from either one leaves the method, ending the loop early.
     */
    private final class DataTransferFunction 
            extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {

        public DataTransferFunction(ViewContext viewContext) {
            super(viewContext);
        }

        @Override
        public Void applyInTransaction(ProgressTracker progressTracker) throws SQLException {

            final ViewPanel viewPanel = getViewPanel();
            final JTable vtable = viewPanel.getJTable();
            final ViewModel viewModel = viewPanel.getViewModel();
            final int[] selectedRows = JTables.selectedModelRowsOf(vtable);
            final int modelColumn = ViewModels.findColumn(viewModel, "PN_NR");

            // Collecting into a set drops duplicate PN_NR values, so several selected rows sharing
            // one number are merged only once. The column must hold Long values for the cast to
            // succeed.
            final Set<Long> pnNrs = Arrays.stream(selectedRows)
                    .mapToObj(row -> (Long) viewModel.getValueAt(row, modelColumn))
                    .collect(Collectors.toSet());

            progressTracker.setMinimum(0);
            progressTracker.setIndeterminate(false);
            progressTracker.setPercentPainted(true);
            // The maximum equals the number of distinct values, and setValue(i) is called after
            // each one, so three values show one third, then two thirds, then full.
            progressTracker.setMaximum(pnNrs.size());

            progressTracker.issue("Übernahme...");
            int i = 0;
            for (Long pnNr : pnNrs) {
                progressTracker.info("Angaben für Proben und Probenahme mit Probenahme-Nr. "
                        + pnNr + " werden übernommen...");

                // The sample statement runs before the sampling statement for each PN_NR, and each
                // takes the number as its only bind parameter.
                SqlExecutor.executeCmd(getDataSource(),
                        UPDATE_PROBE_SQL, pnNr);

                SqlExecutor.executeCmd(getDataSource(),
                        UPDATE_PROBENAHME_SQL, pnNr);

                i++;
                progressTracker.setValue(i);
            }
            progressTracker.issue("Übernahme abgeschlossen.");
            return null;
        }

    }

}
