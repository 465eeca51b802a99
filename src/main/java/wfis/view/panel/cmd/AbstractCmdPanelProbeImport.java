package wfis.view.panel.cmd;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.view.panel.cmd.PerlaDataImportHelper.PerlaProbeStatus;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Abstract command panel with functionality to import data from PERLA tables
 * into project tables.
 */
public abstract class AbstractCmdPanelProbeImport extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(AbstractCmdPanelProbeImport.class);

    /**
     * Prefix for sub-step messages so they sit visibly under the "Verarbeite PERLA Probe" line of
     * the same probe in the progress log.
     */
    protected static final String INDENTATION = " ".repeat(8);

    private PerlaDataImportHelper perlaDataImportHelper;

    protected AbstractCmdPanelProbeImport() {}

    @Override
    public void init() {
        // The helper is set here, before the button exists, so transferData never runs while
        // perlaDataImportHelper is still null.
        perlaDataImportHelper = createImportHelper();

        JButton transferButton = new XJButton("Daten übernehmen");
        transferButton.addActionListener(e -> transferData());
        add(transferButton);
    }

    /**
     * Factory method ("factory method pattern") for creating the import helper
     * instance used for this import. Subclasses may return different import helper
     * implementations.
     *
     * @return the import helper instance used for this import
     */
    protected abstract PerlaDataImportHelper createImportHelper();

    /**
     * Transfers the data of the selected rows from the PERLA tables. The record
     * transfer itself is delegated to the import helper created by the subclass.
     */
    private void transferData() {
        try {
            JTable viewTable = getViewPanel().getJTable();
            // With nothing selected, no background task is started and the view is not refreshed.
            if (viewTable.getSelectedRowCount() == 0) {
                return;
            }

            // Returns only after the background task ends. On cancel or failure the exception
            // skips the refresh below, so the view is refreshed only after a completed transfer.
            SwingWorkers.doInBackgroundVerboseCancellable(
                new DataTransferFunction(getViewContext()),
                JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "PERLA Datenübernahme")
            );

            getViewPanel().refresh();
        }
        catch (CancellationException ignored) {
            logger.debug("Cancelled or interrupted.", ignored);
        }
        catch (ExecutionException e) {
            // Handled in verbose cancellable progress dialog.
            Loggers.logMaskedThrowable(logger, e);
        }
    }

    /**
     * Transfers the given probe.
     *
     * @param progressTracker the current progress tracker
     * @param perlaProbeStatus the probe status object storing the required probe
     *            data for the perla import
     * @throws SQLException If an SQL error occurs.
     */
    /* package-private */ void transferProbe(
        ProgressTracker progressTracker,
        PerlaProbeStatus perlaProbeStatus) throws SQLException {
        progressTracker.info(String.format("Verarbeite PERLA Probe Nr. %d ...", perlaProbeStatus.perlaProbNr));
        try {
            // Cleanup of the PERLA input data runs only when the transfer reports true. A probe
            // rejected for contradictory settings keeps its PERLA data.
            boolean transferredProbeData = transferProbeData(progressTracker, perlaProbeStatus);

            if (transferredProbeData) {
                cleanupProbeData(progressTracker, perlaProbeStatus);
            }
        }
        finally {
            // Runs in finally, so every probe handed to this method advances the progress by one,
            // whether it was transferred, rejected or threw.
            progressTracker.setValue(progressTracker.getValue() + 1);
        }
    }

    /**
     * An optional extension point: allows for executing additional custom checks
     * before being permitted to import the given perla probe into the FIS database.
     *
     * @param progressTracker the progress tracker of the current sub task
     * @param perlaProbeStatus used to process probe-specific data
     * @throws SQLException if an SQL error occurs
     */
    protected void executeAdditionalChecks(ProgressTracker progressTracker, PerlaProbeStatus perlaProbeStatus)
        throws SQLException {
    }

    /**
     * Transfers probe data into the FIS database.
     *
     * @param progressTracker the current progress tracker
     * @param perlaProbeStatus the probe status object storing the required probe
     *            data for the perla import
     * @return <code>true</code> iff the data was transferred to FIS and may now be
     *         cleaned up in the Perla database
     * @throws SQLException if an SQL error occurs
     */
    /* package-private */ boolean transferProbeData(
        ProgressTracker progressTracker,
        PerlaProbeStatus perlaProbeStatus) throws SQLException {
        // The Probenahme is handled first because the probe import below needs a Probenahme,
        // either imported here or already present.
        if (perlaProbeStatus.importProbenahme) {
            // A false result throws, and the exception leaves transferProbe and the loop in
            // applyInTransaction. No later probe of this run is processed.
            if (!perlaDataImportHelper.ensureProbenahme(getViewContext(), perlaProbeStatus)) {
                throw new IllegalArgumentException(
                    String.format("Probenahme für PERLA Probe %d konnte nicht überprüft werden!",
                        perlaProbeStatus.perlaProbNr));
            }
            progressTracker.info(INDENTATION + "Probenahme wurde überprüft.");

            perlaDataImportHelper.transferPhysiografieFl(getViewContext(), perlaProbeStatus);
            perlaDataImportHelper.transferPhysiografieSt(getViewContext(), perlaProbeStatus);
        }
        else {
            progressTracker.info(INDENTATION + "Probenahme/Physiografie-Protokoll werden übersprungen.");
        }

        if (perlaProbeStatus.importProbe) {
            // optional user-defined additional checks against perla data
            executeAdditionalChecks(progressTracker, perlaProbeStatus);

            // Runs after the custom checks. Importing only the probe requires an existing GEW
            // Probenahme. Otherwise this returns false, so nothing is cleaned up.
            if (!perlaProbeStatus.importProbenahme && !perlaProbeStatus.gewProbenahmeExists) {
                progressTracker.info(
                    String.format(
                        "Wiedersprüchliche Importeinstellungen vorgegeben: "
                            + "Probe Nr. %d kann wegen fehlender Probenahme nicht importiert werden.",
                        perlaProbeStatus.perlaProbNr));
                progressTracker.issue("Übernahme abgebrochen.");
                return false;
            }

            if (!perlaDataImportHelper.transferProbe(getViewContext(), perlaProbeStatus)) {
                throw new IllegalArgumentException(
                    String.format("PERLA Probe %d konnte nicht übernommen werden!",
                        perlaProbeStatus.perlaProbNr));
            }
            progressTracker.info(INDENTATION + "Probe konnte übernommen werden.");

            perlaDataImportHelper.transferMesswerte(getViewContext(), perlaProbeStatus);
            progressTracker.info(INDENTATION + "Messwerte konnten übernommen werden.");

            perlaDataImportHelper.transferDokumente(getViewContext(), perlaProbeStatus.perlaProbNr);
            progressTracker.info(INDENTATION + "Dokumente konnten übernommen werden.");

            // Needs both a PERLA evaluation and enabled result transfer. The "none" message is
            // also logged when data exist but the transfer is disabled.
            if (perlaProbeStatus.perlaProbeAuswExists && perlaDataImportHelper.isErgebnisTransferEnabled()) {
                perlaDataImportHelper.transferProbeAusw(getViewContext(), perlaProbeStatus.perlaProbNr);
                progressTracker.info(INDENTATION + "Auswertung konnte übernommen werden.");
            }
            else {
                progressTracker.info(INDENTATION + "Keine Auswertungsdaten vorhanden.");
            }

            if (perlaProbeStatus.perlaWbtErgebnisFlExists && perlaDataImportHelper.isErgebnisTransferEnabled()) {
                perlaDataImportHelper.transferWbtErgebnisFl(getViewContext(), perlaProbeStatus.perlaProbNr);
                progressTracker.info(INDENTATION + "PHYLIB Ergebnis konnte übernommen werden.");
            }
            else {
                progressTracker.info(INDENTATION + "Kein PHYLIB Ergebnis vorhanden.");
            }
        }
        else {
            progressTracker.info(INDENTATION + "Probedaten werden übersprungen.");
        }

        // Also true when only the Probenahme was imported (importProbe false), so cleanupProbeData
        // still runs for the whole probe.
        return true;
    }

    /**
     * Entfernt die Eingangsdaten des gegebenen Importdatensatzes aus der
     * PERLA-Datenbank.
     *
     * @param progressTracker the current progress tracker
     * @param perlaProbeStatus the probe status object storing the required probe
     *            data for the perla import
     * @throws SQLException if an SQL error occurs
     */
    /* package-private */ void cleanupProbeData(
        ProgressTracker progressTracker,
        PerlaProbeStatus perlaProbeStatus) throws SQLException {
        // Removal runs from the probe-level records (by perlaProbNr) to the sampling and
        // export-level records (by exportNr and auftragNr), with the export itself last. Keep this
        // order when adding steps.
        if (perlaProbeStatus.perlaWbtErgebnisFlExists) {
            perlaDataImportHelper.cleanupWbtErgebnisFl(
                getViewContext(),
                perlaProbeStatus.perlaProbNr);
        }

        if (perlaProbeStatus.perlaProbeAuswExists) {
            perlaDataImportHelper.cleanupProbeAusw(getViewContext(), perlaProbeStatus.perlaProbNr);
        }

        perlaDataImportHelper.cleanupProbeDocuments(getViewContext(), perlaProbeStatus.perlaProbNr);
        perlaDataImportHelper.cleanupMesswerte(getViewContext(), perlaProbeStatus.perlaProbNr);
        perlaDataImportHelper.cleanupProbe(getViewContext(), perlaProbeStatus.perlaProbNr);

        perlaDataImportHelper.cleanupPhysiografieFl(getViewContext(), perlaProbeStatus.exportNr);
        perlaDataImportHelper.cleanupPhysiografieSt(getViewContext(), perlaProbeStatus.exportNr);
        perlaDataImportHelper.cleanupProbenahme(getViewContext(), perlaProbeStatus.exportNr);

        perlaDataImportHelper.cleanupPnst(getViewContext(), perlaProbeStatus.auftragNr);
        perlaDataImportHelper.cleanupAuftrag(getViewContext(), perlaProbeStatus.auftragNr);

        perlaDataImportHelper.cleanupMst(getViewContext(), perlaProbeStatus.exportNr);
        perlaDataImportHelper.cleanupDatenquelle(getViewContext(), perlaProbeStatus.exportNr);
        perlaDataImportHelper.cleanupBearbeiter(getViewContext(), perlaProbeStatus.exportNr);

        perlaDataImportHelper.cleanupExport(getViewContext(), perlaProbeStatus.exportNr);

        progressTracker.info(INDENTATION + "Eingangsdaten wurden entfernt.");
    }

    /**
     * Helper class: contains column indices into an imported perla <code>ViewModel</code> instance.
     */
    private static final class ProbeStatusIndices {
        int probNrIndex;
        int importProbeIndex;
        int importProbenahmeIndex;
        int auftragNrIndex;
        int exportNrIndex;
        int ofwProbeExistsIndex;
        int gewProbenahmeExistsIndex;
        int perlaProbeAuswExistsIndex;
        int perlaWbtErgebnisFlExistsIndex;

        public ProbeStatusIndices(ViewModel viewModel) {
            probNrIndex = viewModel.findColumn("PROB_NR");
            importProbeIndex = viewModel.findColumn("IMPORT_PROBE");
            importProbenahmeIndex = viewModel.findColumn("IMPORT_PROBENAHME");
            auftragNrIndex = viewModel.findColumn("AUFTRAG_NR");
            exportNrIndex = viewModel.findColumn("EXPORT_NR");
            ofwProbeExistsIndex = viewModel.findColumn("OFW_PROBE_EXISTS");
            gewProbenahmeExistsIndex = viewModel.findColumn("GEW_PROBENAHME_EXISTS");
            perlaProbeAuswExistsIndex = viewModel.findColumn("PERLA_PROBE_AUSW_EXISTS");
            perlaWbtErgebnisFlExistsIndex = viewModel.findColumn("PERLA_WBT_ERGEBNIS_FL_EXISTS");
        }
    }

    /**
     * Transaction function transferring the selected PERLA probes. For each selected
     * probe with at least one import checkbox set,
     * {@link AbstractCmdPanelProbeImport#transferProbe(ProgressTracker, PerlaProbeStatus)} is invoked.
     */
    private final class DataTransferFunction extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
        public DataTransferFunction(ViewContext context) {
            super(context);
        }

        @Override
        public Void applyInTransaction(ProgressTracker progressTracker) throws Exception {
            ViewPanel viewPanel = getViewPanel();
            JTable viewTable = viewPanel.getJTable();
            ViewModel viewModel = viewPanel.getViewModel();
            // Model row indices, as viewModel.getValueAt expects, not view indices of a possibly
            // sorted table.
            int[] selectedProben = JTables.selectedModelRowsOf(viewTable);

            progressTracker.setMinimum(0);
            // The maximum counts all selected rows, including those skipped below, which do not
            // advance the progress.
            progressTracker.setMaximum(selectedProben.length);
            progressTracker.setIndeterminate(false);
            progressTracker.issue("Übernahme...");

            ProbeStatusIndices indices = new ProbeStatusIndices(viewModel);

            String importRef = null;
            proben:
            for (int probRow : selectedProben) {
                PerlaProbeStatus perlaProbeStatus = buildPerlaProbeStatus(viewModel, indices, probRow);

                // Rows without any checkbox are skipped before recordImport, so a run in which no
                // row is checked records no import reference.
                if (!perlaProbeStatus.importProbe && !perlaProbeStatus.importProbenahme) {
                    progressTracker.info(String.format(
                        "Überspringe PERLA Probe Nr. %d (keine Übernahmehäkchen gesetzt).",
                        perlaProbeStatus.perlaProbNr));
                    continue proben;
                }

                // The import reference is recorded once, when the first probe of this
                // run is imported, and is shared by all probes imported afterwards.
                if (importRef == null) {
                    importRef = perlaDataImportHelper.recordImport(getViewContext(), perlaProbeStatus.perlaProbNr);
                }
                perlaProbeStatus.importRef = importRef;

                transferProbe(progressTracker, perlaProbeStatus);
            } // for

            return null;
        }
    }

    private static PerlaProbeStatus buildPerlaProbeStatus(
        ViewModel viewModel,
        ProbeStatusIndices indices,
        int probRow) {
        // The casts require the columns to hold Long and Boolean values. A differing column type
        // throws ClassCastException.
        PerlaProbeStatus perlaProbeStatus = new PerlaProbeStatus((Long) viewModel.getValueAt(probRow, indices.probNrIndex));
        perlaProbeStatus.importProbe = (Boolean) viewModel.getValueAt(probRow, indices.importProbeIndex);
        perlaProbeStatus.importProbenahme = (Boolean) viewModel.getValueAt(probRow, indices.importProbenahmeIndex);
        perlaProbeStatus.auftragNr = (Long) viewModel.getValueAt(probRow, indices.auftragNrIndex);
        perlaProbeStatus.exportNr = (Long) viewModel.getValueAt(probRow, indices.exportNrIndex);
        perlaProbeStatus.gewProbenahmeExists = (Boolean) viewModel.getValueAt(probRow, indices.gewProbenahmeExistsIndex);
        perlaProbeStatus.ofwProbeExists = (Boolean) viewModel.getValueAt(probRow, indices.ofwProbeExistsIndex);
        perlaProbeStatus.perlaProbeAuswExists = (Boolean) viewModel.getValueAt(probRow, indices.perlaProbeAuswExistsIndex);
        perlaProbeStatus.perlaWbtErgebnisFlExists = (Boolean) viewModel.getValueAt(probRow, indices.perlaWbtErgebnisFlExistsIndex);
        return perlaProbeStatus;
    }

}
