/*
 * Loads an evaluation export in JSON into the rows of this panel's view model, then copies those
 * staged rows into a target view that a subclass names. The "Importdatei öffnen" button clears the
 * model and parses the chosen file with Gson. Every sample that is not a spot sample becomes or
 * updates one row, found by its PROB_NR, and is filled through writeValueInColumn or
 * writeHmwbValueInColumn. The "Daten einlesen" button then runs DataTransferFunction in the
 * background: it skips flagged rows, saves the others into the target view, and counts usage and
 * type differences in two fields that it resets when it ends. Subclasses supply getImportView and
 * checkProbe, and may override isAlt.
 */
package wfis.perlodes.view.panel.cmd;

import static java.util.Objects.requireNonNullElse;
import static xcnf.core.view.model.ViewModels.copyRowByName;
import static xcnf.core.view.model.ViewModels.findColumnDesc;
import static xcnf.core.view.model.ViewModels.findRowByValue;
import static xcnf.core.view.model.ViewModels.getOptionalValueAt;
import static xcnf.core.view.model.ViewModels.getValueAt;
import static xcnf.core.view.model.ViewModels.qualifiedColumnNameOf;
import static xcnf.core.view.model.ViewModels.setValueAt;
import static xcnf.core.view.model.ViewModels.setValueAtQuietly;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.BorderLayout;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.perlodes.Helper;
import wfis.perlodes.Helper.Modul;
import wfis.perlodes.Helper.Spalte;
import wfis.perlodes.json.AkzeptierteTL;
import wfis.perlodes.json.Bewertung;
import wfis.perlodes.json.BewertungsVerfahren;
import wfis.perlodes.json.HMWB;
import wfis.perlodes.json.Metric;
import wfis.perlodes.json.MetricListen;
import wfis.perlodes.json.Metrics;
import wfis.perlodes.json.ModulAD;
import wfis.perlodes.json.ModulSI;
import wfis.perlodes.json.ModulVS;
import wfis.perlodes.json.NWB;
import wfis.perlodes.json.ProbestellenListe;
import wfis.perlodes.json.Root;
import wfis.perlodes.json.VersionApp;
import wfis.perlodes.json.VersionTaxaDB;
import wfis.perlodes.json.Zusatzinformationen;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.FilterPanels;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

/**
 * Extrahiert Daten aus Perlodes-App-Export
 */
public abstract class CmdPanelPerlodesImport extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(CmdPanelPerlodesImport.class);

    /**
     * Spalten mit booleschen Werten.
     */
    private static final Set<String> BOOLEAN_COLUMN_NAME_FELDER = Set.of(
            "FI_PTI_SICHER", "HOMO_SICHER", "SAP_SICHER", "VERSAUERUNG_SICHER", "GRUNDW_VERDACHT"
    );
    /**
     * aus den Zusatzinformationen des AD-Moduls zu übernehmende ABD-SUM-AD-Metriken
     */
    private static final Set<Integer> ABD_SUMAD_METRICEN = Set.of(
            1802, 1806, 1810, 1814, 1818, 1822, 1826, 1830, 1834, 1838, 1842, 1846, 1850, 1854, 1858, 1862, 1866
    );
    /**
     * aus den Zusatzinformationen des AD-Moduls zu übernehmende Anzahl-FI-Taxa-Metriken
     */
    private static final Set<Integer> ANZAHL_FI_TAXA_METRICEN = Set.of(
            1803, 1807, 1811, 1815, 1819, 1823, 1827, 1831, 1835, 1839, 1843, 1847, 1851, 1855, 1859, 1863, 1867
    );
    /**
     * die Spalten, die bei Alt-Proben in die ALT_-Version geschrieben werden
     */
    private static final Set<String> ALT_COLUMNS = Set.of(
            "AD_NEOZOEN_ANTEIL", "ANZAHL_EPT_E", "ANZAHL_EPT_S", "EPIRHITHRAL_E", "EPIRHITHRAL_S", "EPT_E", "EPT_S",
            "EPTCBO_E", "EPTCBO_S", "FAUNA_E", "FAUNA_S", "LITORAL_BESIEDLER_E", "FI_PTI_SICHER", "LITORAL_BESIEDLER_S",
            "METARHITHRAL_E", "METARHITHRAL_S", "PHYTAL_BESIEDLER_E", "PHYTAL_BESIEDLER_S", "POTAMON_E", "POTAMON_S",
            "RHEOINDEX_E", "RHEOINDEX_S", "RHITHRON_TYPIE_INDEX_E", "RHITHRON_TYPIE_INDEX_S", "SEEAUSFLUSS_E",
            "SEEAUSFLUSS_S", "SPEAR_PESTIZID", "TRICHOPTERA_E", "TRICHOPTERA_S", "ZK_DEGRADATION",
            "ZK_DEGRADATION_S"
    );

    /**
     * Compared case-insensitively with the PTI sample type designation; importProben skips samples
     * that match and never stages them.
     */
    private static final String SPOT_SAMPLE = "spot sample";
    // Schlüsselnummer (WRRL_TYP_NR_AUSW) des WRRL-Typs 10
    private static final int WRRL_TYP_10_NR = 116;

    /**
     * Number of transferred samples for which Helper.warnHmwbNutzungsDifference returned true.
     * additionalImportActions raises it, and applyInTransaction reports it in its summary and sets
     * it back to zero at the end.
     */
    private int nutzungsDiffCount;
    /**
     * Same as nutzungsDiffCount, but counts differences between the stored and the evaluated WRRL
     * type, as judged by Helper.warnWrrlTypeDifference.
     */
    private int typeDiffCount;

    /**
     * Builds the panel's whole UI: one button loads and stages a file, the other transfers the
     * staged rows. Loading has to happen first, because the transfer reads only rows that are
     * already in the panel's model.
     */
    public void init() {
        JPanel buttonPanel = new JPanel();
        final JButton importButton = new XJButton("Importdatei öffnen");
        importButton.addActionListener(event -> {
            try {
                // Clears the staged rows before the file dialog opens, so a new file never mixes
                // with an earlier one. If the dialog is then cancelled, the model stays empty.
                getViewPanel().getViewModel().clear();
                doLoad();
            } catch (IOException | SQLException exc) {
                // Read errors and key-list (SQL) errors are shown through Global.err with the view
                // context, so one bad file does not stop the panel.
                Global.err(getViewContext(), "Fehler beim Einlesen der Json-Datei.", exc);
            }
        });
        final JButton uebernehmenButton = new XJButton("Daten einlesen");
        uebernehmenButton.addActionListener(event -> {
            try {
                // Runs the transfer and blocks this handler only through the worker helper. The
                // two checked outcomes are logged here and not rethrown.
                doTransferData();
            } catch (final CancellationException ignored) {
                logger.debug("Cancelled or interrupted.", ignored);
            } catch (final ExecutionException handledInVerboseCancellableProgressDialog) {
                // This handler only logs the error, through Loggers.logMaskedThrowable. It opens
                // no dialog of its own.
                Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
            }
        });

        buttonPanel.add(importButton);
        buttonPanel.add(uebernehmenButton);
        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * Runs DataTransferFunction through SwingWorkers with a verbose, cancellable progress dialog
     * titled "Datenübernahme". The panel is refreshed only when the call returns normally, because
     * a cancellation or execution error leaves this method before the refresh.
     */
    private void doTransferData() throws CancellationException, ExecutionException {
        SwingWorkers.doInBackgroundVerboseCancellable(new DataTransferFunction(getViewContext()),
                JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), ViewPanels.findWindow(getViewPanel()),
                        "Datenübernahme"));
        getViewPanel().refresh();
    }

    /**
     * Name of the view that the transfer writes into. ViewModelGenerators uses it to build the
     * target model once for each transfer run.
     */
    protected abstract String getImportView();

    /**
     * Überträgt die eingelesenen Proben in die Import-View.
     */
    private final class DataTransferFunction extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {

        /**
         * Passes the context on to TransactionalFunction, which runs applyInTransaction.
         */
        public DataTransferFunction(final ViewContext context) {
            super(context);
        }

        @Override
        public Void applyInTransaction(final ProgressTracker progressTracker) throws Exception {
            // The rows are read from the base model behind the panel's view model.
            final ViewModel sourceViewModel = getViewPanel().getViewModel().getBaseModel();
            final int probenCount = sourceViewModel.getRowCount();
            // An empty model produces only an issue and two hints in the progress log, and no
            // target model is generated.
            if (probenCount == 0) {
                progressTracker.issue("Keine Daten zum Einlesen!");
                progressTracker.info("Es sind keine Daten zum Einlesen vorhanden.");
                progressTracker.info("Zuerst Ergebnissdatei mit \"Importdatei öffnen\" auswählen.");
                return null;
            }

            int probenUebernommenCount = 0;
            progressTracker.setMinimum(0);
            progressTracker.setIndeterminate(false);
            progressTracker.setPercentPainted(true);
            progressTracker.setMaximum(probenCount);
            progressTracker.issue("Übernahme...");
            // Generated once and reused. Each refresh below narrows it to a single PROB_NR, so row
            // 0 is always the row for the current sample.
            final ViewModel targetViewModel = ViewModelGenerators
                    .generateViewModel(CmdPanelPerlodesImport.this.getViewContext(), getImportView(), true);

            for (int sourceProbeRow = 0; sourceProbeRow < probenCount; sourceProbeRow++) {
                progressTracker.increaseValue();
                // PROBLEM is set by writeHinweise. A flagged row is reported together with its
                // accumulated PROBLEM_TEXT and is left out of the transfer count.
                final Boolean problem = getValueAt(sourceViewModel, sourceProbeRow, "PROBLEM", Boolean.class);
                if (problem) {
                    final String problemText = getValueAt(sourceViewModel, sourceProbeRow, "PROBLEM_TEXT", String.class);
                    progressTracker.issue("Übernahme fehlgeschlagen");
                    progressTracker.info("Die Probe " + getValueAt(sourceViewModel, sourceProbeRow, "PROB_NR", String.class) +
                            " konnte nicht übernommen werden.\n" + problemText);
                    continue;
                }
                // PROB_NR is staged as a string. For example, "4711" is parsed to 4711, and the
                // target is refreshed with the condition "<qualified PROB_NR>=4711", which leaves
                // zero or more rows in it.
                final long sourceProbeNr = Long.parseLong(getValueAt(sourceViewModel, sourceProbeRow, "PROB_NR", String.class));
                targetViewModel.refresh(qualifiedColumnNameOf(targetViewModel, "PROB_NR") + "=" + sourceProbeNr);
                // No matching target row means a new one is inserted at index 0. Otherwise row 0
                // of the filtered result is overwritten.
                final boolean mustInsertRow = targetViewModel.getRowCount() == 0;
                if (mustInsertRow) {
                    targetViewModel.insertRow();
                }
                // Copies the staged values into target row 0 by column name. The three names given
                // are the extra arguments to copyRowByName.
                copyRowByName(sourceViewModel, sourceProbeRow, targetViewModel, 0,
                        "PROBLEM", "PROBLEM_TEXT", "POTAMON_S");
                // Saved right away, because the next iteration's refresh replaces the row set of
                // the target model.
                targetViewModel.save(false);
                if (mustInsertRow) {
                    // A freshly inserted row is reloaded after saving, so the reads in
                    // additionalImportActions see the row as it is now stored.
                    targetViewModel.refreshRow(0);
                }
                additionalImportActions(targetViewModel, 0);
                progressTracker.info("Die Probe " + sourceProbeNr + " wurde übernommen.");
                probenUebernommenCount++;
            }
            // Summary after the loop: the transferred count compared with all staged rows, and the
            // difference warnings only when their counters are positive.
            progressTracker.info("--------------------------------------");
            progressTracker.info("Es wurden " + probenUebernommenCount + " von " + probenCount + " Proben übernommen.");
            if (nutzungsDiffCount > 0) {
                progressTracker.info("Achtung: Bei " + nutzungsDiffCount + " Proben weicht die Nutzung HMWB (ASTERICS)" +
                        " von der Nutzung HMWB (Probe) ab!");
            }
            if (typeDiffCount > 0) {
                progressTracker.info("Achtung: Bei " + typeDiffCount + " Proben weicht der Typ WRRL (ASTERICS)" +
                        " vom Typ WRRL (Probe) ab!");
            }
            // Resetting here makes the next run count from zero, because both counters are fields
            // of the panel and not locals.
            nutzungsDiffCount = 0;
            typeDiffCount = 0;
            return null;
        }
    }

    /**
     * Opens a file dialog that offers only the JSON filter, because the accept-all filter is
     * removed. A null path means the user cancelled, so nothing is loaded. After a load, any
     * active filter of a SimpleFilterPanel is turned off through FilterPanels.
     */
    private void doLoad() throws IOException, SQLException {
        final ExportFileDialog myImportFileDialog = new ExportOpenFileDialog(getViewContext());
        myImportFileDialog.removeChoosableFileFilter(myImportFileDialog.getAcceptAllFileFilter());
        myImportFileDialog.addChoosableFileFilter(ExportFileDialog.JSON_FILE_FILTER);
        final String filePath = myImportFileDialog.getImportFilePath();
        if (filePath == null) {
            return;
        }
        load(filePath);
        if (getViewPanel().getFilterPanel() instanceof SimpleFilterPanel) {
            FilterPanels.deactivateAnyFilter((SimpleFilterPanel) getViewPanel().getFilterPanel());
        }
    }

    /**
     * Reads the whole file into one string, with Files.readString decoding it as UTF-8. It binds
     * the string to Root with a default Gson instance and hands the BewertungsVerfahren under
     * OnlineVerfahren to importProben.
     */
    private void load(final String filePath) throws IOException, SQLException {
        final String jsonString = Files.readString(Path.of(filePath));
        final GsonBuilder builder = new GsonBuilder();
        final Gson gsonSource = builder.create();
        final Root root = gsonSource.fromJson(jsonString, Root.class);

        final BewertungsVerfahren bewertungsVerfahren = root.getOnlineVerfahren().getBewertungsVerfahren();
        importProben(bewertungsVerfahren);
    }

    /**
     * The accepted-taxa metric lists, the NWB ratings and the sampling-site list are parallel
     * arrays, in which index i describes the same sample. That is why their sizes must match. For
     * example, 5, 5 and 4 entries give an IOException before any row is touched.
     */
    private void importProben(final BewertungsVerfahren bewertungsVerfahren) throws IOException, SQLException {
        final int metricListenSize = bewertungsVerfahren.getErgebnisListen().getMetricListen().getAkzeptierteTL().size();
        final int bewertungSize = bewertungsVerfahren.getErgebnisListen().getBewertung().getnWB().size();
        final int probenstellenListeSize = bewertungsVerfahren.getProbestellenListe().size();
        if (metricListenSize != bewertungSize || bewertungSize != probenstellenListeSize) {
            throw new IOException("JSON-Datei ungültig: Anzahl der Proben unterschiedlich");
        }

        // Staging happens in the panel's own model. A PROB_NR that is already present, including
        // one repeated in the same file, updates the existing row instead of adding another one.
        final ViewModel viewModel = getViewPanel().getViewModel();

        EACH_PROBE:
        for (int jsonProbenIndex = 0; jsonProbenIndex < metricListenSize; jsonProbenIndex++) {
            // spot-samples interessieren nicht
            final ProbestellenListe probenstelle = bewertungsVerfahren.getProbestellenListe().get(jsonProbenIndex);
            // Only samples that carry PTI data can be spot samples. A sample without PTI data is
            // always imported.
            if (probenstelle.getPti() != null
                    && SPOT_SAMPLE.equalsIgnoreCase(probenstelle.getPti().getProbentypeBezeichnung())) {
                continue EACH_PROBE;
            }
            final String probKey = probenstelle.getBezeichnung();
            // Turns the site designation into the numeric sample number that is used for matching
            // rows.
            final Long probNr = getProbNr(probKey);

            // Evaluated before the row lookup, and fixed for all writes to this sample through
            // ProbenRow.
            final boolean isAlt = isAlt(viewModel, probNr, jsonProbenIndex, bewertungsVerfahren);
            int modelRowIndex = getExistingProbeRowIndex(viewModel, probNr);
            // checkProbe runs only for newly inserted rows, so a subclass can flag them through
            // writeHinweise. Rows that already existed are not checked again.
            if (modelRowIndex == -1) {
                // insert a new row
                modelRowIndex = viewModel.insertRow();
                checkProbe(viewModel, modelRowIndex, probKey);
            }
            // The order matters. importBewertung writes ZK_DEGRADATION_S and
            // importProbenstellenListe writes WRRL_TYP_NR_AUSW, and sonderfallTyp10 reads both, so
            // it must run last.
            final var probenRow = new ProbenRow(viewModel, modelRowIndex, isAlt);
            importMetricen(probenRow, jsonProbenIndex, bewertungsVerfahren);
            importBewertung(probenRow, jsonProbenIndex, bewertungsVerfahren);
            importProbenstellenListe(probenRow, jsonProbenIndex, bewertungsVerfahren);
            importVersionTaxaDb(probenRow, bewertungsVerfahren);
            importSwVersion(probenRow, bewertungsVerfahren);
            importDatum(probenRow);
            sonderfallTyp10(probenRow);
        } // for probenIndex
        // All samples are confirmed together, after the loop. An IOException thrown by a metric
        // mapping part way through leaves this method before confirm is reached.
        viewModel.confirm();
    }

    /**
     * Linear scan that returns the first row whose PROB_NR equals probNr, or -1. A null PROB_NR is
     * read as "-1", so such rows match only a probNr of -1.
     */
    private static int getExistingProbeRowIndex(final ViewModel viewModel, final Long probNr) {
        for (int rowIndex = 0; rowIndex < viewModel.getRowCount(); rowIndex++) {
            final String existingProbNr = requireNonNullElse(getValueAt(viewModel, rowIndex, "PROB_NR", String.class), "-1");
            if (Long.parseLong(existingProbNr) != probNr) {
                continue;
            }
            return rowIndex;
        }
        return -1;
    }

    /**
     * Examples: "A/B/123" gives 123 from the last slash segment, "abc:42" gives 42 after the first
     * colon, and "17" gives 17. The colon prefix is removed only when there is no slash, so
     * "x:5/9" gives 9. Text that Long.valueOf cannot parse throws NumberFormatException.
     */
    private static Long getProbNr(final String probKey) {
        final String[] parts = probKey.split("/");
        if (parts.length < 2) { // "123"
            if (parts.length == 1) {
                if (parts[0].contains(":")) { // "<präfix>:<nr>"
                    return Long.valueOf(StringUtils.substringAfter(parts[0], ":"));
                }
                return Long.valueOf(parts[0]);
            }
        }
        return Long.valueOf(parts[parts.length - 1]);
    }

    /**
     * Hook für Alt/Neu-Unterscheidung.
     */
    protected boolean isAlt(final ViewModel viewModel, final Long probNr, final int jsonProbenIndex,
            final BewertungsVerfahren bewertungsVerfahren) throws SQLException {
        // The default treats every sample as current. A subclass that returns true sends
        // writeValueInColumn to the ALT_ columns, and only for names in ALT_COLUMNS.
        return false;
    }

    /**
     * Sonderfall: Wenn WRRL Typ 10, dann wird der Wert aus ZK_DEGRADATION_S in die Spalte POTAMON_S verschoben.
     */
    private static void sonderfallTyp10(final ProbenRow probenRow) {
        // A null WRRL_TYP_NR_AUSW falls back to -1, so the move happens only for key number 116.
        // The value is moved through writeValueInColumn, so the boolean and loadValue handling and
        // the alt routing apply to both writes.
        final Integer wrrlTypNr = requireNonNullElse(
                getValueAt(probenRow.viewModel(), probenRow.modelRowIndex(), "WRRL_TYP_NR_AUSW", Integer.class), -1);
        if (wrrlTypNr == WRRL_TYP_10_NR) {
            final Object zkDegradationS = getValueAt(probenRow.viewModel(), probenRow.modelRowIndex(), "ZK_DEGRADATION_S");
            writeValueInColumn(probenRow, "POTAMON_S", zkDegradationS);
            writeValueInColumn(probenRow, "ZK_DEGRADATION_S", null); // wert entfernen
        }
    }

    /**
     * Hook zur Prüfung einer neu angelegten Probe.
     */
    protected abstract void checkProbe(final ViewModel viewModel, final int modelRowIndex, final String probKey)
            throws SQLException;

    /**
     * Metriclisten (von der Taxaliste)
     */
    private static void importMetricen(final ProbenRow probenRow, final int jsonProbenIndex,
            final BewertungsVerfahren bewertungsVerfahren) throws IOException {
        // For each accepted-taxa metric of this sample, the metric's name is looked up in the
        // basis data to get its numeric code. The code selects a PerlodesMetric from the ME
        // mapping, and only metrics that have a mapping are written.
        final MetricListen metricListen = bewertungsVerfahren.getErgebnisListen()
                .getMetricListen();
        final Metrics metrics = bewertungsVerfahren.getBasisDaten().getMetrics();
        final Map<Modul, Map<Integer, PerlodesMetric>> perlodesMapping = Helper.getPerlodesMapping();

        for (final AkzeptierteTL metric : metricListen.getAkzeptierteTL().get(jsonProbenIndex)) {
            // Metric mapping
            final Integer metricCode = metrics.getMetrics().get(metric.getName());
            // This metric is also written to HOMO_SICHER. That column is listed in
            // BOOLEAN_COLUMN_NAME_FELDER, so the value first passes through
            // Helper.readBooleanValue.
            if ("PTI_HomogenitaetskriteriumGesichert".equals(metric.getName())) {
                writeValueInColumn(probenRow, "HOMO_SICHER", metric.getWert());
            }
            final PerlodesMetric mappingObject = perlodesMapping.get(Modul.ME).get(metricCode);
            if (mappingObject != null) {
                writeAkzeptierteTLMetric(probenRow, mappingObject, metric);
            }
        }
    }

    /**
     * Bewertung (NWB, ggf. HMWB) - Module
     */
    private static void importBewertung(final ProbenRow probenRow, final int jsonProbenIndex,
            final BewertungsVerfahren bewertungsVerfahren) {
        // The NWB rating is always taken at this sample's index. The HMWB list may be empty, in
        // which case hmwb stays null.
        final Bewertung bewertung = bewertungsVerfahren.getErgebnisListen().getBewertung();

        final List<NWB> nwbList = bewertung.getnWB();
        final NWB nwb = nwbList.get(jsonProbenIndex);

        final List<HMWB> hmwbList = bewertung.gethMWB();
        final HMWB hmwb = hmwbList.isEmpty() ? null : hmwbList.get(jsonProbenIndex);

        final Map<Modul, Map<Integer, PerlodesMetric>> perlodesMapping = Helper.getPerlodesMapping();
        // The sampling site's "bewertet nach" value decides whether the HMWB AD module is also
        // written. It is stored in VERFAHREN as well.
        final boolean isHmwb = "HMWB".equals(
                bewertungsVerfahren.getProbestellenListe().get(jsonProbenIndex).getBewertungNach());

        // AD is always taken from the NWB rating, and SI and VS are also taken from it. Only the
        // AD module has an HMWB variant, which goes to the HMWB_ columns.
        importAD(probenRow, nwb.getModulAD(), perlodesMapping);
        if (isHmwb) {
            importAdHmwb(probenRow, hmwb.getModulAD(), perlodesMapping);
        }
        importSI(probenRow, nwb.getModulSI(), perlodesMapping);
        importVS(probenRow, nwb.getModulVS());
    }

    /**
     * AD-Modul aus der NWB
     */
    private static void importAD(final ProbenRow probenRow, final ModulAD adModulNWB,
            final Map<Modul, Map<Integer, PerlodesMetric>> perlodesMapping) {
        // The quality class index is mapped by Helper.mapQualitaetsklasse, and the raw metric
        // value goes to the _S column. The certainty flag is converted to a boolean, because
        // FI_PTI_SICHER is in BOOLEAN_COLUMN_NAME_FELDER.
        writeValueInColumn(probenRow,"ZK_DEGRADATION",
                Helper.mapQualitaetsklasse(adModulNWB.getQualitaetsklasseIndex()));
        writeValueInColumn(probenRow,"ZK_DEGRADATION_S",
                adModulNWB.getQualitaetsklasseMetricwert());
        writeValueInColumn(probenRow, "FI_PTI_SICHER", adModulNWB.getErgebnisGesichert());

        // The first four additional-information blocks are read by position: 0 is the indicator
        // taxa note, 1 the neozoa note, 2 groundwater and 3 drying up. Each block is read only if
        // its metrics map is not empty, using the entry stored under the null key.
        if (!adModulNWB.getZusatzinformationen().get(0).getMetrics().isEmpty()) { // Hinweis Indikatortaxazahl
            String valueHinweisFiIndtaxa = Objects.toString(
                    adModulNWB.getZusatzinformationen().get(0).getMetrics().get(null).getValue());
            // The raw value is turned into note text by Helper.hinweisTaxaAlien, which receives
            // the label "Indikatortaxazahl".
            valueHinweisFiIndtaxa = Helper.hinweisTaxaAlien("Indikatortaxazahl", valueHinweisFiIndtaxa);
            writeValueInColumn(probenRow, "HINWEIS_FI_INDTAXA", valueHinweisFiIndtaxa);
        }
        if (!adModulNWB.getZusatzinformationen().get(1).getMetrics().isEmpty()) { // Hinweis Neozoenanteil
            String valueHinweisAlien = Objects.toString(
                    adModulNWB.getZusatzinformationen().get(1).getMetrics().get(null).getValue());
            valueHinweisAlien = Helper.hinweisTaxaAlien("Neozoenanteil", valueHinweisAlien);
            writeValueInColumn(probenRow, "HINWEIS_ALIEN", valueHinweisAlien);
        }
        if (!adModulNWB.getZusatzinformationen().get(2).getMetrics().isEmpty()) { // Grundwasserverdacht
            writeValueInColumn(probenRow, "GRUNDW_VERDACHT",
                    adModulNWB.getZusatzinformationen().get(2).getMetrics().get(null).getValue());
        }
        if (!adModulNWB.getZusatzinformationen().get(3).getMetrics().isEmpty()) { // Trockenfallverdacht
            writeValueInColumn(probenRow, "TROCKENF_VERDACHT",
                    adModulNWB.getZusatzinformationen().get(3).getMetrics().get(null).getValue());
        }
        // Core Metrics
        for (final Metric metric : adModulNWB.getCoremetrics().getMetrics().values()) {
            // Core metrics are matched by their code in the AD mapping. A mapped metric writes its
            // value and/or score to every column its mapping names.
            final PerlodesMetric mappingObject = perlodesMapping.get(Modul.AD).get(metric.getCodeMetric());
            if (mappingObject != null) {
                writeNwbMetric(probenRow, mappingObject, metric);
            }
        }
        // Zusatzinformation
        for (final Zusatzinformationen zusatzinformationen : adModulNWB.getZusatzinformationen()) {
            for (final Metric metric : zusatzinformationen.getMetrics().values()) {
                // Entries without a code, which are looked up by position above, are skipped here
                // before the mapping and the code sets are checked.
                final Integer codeMetric = metric.getCodeMetric();
                if (codeMetric == null) {
                    continue;
                }
                final PerlodesMetric mappingObject = perlodesMapping.get(Modul.AD).get(codeMetric);
                if (mappingObject != null) {
                    writeNwbMetric(probenRow, mappingObject, metric);
                }

                // If several codes from one set occur, ABD_SUM_AD or ANZAHL_FI_TAXA keeps the
                // value of the last one iterated.
                if (ABD_SUMAD_METRICEN.contains(codeMetric)) {
                    writeValueInColumn(probenRow,"ABD_SUM_AD", metric.getValue());
                }
                if (ANZAHL_FI_TAXA_METRICEN.contains(codeMetric)) {
                    writeValueInColumn(probenRow,"ANZAHL_FI_TAXA", metric.getValue());
                }
            }
        }
    }

    /**
     * AD-Modul aus der HMWB
     */
    private static void importAdHmwb(final ProbenRow probenRow, final ModulAD adModulHMWB,
            final Map<Modul, Map<Integer, PerlodesMetric>> perlodesMapping) {
        // Writes to the HMWB_ prefixed columns. These writes do not go through the boolean
        // handling, loadValue or alt routing of writeValueInColumn, so the values are stored as
        // they are.
        writeHmwbValueInColumn(probenRow,"ZK_DEGRADATION",
                Helper.mapQualitaetsklasse(adModulHMWB.getQualitaetsklasseIndex()));
        writeHmwbValueInColumn(probenRow,"ZK_DEGRADATION_S",
                adModulHMWB.getQualitaetsklasseMetricwert());

        // POTAMON_S for HMWB is taken from the score of the core metric stored under key 2501.
        writeHmwbValueInColumn(probenRow, "POTAMON_S", adModulHMWB.getCoremetrics().getMetrics().get(2501).getScore());
        writeHmwbValueInColumn(probenRow, "FI_PTI_SICHER", adModulHMWB.getErgebnisGesichert());

        // Core Metrics und Zusatzinformation
        for (final Metric metric : adModulHMWB.getCoremetrics().getMetrics().values()) {
            // Uses the same AD mapping as the NWB import. writeHmwbMetric keeps only the column
            // mappings that are flagged isHmwb.
            final PerlodesMetric mappingObject = perlodesMapping.get(Modul.AD).get(metric.getCodeMetric());
            if (mappingObject != null) {
                writeHmwbMetric(probenRow, mappingObject, metric);
            }
        }
        for (final Zusatzinformationen zusatzinformationen : adModulHMWB.getZusatzinformationen()) {
            for (final Metric metric : zusatzinformationen.getMetrics().values()) {
                final PerlodesMetric mappingObject = perlodesMapping.get(Modul.AD).get(metric.getCodeMetric());
                if (mappingObject != null) {
                    writeHmwbMetric(probenRow, mappingObject, metric);
                }
            }
        }
    }

    /**
     * SI-Modul
     */
    private static void importSI(final ProbenRow probenRow, final ModulSI siModulNWB,
            final Map<Modul, Map<Integer, PerlodesMetric>> perlodesMapping) {
        // The SI quality class goes to KLASSE_TYP, the certainty flag goes to SAP_SICHER as a
        // boolean, and the metric value goes to SAP_INDEX. After that, only the module's
        // additional information is mapped, using the SI mapping, and its core metrics are not
        // read.
        writeValueInColumn(probenRow, "KLASSE_TYP",
                Helper.mapQualitaetsklasse(siModulNWB.getQualitaetsklasseIndex()));
        writeValueInColumn(probenRow, "SAP_SICHER", siModulNWB.getErgebnisGesichert());
        writeValueInColumn(probenRow, "SAP_INDEX", siModulNWB.getQualitaetsklasseMetricwert());

        for (final Zusatzinformationen zusatzinformationen : siModulNWB.getZusatzinformationen()) {
            for (final Metric metric : zusatzinformationen.getMetrics().values()) {
                final PerlodesMetric mappingObject = perlodesMapping.get(Modul.SI).get(metric.getCodeMetric());
                if (mappingObject != null) {
                    writeNwbMetric(probenRow, mappingObject, metric);
                }
            }
        }
    }

    /**
     * VS-Modul
     */
    private static void importVS(final ProbenRow probenRow, final ModulVS vsModul) {
        // A mapped class of -3 is stored as 7. Any other mapped value is stored unchanged, so 4 is
        // stored as 4.
        final Integer qualiIndex = Helper.mapQualitaetsklasse(vsModul.getQualitaetsklasseIndex());
        final Integer result = (qualiIndex == -3) ? 7 : qualiIndex;
        writeValueInColumn(probenRow, "S_KLASSE_AQEM", result);
        writeValueInColumn(probenRow, "VERSAUERUNG_SICHER", vsModul.getErgebnisGesichert());
    }

    /**
     * aus der Probenstellen-Liste
     */
    private static void importProbenstellenListe(final ProbenRow probenRow, final int jsonProbenIndex,
            final BewertungsVerfahren bewertungsVerfahren) {
        final List<ProbestellenListe> probenstellenListe = bewertungsVerfahren.getProbestellenListe();
        final ProbestellenListe probenstelle = probenstellenListe.get(jsonProbenIndex);

        // Without PTI data, PTI_SAMPLE_TYPE is not written, so an existing row keeps its earlier
        // value.
        if (probenstelle.getPti() != null) {
            writeValueInColumn(probenRow, "PTI_SAMPLE_TYPE", probenstelle.getPti().getProbentypeBezeichnung());
        }
        // The river type code from the export is looked up in the ASTERICS_CODE column of the
        // GEW_SL_WRRL_TYP key list. The NR of the matching row becomes WRRL_TYP_NR_AUSW, which is
        // later compared with WRRL_TYP_NR.
        final ViewModel keylistModel = ViewContexts
                .getKeylist(probenRow.viewModel().getViewContext(), "GEW_SL_WRRL_TYP")
                .getModel();

        final int keyListWRRLRow = findRowByValue(keylistModel, "ASTERICS_CODE", probenstelle.getFliessgewaessertyp());
        final Integer wrrlTypNrAusw = getValueAt(keylistModel, keyListWRRLRow, "NR", Integer.class);
        writeValueInColumn(probenRow, "WRRL_TYP_NR_AUSW", wrrlTypNrAusw);
        // The usage text is turned into a key through the GEW_SL_WRRL_NUTZUNG key list. The
        // transfer later compares this key with NUTZUNG_HMWB_NR.
        writeValueInColumn(probenRow, "NUTZUNG_HMWB_NR_AUSW",
                ViewContexts.getKeylist(probenRow.viewModel().getViewContext(), "GEW_SL_WRRL_NUTZUNG")
                        .getKey(probenstelle.getNutzung()));
        writeValueInColumn(probenRow, "TAXALISTE", probenstelle.getTaxaliste());
        writeValueInColumn(probenRow, "VERFAHREN", probenstelle.getBewertungNach());
    }

    /**
     * aus der Versionsinformationen - TaxaDB
     */
    private static void importVersionTaxaDb(final ProbenRow probenRow, final BewertungsVerfahren bewertungsVerfahren) {
        // The taxa database version belongs to the whole export, so every sample from one file
        // gets the same value.
        final VersionTaxaDB versionTaxaDB = bewertungsVerfahren.getVersionsinformation().getVersionTaxaDB();
        writeValueInColumn(probenRow,"TAXADB_VERSION", versionTaxaDB.getVersion());
    }

    /**
     * aus der Versionsinformationen - Perlodes-Version
     */
    private static void importSwVersion(final ProbenRow probenRow, final BewertungsVerfahren bewertungsVerfahren) {
        // Stored as "<Bezeichnung> <Version>", joined by a single space.
        final VersionApp versionApp = bewertungsVerfahren.getVersionsinformation().getVersionApp();
        writeValueInColumn(probenRow, "SW_VERSION",
                versionApp.getBezeichnung() + " " + versionApp.getVersion());
    }

    /**
     * Import-Datum
     */
    private static void importDatum(final ProbenRow probenRow) {
        // Each sample is stamped with its own current time, so samples from one file can differ by
        // milliseconds.
        writeValueInColumn(probenRow,"IMPORT_DATUM", Date.from(Instant.now()));
    }


    /**
     * Selects the part of a metric that a mapping entry asks for: ERGEBNIS gives the value and
     * SCORE gives the score. Any other Spalte constant throws IllegalStateException.
     */
    private static Object getMetricValueToWrite(final Metric metric, final Spalte spalte) {
        switch (spalte) {
            case ERGEBNIS:
                return metric.getValue();
            case SCORE:
                return metric.getScore();
            default:
                throw new IllegalStateException("Unsupported type of " + Spalte.class);
        }
    }

    /**
     * A single mapping may name one column for the result and another for the score. Each one is
     * written through writeValueInColumn and so follows the alt routing.
     */
    private static void writeNwbMetric(final ProbenRow probenRow, final PerlodesMetric mappingObject,
            final Metric metric) {
        final Map<Spalte, PerlodesColumnMapping> mapping = mappingObject.getMapping();
        for (final Map.Entry<Spalte, PerlodesColumnMapping> entry : mapping.entrySet()) {
            final Spalte spalte = entry.getKey();
            final PerlodesColumnMapping columnMapping = entry.getValue();

            writeValueInColumn(probenRow, columnMapping.getXcnfColumnName(), getMetricValueToWrite(metric, spalte));
        }
    }

    /**
     * Same as writeNwbMetric, but it writes only the entries flagged isHmwb, and into the HMWB_
     * prefixed column names.
     */
    private static void writeHmwbMetric(final ProbenRow probenRow, final PerlodesMetric mappingObject,
            final Metric metric) {
        final Map<Spalte, PerlodesColumnMapping> mapping = mappingObject.getMapping();
        for (final Map.Entry<Spalte, PerlodesColumnMapping> entry : mapping.entrySet()) {
            final PerlodesColumnMapping columnMapping = entry.getValue();
            if (!columnMapping.isHmwb()) {
                continue;
            }

            final Spalte spalte = entry.getKey();
            writeHmwbValueInColumn(probenRow, columnMapping.getXcnfColumnName(), getMetricValueToWrite(metric, spalte));
        }
    }

    /**
     * Accepted-taxa metrics have only a value, written for ERGEBNIS. A SCORE entry in their
     * mapping throws an IOException that ends the whole import before confirm.
     */
    private static void writeAkzeptierteTLMetric(final ProbenRow probenRow, final PerlodesMetric mappingObject,
            final AkzeptierteTL metric) throws IOException {
        final Map<Spalte, PerlodesColumnMapping> mapping = mappingObject.getMapping();
        for (final Map.Entry<Spalte, PerlodesColumnMapping> entry : mapping.entrySet()) {
            final Spalte spalte = entry.getKey();
            final PerlodesColumnMapping columnMapping = entry.getValue();

            if (spalte == Spalte.ERGEBNIS) {
                writeValueInColumn(probenRow, columnMapping.getXcnfColumnName(), metric.getWert());
            }
            if (spalte == Spalte.SCORE) {
                throw new IOException("Bewertungsverfahren > Ergebnislisten > Metriclisten darf keinen Score enthalten");
            }
        }
    }

    /**
     * Converts the value with sonderbehandlung, then with the column's loadValue, and then routes
     * it. For an alt sample, "EPT_S" goes to "ALT_EPT_S" and names outside ALT_COLUMNS, such as
     * "TAXALISTE", are dropped. For any other sample, the value goes to the named column.
     */
    private static void writeValueInColumn(final ProbenRow probenRow, final String xcnfColumnName, Object value) {
        value = sonderbehandlung(xcnfColumnName, value);
        value = findColumnDesc(probenRow.viewModel(), xcnfColumnName).loadValue(value);
        if (probenRow.isAlt()) {
            if (ALT_COLUMNS.contains(xcnfColumnName)) {
                setValueAtQuietly(probenRow.viewModel(), value, probenRow.modelRowIndex(), ("ALT_" + xcnfColumnName));
            }
        } else {
            setValueAtQuietly(probenRow.viewModel(), value, probenRow.modelRowIndex(), xcnfColumnName);
        }
    }

    /**
     * Boolean columns pass through Helper.readBooleanValue and AD_TAXA_VERTEIL passes through
     * Helper.readTaxaVerteilValue. All other columns return the value unchanged.
     */
    private static Object sonderbehandlung(final String xcnfColumnName, Object value) {
        if (BOOLEAN_COLUMN_NAME_FELDER.contains(xcnfColumnName)) {
            value = Helper.readBooleanValue(value);
        } else if ("AD_TAXA_VERTEIL".equals(xcnfColumnName)) {
            value = Helper.readTaxaVerteilValue(value);
        }
        return value;
    }

    /**
     * Compares the stored usage and WRRL type of a saved target row with the values evaluated from
     * the export. Each true result from the Helper checks increments the matching counter, which
     * is reported after the transfer.
     */
    private void additionalImportActions(final ViewModel model, final int row) {
        if (Helper.warnHmwbNutzungsDifference(
                getValueAt(model, row, "NUTZUNG_HMWB_NR"),
                getValueAt(model, row, "NUTZUNG_HMWB_NR_AUSW"),
                true
        )) {
            nutzungsDiffCount++;
        }

        if (Helper.warnWrrlTypeDifference(
                getValueAt(model, row, "WRRL_TYP_NR"),
                getValueAt(model, row, "WRRL_TYP_NR_AUSW"),
                true
        )) {
            typeDiffCount++;
        }
    }

    /**
     * Example: "ZK_DEGRADATION" is written to "HMWB_ZK_DEGRADATION". The alt flag of the sample is
     * not checked here.
     */
    private static void writeHmwbValueInColumn(final ProbenRow probenRow, final String xcnfColumnName,
            final Object value) {
        setValueAtQuietly(
                probenRow.viewModel(),
                value,
                probenRow.modelRowIndex(),
                "HMWB_" + xcnfColumnName
        );
    }

    /**
     * For subclass checks: appends "### " followed by the text to the existing PROBLEM_TEXT,
     * separated by a blank line. For example, "### A" becomes "### A\n\n### B". It also sets
     * PROBLEM to TRUE, so that the transfer skips the row.
     */
    protected static void writeHinweise(final ViewModel viewModel, final int modelRowIndex, final String hinweisText) {
        final StringBuilder hinweise = getOptionalValueAt(viewModel, modelRowIndex, "PROBLEM_TEXT", String.class)
                .map(aktuelleHinweise -> new StringBuilder(aktuelleHinweise).append("\n\n"))
                .orElseGet(StringBuilder::new);
        hinweise.append("### ").append(hinweisText);
        setValueAt(viewModel, hinweise.toString(), modelRowIndex, "PROBLEM_TEXT");
        setValueAt(viewModel, Boolean.TRUE, modelRowIndex, "PROBLEM");
    }

    /**
     * Holds the model, row index and alt flag of one sample. All writes for that sample then go to
     * the same row with the same routing, and the three fields are final.
     */
    private static class ProbenRow {

        private final ViewModel viewModel;
        private final int modelRowIndex;
        private final boolean isAlt;

        public ProbenRow(final ViewModel viewModel, final int modelRowIndex, final boolean isAlt) {
            this.viewModel = viewModel;
            this.modelRowIndex = modelRowIndex;
            this.isAlt = isAlt;
        }

        public ViewModel viewModel() {
            return viewModel;
        }

        public int modelRowIndex() {
            return modelRowIndex;
        }

        public boolean isAlt() {
            return isAlt;
        }
    }
}
