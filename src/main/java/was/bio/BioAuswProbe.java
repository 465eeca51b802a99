/*
 * Evaluates a list of selected sample rows one at a time and writes the results back through a
 * BioAuswResultsRetriever. For each sample it reloads the sample's measurement rows and completes
 * them: it sorts them and merges runs of rows with the same taxon into sum rows. It also converts
 * measured values into individuals and abundance classes and deletes surplus virtual rows before
 * saving. It then refreshes a separate evaluation view for the same master row and recomputes the
 * per-sample counters, sums, saprobic indices, scatter measures, classes and group totals, which
 * are all held in fields. The retriever reads those fields right after each computeAusw call, so
 * mwErgaenzen, computeAusw and the retrieve methods must run in that order for each sample.
 * Problems found along the way go into an error buffer, which retrieveErr exposes per sample.
 */
package was.bio;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.AbstractBioMwModel;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Diese Klasse enthält prinzipielle Funktionalität zur Auswertung einer Liste von Proben. Die Klasse benutzt die Hilfsklasse BioAuswResultsRetriever
 * um die in der Abarbeitung gelieferten Ergebnisse in der aktuellen Ausprägung bereitstellen zu können.<br>
 * Ein Objekt dieses Typs bleibt über den Auswerteprozess bestehen und merkt sich verschiedene in mehreren Schritten des Auswerteprozesses erzeugten
 * Informationen, um die verschiedenen Grössen zu ergänzen.
 */
public class BioAuswProbe {

    /**
     * Logger
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Dimension numbers passed as the value list to the DIMENSION_NR sort in mwErgaenzen. Values
     * missing here, such as 5, 6 or 1500, are not in the list.
     */
    private static final Integer[] DIMENSIONS = IntStream.of(1, 2, 3, 4, 7, 8, 9, 10, 11, 12, 13, 14).boxed().toArray(Integer[]::new);

    /**
     *
     * view context
     */
    protected final ViewContext context;
    /**
     * Progress-Tracker.
     */
    protected final ProgressTracker progressTracker;

    /**
     * Gibt an, ob die OEZ-Werte bereits aktualisiert worden sind.
     */
    private boolean oezUpdated;

    /**
     * Biokomponente der aktuellen Probe.
     *
     */
    private Integer myProbBiok;

    /**
     * Werte der aktuellen Probe.
     *
     */
    private Integer wrrlTypNr;
    /**
     * Sampled area of the current sample, read from BEPROBTE_FLAECHE for each master row.
     * indToIndM2 raises a user error when it equals 0.0, and retrieveGesamt multiplies it with
     * individuenSumme for flowing-water samples.
     */
    private Double beprobteFlaeche;
    /**
     * Laboratory factor of the current sample. It is passed on to BioAusws.indToIndM2 as read and
     * is not otherwise used here.
     */
    private Number laborFaktor;

    /**
     * Das Model für die Messwerte der aktuellen Proben.
     *
     */
    protected ViewModel mwModel;

    /**
     * Zum Löschen markierte Zeilen.
     */
    private final List<Integer> rowsToDelete = new ArrayList<>();

    /**
     * Das Model für die ausgewerteten Messwerte.
     *
     */
    protected ViewModel myAuswModel;

    /**
     * Buffer für Fehlermeldungen.
     *
     */
    private final StringBuilder myErrBuf = new StringBuilder();

    /**
     * boolscher Indikator, ob die Probe eine Fliessgewaesser-Probe ist.
     *
     */
    private boolean isFlProbe;

    /**
     * Kennzahlen für diese Probe:
     *
     */
    private int anzahlTaxa;

    /**
     * Anzahl Taxa, die auch in "din" enthalten sind.
     *
     */
    private int anzahlTaxaDin;

    /**
     * Anzahl Taxa, die auch in "din alt" enthalten sind.
     *
     */
    private int anzahlTaxaDinAlt;

    /**
     * Anzahl Makrozoobenthos-Taxa.
     *
     */
    private int anzahlMzbTaxa;

    /**
     * Anzahl Taxa, die auch in "Bayern" enthalten sind.
     *
     */
    private int anzahlTaxaBayern;

    /**
     * Anzahl der Schalen
     *
     */
    private int anzahlSchalen;

    /**
     * Gesamtzahl der Schalen; null -> nicht ermittelt.
     *
     */
    private Double gesamtzahlSchalen;

    /**
     * Summe aller Prozent-Angaben
     *
     */
    private double summeProzente;

    /**
     * Anzahl Individuen
     *
     */
    private double anzahlIndividuen;

    /**
     * Abundanz-Summe
     *
     */
    private int abundanzSumme;

    /**
     * Abundanz-Summe DIN
     *
     */
    private int abundanzSummeDin;

    /**
     * Abundanz-Summe DIN ALT
     *
     */
    private int abundanzSummeDinAlt;

    /**
     * Abundanz-Summe BAYERN
     *
     */
    private int abundanzSummeBayern;

    /**
     * Abundanz-Summe PHYTO
     *
     */
    private int abundanzSummmePhyto;

    /**
     * individuen-Summe
     *
     */
    private double individuenSumme;

    /**
     * individuen-Summe DIN
     *
     */
    private double individuenSummeDin;

    /**
     * Individuen-Summe DIN ALT
     *
     */
    private double individuenSummeDinAlt;

    /**
     * Individuen-Summe BAYERN
     *
     */
    private double individuenSummeBayern;

    /**
     * Saprobieindex DIN.
     *
     */
    private double saprobieIndexDin;

    /**
     * Saprobieindex DIN ALT.
     *
     */
    private double saprobieIndexDinAlt;

    /**
     * Saprobieindex Bayern.
     *
     */
    private double saprobieIndexBayern;

    /**
     * Streuungsmass DIN.
     *
     */
    private double streuungsmassDin;

    /**
     * Streuungsmass DIN ALT.
     *
     */
    private double streuungsmassDinAlt;

    /**
     * Streuungsmass Bayern.
     *
     */
    private double streuungsmassBayern;

    /**
     * Klasse des nach DIN berechneten Saprobie-Wertes.
     *
     */
    private Integer klasseTypDin;

    /**
     * Klasse des nach DIN (OLD!) berechneten Saprobie-Wertes.
     *
     */
    private Integer klasseTypDinAlt;

    /**
     * Klasse des fuer Bayern berechneten Saprobie-Wertes.
     *
     */
    private Integer klasseTypBayern;

    /**
     * General saprobic class from SaprKlassen.getKlasse(saprobieIndexDin). It is only set for
     * flowing-water samples and otherwise stays at the null set by computeAusw.
     */
    private Integer myKlasse;

    /**
     * Same as myKlasse, but derived from saprobieIndexDinAlt and written to KLASSE_ALT.
     */
    private Integer myKlasseAlt;

    /**
     * Same as myKlasse, but derived from saprobieIndexBayern and written to KLASSE_BY.
     */
    private Integer myKlasseBy;

    /**
     * Säureklasse nach AQEM.
     *
     */
    private Integer mySKlasseAqem;

    /**
     * Share of taxa on the German red list, computed by BioAusws.calculateAnteilRoteArten from the
     * rows counted by isRoteListeD and the distinct taxon count. It is written to ANTEIL_ROTE_D
     * rounded to two decimals.
     */
    private double myAnteilRoteD;

    /**
     * Versauerungszeiger-Anteil nach AQEM
     *
     */
    private double anteilVersauerungszeigerAqem;

    /**
     * Versauerungszeiger-Arten nach AQEM
     *
     */
    private int versauerungszeigerArtenAqem;

    /**
     * Phyto-Volumen;
     *
     */
    protected double volumenPhyto;

    /**
     * Sum of VOLUMEN over rows with biokomponente bit 0x20 after calculateBioVolumen has run on
     * them. The second pass of computeAusw uses it as the reference volume for ANTEIL_VOLUMEN of
     * those rows.
     */
    protected double volumenZoo;

    /**
     * Sum of TROCKEN_MASSE over the same 0x20 rows, written to GESAMT_TROCKEN_MASSE_ZOO.
     */
    protected double gesamtTrockenMasseZoo;

    /**
     * Säureklasse nach Bayern.
     *
     */
    private Integer mySKlasseBy;

    /**
     * Anteil roter Arten nach Bayern.
     *
     */
    private double myAnteilRoteBy;

    /**
     * Versauerungszeiger-Anteil nach Bayern.
     *
     */
    private double anteilVersauerungszeigerBayern;

    /**
     * idv-Summe Phyto
     *
     */
    protected double idvSumPhyto;

    /**
     * idv-Summe Zoo
     *
     */
    protected double idvSumZoo;

    /**
     * One accumulator per system group. loadSystemGruppen rebuilds it at every computeAusw, the
     * main loop feeds each evaluated row into every entry, and retrieveGruppen turns the entries
     * into result rows.
     */
    private List<SysAusw> sysGruppenAusws;

    /**
     * The selector is built lazily on the first get(), so mwModel must already exist; it does by
     * then because doAuswerten initialises the model before the loop. refreshMwModel resets the
     * same instance before every sample, and doAuswerten reads getFiltered after each evaluated
     * sample for the log line.
     */
    private final Supplier<BioAuswCheckSelector> checkSelectorSupplier = Suppliers.memoize(
            () -> new BioAuswCheckSelector(mwModel.getBaseModel(), mwModel.findColumn("CF")));

    /**
     * Einfacher Konstruktor.
     *
     * @param context erzeugender context
     */
    protected BioAuswProbe(final ViewContext context) {
        // Delegates with an idle tracker, so progress calls in the evaluation have no visible
        // effect.
        this(context, ProgressTracker.idle());
    }

    /**
     * Konstruktor mit Angabe des Monitors.
     *
     * @param context           erzeugender context
     * @param progressTracker Monitor
     */
    public BioAuswProbe(final ViewContext context, final ProgressTracker progressTracker) {
        // Both are final and shared by every sample evaluated through this instance.
        this.context = context;
        this.progressTracker = progressTracker;
    }

    /**
     * Auswerten der in src selektierten Proben. Die Ergebnisse werden über retriever bereitgestellt.
     *
     * @param retriever retriever
     * @param src       source model
     * @param selected  selected rows
     * @throws Exception exception
     */
    public final void auswerten(final BioAuswResultsRetriever retriever, final ViewModel src, final int[] selected) throws Exception {
        // The method is final, so subclasses can change view names and hooks but not the order of
        // steps in doAuswerten.
        doAuswerten(src, selected, retriever);
    }

    /**
     * Runs the whole evaluation. It builds both models once, loops over the given rows in the
     * order passed, and for each row reads the master values, completes and evaluates the sample,
     * hands results to the retriever and refreshes the evaluation view. Progress is reported per
     * sample. A user error only affects its own sample, but any other exception aborts the loop.
     */
    private void doAuswerten(final ViewModel sourceModel, final int[] rows, final BioAuswResultsRetriever resultRetriever) throws Exception {
        long prevMillis = System.currentTimeMillis();
        progressTracker.info("Vorbereitungen: ...    ");
        final ViewPanel masterPanel = sourceModel.getViewPanel();
        // Both models are generated once, bound to the master panel's view model through named
        // link descriptions. The loop below only moves their master row and refreshes them, so the
        // master model must keep the row indices passed in rows.
        initalizeMesswertModel(masterPanel);
        initalizeAuswerteModel(masterPanel);
        long currMillis = System.currentTimeMillis();

        // The bar becomes determinate, and its range covers one step per selected row. For
        // example, 5 selected rows give 0..5.
        progressTracker.setIndeterminate(false);

        progressTracker.setMinimum(0);
        progressTracker.setMaximum(rows.length);

        // Reports the time spent on preparing the models. currMillis is reused below for the
        // per-sample duration.
        progressTracker.info(Utilities.formatTimeInterval(currMillis - prevMillis) + "  OK");

        for (final int row : rows) {
            // The sample number keys the receiver entries, prefixes the log line and filters the
            // OEZ refresh in updateOez.
            final Number probNr = (Number) ViewModels.getValueAt(sourceModel, row, "PROB_NR", Number.class);
            // The sample's own biokomponente is kept in a field because updatePlankton and
            // updateZooPlankton check it to skip conversion for benthos samples.
            myProbBiok = (Integer) ViewModels.getValueAt(sourceModel, row, "M_BIOKOMPONENTE", Integer.class);

            // Only an FAQHYD system looks at WRRL_STATUS_NR; everywhere else statusNr stays 1. A
            // status of 4 makes the WRRL type come from ALT_WRRL_TYP_NR instead of WRRL_TYP_NR.
            // For example, status 4 with ALT_WRRL_TYP_NR 101 yields wrrlTypNr 101, while status 2
            // reads WRRL_TYP_NR.
            Integer statusNr = 1;
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
                final Integer wrrlStatusNr = (Integer) ViewModels.getValueAtQuietly(sourceModel, row, "WRRL_STATUS_NR",
                        Integer.class);
                if (wrrlStatusNr != null) {
                    statusNr = wrrlStatusNr;
                }
            }
            wrrlTypNr = (Integer) ViewModels.getValueAt(sourceModel, row,
                    statusNr.intValue() == 4 ? "ALT_WRRL_TYP_NR" : "WRRL_TYP_NR", Integer.class);
            // Area and lab factor are read before the try block, so they are set even for samples
            // that are later skipped.
            beprobteFlaeche = (Double) ViewModels.getValueAt(sourceModel, row, "BEPROBTE_FLAECHE", Double.class);
            laborFaktor = (Number) ViewModels.getValueAt(sourceModel, row, "LABOR_FAKTOR", Number.class);

            try {
                prevMillis = System.currentTimeMillis();

                final StringBuilder logMsg = new StringBuilder();
                logMsg.append("Probe-").append(probNr).append(':');

                // Samples with PROB_STATUS_NR 3 or higher are not evaluated, only logged with a
                // note. For example, status 3 is skipped and status 2 is evaluated. A missing
                // status counts as evaluable.
                boolean perform = true;
                final Integer status = (Integer) ViewModels.getValueAtQuietly(sourceModel, row, "PROB_STATUS_NR", Integer.class);
                if ((status != null) && (status.intValue() >= 3)) {
                    perform = false;
                    logMsg.append("  *** Auswerten im aktuellen Status nicht möglich");
                }
                if (perform) {
                    // The error buffer and the OEZ flag are reset per evaluated sample, so
                    // retrieveErr and updateOez only see the current sample. For a skipped sample
                    // neither is reset, and both keep the state of the previous evaluated sample.
                    myErrBuf.setLength(0);
                    oezUpdated = false;
                    // mwErgaenzen completes and saves the measurement rows before computeAusw
                    // refreshes the evaluation model for the same master row and reads from it.
                    // The two calls must stay in this order.
                    mwErgaenzen(row);
                    computeAusw(row);

                    if (resultRetriever != null) {
                        // The receiver protocol is prepareReceiver, then every retrieve step, then
                        // saveReceiver. The retrieve steps read the fields that computeAusw has
                        // just filled for this sample.
                        resultRetriever.prepareReceiver(probNr.longValue(), row);

                        resultRetriever.retrieveGesamt(this);
                        resultRetriever.retrieveSapIndex(this);
                        resultRetriever.retrieveSapIndexAlt(this);
                        resultRetriever.retrieveSapIndexBy(this);
                        resultRetriever.retrieveBy(this);
                        resultRetriever.retrieveGruppen(this);

                        resultRetriever.saveReceiver();
                    }
                    currMillis = System.currentTimeMillis();
                    // The CF selector was reset and refilled for this sample during
                    // refreshMwModel, so the count applies to this sample only.
                    final int filtered = checkSelectorSupplier.get().getFiltered();
                    if (filtered > 0) {
                        logMsg.append("  **** CF: ").append(filtered).append(" Messwerte");
                    }

                }

                // For a skipped sample, currMillis still holds the value from the last evaluated
                // sample or from the preparation step, so the printed time is not a per-sample
                // time there.
                progressTracker.info(String.format("%-14s %-10s OK", logMsg.toString(),
                        Utilities.formatTimeInterval(currMillis - prevMillis)));

                // An interrupted thread stops after the current sample. The final panel update and
                // the completion message are then not issued.
                if (Thread.currentThread().isInterrupted()) {
                    /* interrupted */
                    return;
                }

                // Only successfully handled or skipped samples advance the bar. A sample that
                // fails with a user error does not move it.
                progressTracker.setValue(progressTracker.getValue() + 1);
            } catch (final UserErrorException err) {
                logError(err);

                logErr(err.getMessage());

                if (resultRetriever != null) {
                    resultRetriever.prepareReceiver(probNr.longValue(), row);
                    resultRetriever.retrieveErr(this);
                    resultRetriever.saveReceiver();
                }
            } catch (final Exception exc) {
                if (Thread.currentThread().isInterrupted()) {
                    /* interrupted */
                    return;
                }

                logError(exc);

                logErr(exc.getMessage());

                if (resultRetriever != null) {
                    resultRetriever.prepareReceiver(probNr.longValue(), row);
                    resultRetriever.retrieveErr(this);
                    resultRetriever.saveReceiver();
                }

                throw new IllegalStateException("Problem bei ergaenzen/auswerten.", exc);
            }

            // Runs after every row, whether it was skipped or failed with a user error. The
            // oezUpdated flag stops a second refresh once it has succeeded, and a new evaluated
            // sample clears the flag at the reset above.
            updateOez(probNr);
        }

        // After the loop the tabbed panel is told that the selection changed.
        final TabbedViewPanel tvp = masterPanel.getTabbedViewPanel();
        tvp.setSelectionChanged(true);

        progressTracker.info("");
        progressTracker.issue("Auswertung abgeschlossen");
    }

    /**
     * Hook for subclasses that use a different sample evaluation view in updateOez.
     */
    protected String getProbeAuswViewName() {
        return "OFW_PROBE_AUSW";
    }

    /**
     * Refreshes the sample evaluation view for one sample. It builds a fresh panel and loads only
     * that sample's rows. On FAQHYD systems it computes every Scores.ResultType, then it selects
     * all rows, runs the OEZ refresh command on them and saves. The flag keeps repeated calls for
     * the same sample from doing this again.
     */
    private void updateOez(final Object probNr) throws Exception {
        if (oezUpdated) {
            return;
        }

        final ViewPanel auswPanel = ViewPanelGenerators.generateViewPanel(context, getProbeAuswViewName(), true);
        auswPanel.init();

        final ViewModel auswViewModel = auswPanel.getViewModel();
        // The filter is built from the sample number. For example, probNr 4711 gives the where
        // clause a.prob_nr=4711.
        auswViewModel.refresh("a.prob_nr=" + probNr);

        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
            Arrays.stream(Scores.ResultType.values()).forEach(resultType -> Scores.computeScore(auswViewModel, resultType));
        }

        // OezCmdPanel.doRefresh receives the panel with all rows selected, so every loaded row of
        // this sample is included.
        auswPanel.getJTable().selectAll();
        OezCmdPanel.doRefresh(auswPanel);
        auswViewModel.save(false);

        oezUpdated = true;
    }

    /*************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
     * -- mwErgaenzen*
     */

    /**
     * Ergänzen der Messwerte der Probe in masterRow.
     *
     * @throws Exception exception
     */
    private void mwErgaenzen(final int masterRow) throws Exception {
        // Steps in this order: reload the rows for the master row, sort them, let the base model
        // update each row, build the sums, delete the marked rows and save. summenErgaenzen only
        // groups adjacent rows, so the rows of one taxon must sit together after these sorts.
        refreshMwModel(masterRow);
        ViewModels.sort(mwModel, "SUMME", true);
        ViewModels.sort(mwModel, "DIMENSION_NR", true, DIMENSIONS);
        ViewModels.sort(mwModel, "TAXON_NAME", true);

        final AbstractBioMwModel bioMwModel = (AbstractBioMwModel) mwModel.getBaseModel();
        // Each row is passed to the base model's update before the sums are built, so the sums
        // work on updated values.
        IntStream.range(0, mwModel.getRowCount()).forEach(bioMwModel::update);

        summenErgaenzen();

        // Deletion comes after all groups are processed because sumErg records plain row indices,
        // and deleting rows during grouping would shift them.
        deleteMarked();

        mwModel.save(false);
    }

    /**
     * Removes the rows collected through markDeleted, walking the list from its last entry to its
     * first, and clears it so the next sample starts with an empty list.
     */
    private void deleteMarked() {
        if (rowsToDelete.isEmpty()) {
            return;
        }

        final int size = rowsToDelete.size();
        for (int i = size - 1; i >= 0; i--) {
            final Integer row = rowsToDelete.get(i);
            mwModel.deleteRow(row);
        }
        rowsToDelete.clear();
    }

    /**
     * Splits the sorted rows into runs [fromIndex, toIndex) in which TAXON_NAME, the isProzSchalen
     * result and the CF flag are all equal, and hands each run to sumErg. For example, three rows
     * with taxa A, A, B and CF false, true, false form the runs [0,1), [1,2) and [2,3). The row
     * count is fixed before the loop.
     */
    private void summenErgaenzen() throws UserErrorException {
        final int rows = mwModel.getRowCount();
        // A sample without measurement rows needs no sums.
        if (rows == 0) {
            return;
        }

        int fromIndex;
        int toIndex;

        Number currentDvNr;
        boolean prozSchalen;
        boolean currentProzSchalen;
        boolean currentCf;
        for (fromIndex = 0; fromIndex < rows; fromIndex = toIndex) {
            toIndex = fromIndex;

            currentDvNr = (Number) ViewModels.getValueAt(mwModel, fromIndex, "TAXON_NAME", Number.class);
            currentProzSchalen = BioAusws.isProzSchalen(mwModel, fromIndex);
            currentCf = (Boolean) ViewModels.getValueAt(mwModel, fromIndex, "CF", Boolean.class);

            // toIndex ends at the first row that differs, or at rows, and becomes the start of the
            // next run.
            while (++toIndex < rows) {
                final Number dvNr = (Number) ViewModels.getValueAt(mwModel, toIndex, "TAXON_NAME", Number.class);
                prozSchalen = BioAusws.isProzSchalen(mwModel, toIndex);
                final boolean cfFlag = (Boolean) ViewModels.getValueAt(mwModel, toIndex, "CF", Boolean.class);

                if (!(dvNr.equals(currentDvNr) && (prozSchalen == currentProzSchalen) && (cfFlag == currentCf))) {
                    break;
                }
            }
            sumErg(fromIndex, toIndex);
        }
    }

    /**
     * Builds the sum for one run. Virtual rows are rows with SUMME set but not ORIGINAL. The first
     * one is kept for reuse unless the biokomponente mask 0x134 forbids inserting, and every other
     * virtual row is marked for deletion. sumCount counts the rows that isSumTerm accepts. With
     * several terms a sum row is filled or created. With exactly one term that row is marked as
     * the sum and converted. For example, a run of three original applicable rows with no virtual
     * row gets a new virtual sum row.
     */
    private void sumErg(final int fromIndex, final int toIndex) throws UserErrorException {
        final Number biok = (Number) ViewModels.getValueAt(mwModel, fromIndex, "BIOKOMPONENTE_NR", Number.class);
        // When the run's biokomponente shares a bit with 0x134, no sum row is created or kept, and
        // every row of the run is marked SUMME at the end.
        final boolean dontInsert = (biok != null) && ((biok.intValue() & 0x134) != 0);
        int virtualExist = -1;
        int sumCount = 0;
        for (int index = fromIndex; index < toIndex; index++) {
            if (isVirtual(index)) {
                if ((virtualExist == -1) && !dontInsert) {
                    virtualExist = index;
                } else {
                    markDeleted(index);
                }
            } else if (isSumTerm(index)) {
                sumCount++;
            }
        }

        // A kept virtual row is dropped again when there are not several terms to sum, so one term
        // or none needs no separate sum row.
        if ((virtualExist != -1) && (sumCount <= 1)) {
            markDeleted(virtualExist);
        }

        // SUMME is cleared on the whole run first, so only the rows chosen below end up flagged.
        IntStream.range(fromIndex, toIndex)
                .forEach(index -> ViewModels.setValueAt(mwModel, Boolean.FALSE, index, "SUMME"));

        // With exactly one term, that row becomes the sum, so skipTaxa in computeAusw counts it.
        if (sumCount == 1) {
            IntStream.range(fromIndex, toIndex).filter(this::isSumTerm).findFirst()
                    .ifPresent(index -> ViewModels.setValueAt(mwModel, Boolean.TRUE, index, "SUMME"));
        }

        // Several terms only produce a sum row when inserting is allowed. The existing virtual row
        // is reused if one was kept.
        if ((sumCount > 1) && !dontInsert) {
            insertSum(fromIndex, toIndex, virtualExist);
        } else if (sumCount == 1) {
            zoobenthosUmrechnung(fromIndex);
        }
        // When inserting is forbidden, every row of the run is flagged as a sum, overriding the
        // clearing above.
        if (dontInsert) {
            for (int index = fromIndex; index < toIndex; index++) {
                ViewModels.setValueAt(mwModel, Boolean.TRUE, index, "SUMME");
            }
        }
    }

    /**
     * A missing ORIGINAL value counts as not original.
     */
    private boolean isMesswertOriginal(final int row) {
        Boolean original = (Boolean) ViewModels.getValueAt(mwModel, row, "ORIGINAL", Boolean.class);
        return (original != null) && original;
    }

    /**
     * Virtual means generated by this code: SUMME set and not ORIGINAL.
     */
    private boolean isVirtual(final int row) {
        final Boolean summe = (Boolean) ViewModels.getValueAt(mwModel, row, "SUMME", Boolean.class);
        return !isMesswertOriginal(row) && summe;
    }

    /**
     * For biokomponente without the bits of mask 3, every original row is a term. With one of
     * those bits, BioAusws.checkApplicable must also accept the row. A row without biokomponente
     * is never a term.
     */
    private boolean isSumTerm(final int row) {
        final boolean original = isMesswertOriginal(row);

        final Number biokomponente = (Number) ViewModels.getValueAt(mwModel, row, "BIOKOMPONENTE_NR", Number.class);
        if ((biokomponente != null) && ((biokomponente.intValue() & 3) == 0)) {
            return original;
        }

        return (biokomponente != null) && original && BioAusws.checkApplicable(mwModel, row);
    }

    /**
     * Creates a new row and copies every column except MW_NR from the first row of the run. It
     * then marks the new row as a non-original sum with the remark Summen-Wert and clears both
     * factor columns. Returns the new row's index.
     */
    private int createVirtual(final int fromIndex) {
        final int virtualIndex = mwModel.insertRow();
        final int columns = mwModel.getColumnCount();
        final int mwNrIndex = mwModel.findColumn("MW_NR");
        for (int k = 0; k < columns; k++) {
            if (k != mwNrIndex) {
                final Object value = mwModel.getValueAt(fromIndex, k);
                mwModel.setValueAt(value, virtualIndex, k);
            }
        }
        ViewModels.setValueAt(mwModel, Boolean.FALSE, virtualIndex, "ORIGINAL");
        ViewModels.setValueAt(mwModel, Boolean.TRUE, virtualIndex, "SUMME");
        ViewModels.setValueAt(mwModel, "Summen-Wert", virtualIndex, "BEMERKUNGEN");
        ViewModels.setValueAt(mwModel, null, virtualIndex, "FAKTOR_PHYTO");
        ViewModels.setValueAt(mwModel, null, virtualIndex, "FAKTOR_ZOO_PL");
        return virtualIndex;
    }

    /**
     * Reuses the kept virtual row if there is one, otherwise creates a new row, and then fills it.
     */
    private void insertSum(final int fromIndex, final int toIndex, final int virtualExist) throws UserErrorException {
        final int virtualIndex = virtualExist == -1 ? createVirtual(fromIndex) : virtualExist;
        updateSum(fromIndex, toIndex, virtualIndex);
    }

    /**
     * Fills the sum row. It takes sex, form and vitality from the run, or a combined code when the
     * rows differ, and flags the row as the sum. It clears the quantity columns on the terms (for
     * benthos runs) or on all rows of the run (otherwise). It then lets the benthos or diatom path
     * compute the sum values.
     */
    private void updateSum(final int fromIndex, final int toIndex, final int sumIndex) throws UserErrorException {
        final Object geschlechtNr = getGeschlechtNr(fromIndex, toIndex);
        final Object formNr = getFormNr(fromIndex, toIndex);
        final Object vitalitaetNr = getVitalitaetNr(fromIndex, toIndex);

        ViewModels.setValueAt(mwModel, geschlechtNr, sumIndex, "GESCHLECHT_NR");
        ViewModels.setValueAt(mwModel, formNr, sumIndex, "FORM_NR");
        ViewModels.setValueAt(mwModel, vitalitaetNr, sumIndex, "VITALITAET_NR");
        ViewModels.setValueAt(mwModel, Boolean.TRUE, sumIndex, "SUMME");

        final Number biok = (Number) ViewModels.getValueAt(mwModel, fromIndex, "BIOKOMPONENTE_NR", Number.class);
        // makroMikro is true when the run's biokomponente has one of the bits of mask 3. Only then
        // are quantity columns kept on rows that are not terms.
        final boolean makroMikro = (biok != null) && ((biok.intValue() & 3) != 0);

        for (int i = fromIndex; i < toIndex; i++) {
            if (!makroMikro || isSumTerm(i)) {
                ViewModels.setValueAt(mwModel, null, i, "INDIVIDUEN");
                ViewModels.setValueAt(mwModel, null, i, "ABUNDANZ");
                // VOLUMEN is cleared quietly because not every measurement view has that column.
                ViewModels.setValueAtQuietly(mwModel, null, i, "VOLUMEN");
                ViewModels.setValueAt(mwModel, null, i, "PROZENT");
            }
        }

        if (biok != null) {
            if (makroMikro) {
                updateMakroMikro(fromIndex, toIndex, sumIndex);
            }

            // Diatom sums are built only for runs that isProzSchalen accepts and whose sum row
            // BioAusws.isDiatomen accepts.
            final boolean prozSchalen = BioAusws.isProzSchalen(mwModel, fromIndex);

            if (prozSchalen && BioAusws.isDiatomen(mwModel, sumIndex, "BIOKOMPONENTE_NR")) {
                updateDiatomeen(fromIndex, toIndex, sumIndex);
            }

            // The biokomponente is written back to the sum row after the sub-steps.
            ViewModels.setValueAt(mwModel, biok, sumIndex, "BIOKOMPONENTE_NR");
        }
    }

    /**
     * Converts every row of the run. Each term loses its SUMME flag, and the INDIVIDUEN of terms
     * with dimension 1, 2 or 8 are added up. The sum row then gets dimension 8 with that total as
     * MESSWERT and is converted like any dimension 8 row. For example, terms with 12.5 and 7.5
     * individuals give MESSWERT 20.0, then INDIVIDUEN 20.0 and the matching abundance class.
     */
    private void updateMakroMikro(final int fromIndex, final int toIndex, final int sumIndex) throws UserErrorException {
        double individuenSum = 0;

        for (int i = fromIndex; i < toIndex; i++) {
            zoobenthosUmrechnung(i);
            if (isSumTerm(i)) {
                ViewModels.setValueAt(mwModel, Boolean.FALSE, i, "SUMME");
                final Number dim = (Number) ViewModels.getValueAt(mwModel, i, "DIMENSION_NR", Number.class);
                if (dim != null) {
                    final int dimension = dim.intValue();
                    if ((dimension == 1) || (dimension == 2) || (dimension == 8)) {

                        final Number individuen = (Number) ViewModels.getValueAt(mwModel, i, "INDIVIDUEN", Number.class);

                        if (individuen != null) {
                            individuenSum += individuen.doubleValue();
                        }
                    }
                }
            }
        }

        // The value returned by enableCheckDim(false) is kept so the dimension check can be
        // switched back after the sum row's dimension and value are rewritten.
        final boolean enabled = mwModel.getBaseModel() instanceof AbstractBioMwModel
                                && ((AbstractBioMwModel) mwModel.getBaseModel()).enableCheckDim(false);

        // MESSWERT is emptied before DIMENSION_NR is changed, and the total is written only after
        // dimension 8 is set.
        ViewModels.setValueAt(mwModel, null, sumIndex, "MESSWERT");
        ViewModels.setValueAt(mwModel, 8, sumIndex, "DIMENSION_NR");
        ViewModels.setValueAt(mwModel, individuenSum, sumIndex, "MESSWERT");
        if (mwModel instanceof AbstractBioMwModel) {
            ((AbstractBioMwModel) mwModel.getBaseModel()).enableCheckDim(enabled);
        }

        zoobenthosUmrechnung(sumIndex);
    }

    /**
     * Derives INDIVIDUEN and ABUNDANZ from MESSWERT according to the dimension. Dimension 1 is
     * converted with the sampled area and lab factor and then classed. Dimension 2 is treated as
     * an abundance class. Dimension 8 takes MESSWERT as individuals directly and then classes
     * them. Rows with any other or no dimension are left unchanged.
     */
    private void zoobenthosUmrechnung(final int row) throws UserErrorException {
        final Number dim = (Number) ViewModels.getValueAt(mwModel, row, "DIMENSION_NR", Number.class);
        if (dim == null) {
            return;
        }
        switch (dim.intValue()) {
            case 1:
                indToIndM2(row);
                indToAbd(row);
                break;
            case 2:
                abdToInd(row);
                break;
            case 8: {
                final Number messwert = (Number) ViewModels.getValueAt(mwModel, row, "MESSWERT", Number.class);
                ViewModels.setValueAt(mwModel, messwert, row, "INDIVIDUEN");
                indToAbd(row);
                break;
            }
        }
    }

    /**
     * Sums a diatom run. Dimension 13 terms add their MESSWERT to prozent and copy it into
     * PROZENT. Dimension 14 terms add their MESSWERT, truncated to int, to the shell count and
     * copy it into INDIVIDUEN. The totals go onto the sum row. For example, a term with 13 and
     * 40.0 plus a term with 14 and 25 give INDIVIDUEN 25.0 and PROZENT 40.0.
     */
    private void updateDiatomeen(final int fromIndex, final int toIndex, final int sumIndex) {
        int idv = 0;
        double prozent = 0;

        for (int rowIndex = fromIndex; rowIndex < toIndex; rowIndex++) {

            if (isSumTerm(rowIndex)) {

                ViewModels.setValueAt(mwModel, Boolean.FALSE, rowIndex, "SUMME");
                final Number dim = (Number) ViewModels.getValueAt(mwModel, rowIndex, "DIMENSION_NR", Number.class);
                if (dim != null) {
                    switch (dim.intValue()) {
                        case 13: {
                            final Number messwert = (Number) ViewModels.getValueAt(mwModel, rowIndex, "MESSWERT", Number.class);
                            if (messwert != null) {
                                prozent += messwert.doubleValue();
                            }
                            ViewModels.setValueAt(mwModel, messwert, rowIndex, "PROZENT");
                            break;
                        }
                        case 14: {
                            final Number schalen = (Number) ViewModels.getValueAt(mwModel, rowIndex, "MESSWERT", Number.class);
                            if (schalen != null) {
                                // intValue truncates, so 12.7 shells count as 12.
                                idv += schalen.intValue();
                            }
                            ViewModels.setValueAt(mwModel, schalen, rowIndex, "INDIVIDUEN");
                            break;
                        }
                    }
                }
            }
        }

        ViewModels.setValueAt(mwModel, (double) idv, sumIndex, "INDIVIDUEN");
        ViewModels.setValueAt(mwModel, prozent, sumIndex, "PROZENT");

        // Dimension and MESSWERT of the sum row are only rewritten when it is not the first row of
        // the run. With dimension 1500 the row carries the shell count as MESSWERT and the
        // percentage in PROZENT.
        if (fromIndex != sumIndex) {
            final Number dim = getDiatomeenDim(fromIndex, toIndex);
            ViewModels.setValueAt(mwModel, dim, sumIndex, "DIMENSION_NR");
            switch (dim.intValue()) {
                case 13:
                    ViewModels.setValueAt(mwModel, prozent, sumIndex, "MESSWERT");
                    break;
                case 14:
                    ViewModels.setValueAt(mwModel, (double) idv, sumIndex, "MESSWERT");
                    break;
                case 1500:
                    ViewModels.setValueAt(mwModel, (double) idv, sumIndex, "MESSWERT");
                    ViewModels.setValueAt(mwModel, prozent, sumIndex, "PROZENT");
                    break;
            }
        }
    }

    /**
     * Returns 1500 as soon as both dimension 13 and 14 have been seen in the run, 14 if only 14
     * occurs, and 13 otherwise, including when neither occurs.
     */
    private Integer getDiatomeenDim(final int fromIndex, final int toIndex) {
        boolean schalen = false;
        boolean prozent = false;
        for (int i = fromIndex; i < toIndex; i++) {
            final Number dim = (Number) ViewModels.getValueAt(mwModel, i, "DIMENSION_NR", Number.class);
            if (dim != null) {
                switch (dim.intValue()) {
                    case 13:
                        prozent = true;
                        break;
                    case 14:
                        schalen = true;
                        break;
                }
                if (schalen & prozent) {
                    return 1500;
                }
            }
        }
        return schalen ? 14 : 13;
    }

    /**
     * Returns the first row's GESCHLECHT_NR if every row of the run has the same value, otherwise
     * the code 4.
     */
    private Number getGeschlechtNr(final int fromIndex, final int toIndex) {
        final Number geschlechtNr = (Number) ViewModels.getValueAt(mwModel, fromIndex, "GESCHLECHT_NR", Number.class);
        for (int i = fromIndex + 1; i < toIndex; i++) {
            final Number otherGeschlechtNr = (Number) ViewModels.getValueAt(mwModel, i, "GESCHLECHT_NR", Number.class);
            if (!geschlechtNr.equals(otherGeschlechtNr)) {
                return 4;
            }
        }
        return geschlechtNr;
    }

    /**
     * Returns the first row's FORM_NR when all rows agree, otherwise 256. The 256 is typed as
     * Integer or Long to match the first row's value.
     */
    private Number getFormNr(final int fromIndex, final int toIndex) {
        final Number formNr = (Number) ViewModels.getValueAt(mwModel, fromIndex, "FORM_NR", Number.class);
        for (int i = fromIndex + 1; i < toIndex; i++) {
            final Number otherFormNr = (Number) ViewModels.getValueAt(mwModel, i, "FORM_NR", Number.class);
            if (!formNr.equals(otherFormNr)) {
                if (formNr instanceof Integer) {
                    return 256;
                }
                return 256L;
            }
        }
        return formNr;
    }

    /**
     * Compares with Objects.equals, so null values are allowed. Returns the shared value or the
     * code 6 when the rows differ.
     */
    private Number getVitalitaetNr(final int fromIndex, final int toIndex) {
        final Number vitNr = (Number) ViewModels.getValueAt(mwModel, fromIndex, "VITALITAET_NR", Number.class);
        for (int i = fromIndex + 1; i < toIndex; i++) {
            final Number vitalitaetNr = (Number) ViewModels.getValueAt(mwModel, i, "VITALITAET_NR", Number.class);
            if (!Objects.equals(vitalitaetNr, vitNr)) {
                return 6;
            }
        }
        return vitNr;
    }

    /**
     * Deletion is postponed to deleteMarked so row indices stay valid while runs are processed.
     */
    private void markDeleted(final int row) {
        rowsToDelete.add(row);
    }

    /**
     * Converts a dimension 1 value with BioAusws.indToIndM2 using the sample's area and lab
     * factor, and stores the result as INDIVIDUEN. An area of 0.0 aborts the sample with a user
     * error, and a missing MESSWERT counts as 0.
     */
    private void indToIndM2(final int row) throws UserErrorException {
        if (Utilities.isDoubleEquals(beprobteFlaeche, 0.0)) {
            throw newUserErrorException(row, "beprobte Fläche = 0.0!");
        }

        final double messwert = retrieveDoubleMesswert(mwModel, row);

        ViewModels.setValueAt(mwModel, BioAusws.indToIndM2(messwert, beprobteFlaeche, laborFaktor), row, "INDIVIDUEN");
    }

    /**
     * Derives the abundance class from INDIVIDUEN with BioConstants.individuenToAbundanz.
     */
    private void indToAbd(final int row) {
        final Number idv = (Number) ViewModels.getValueAt(mwModel, row, "INDIVIDUEN", Number.class);
        final Integer abundanz = BioConstants.individuenToAbundanz(idv);

        ViewModels.setValueAt(mwModel, abundanz, row, "ABUNDANZ");
    }

    /**
     * True when the row has no biokomponente or shares no bit with the given mask.
     */
    private boolean notApplicable(final int row, final int biokTemplate) {
        final Number biokomponente = (Number) ViewModels.getValueAt(mwModel, row, "BIOKOMPONENTE_NR", Number.class);

        return (biokomponente == null) || ((biokomponente.intValue() & biokTemplate) == 0);
    }

    /**
     * Stores MESSWERT, truncated, as ABUNDANZ. Only rows whose biokomponente has a bit of mask 3
     * also get INDIVIDUEN, and only for classes 0 to 7. Any other class aborts the sample. For
     * example, 3.6 becomes class 3, while 9 raises "ungültige HK1-7: 9".
     */
    private void abdToInd(final int row) throws UserErrorException {
        final Number messwert = (Number) ViewModels.getValueAt(mwModel, row, "MESSWERT", Number.class);
        ViewModels.setValueAt(mwModel, messwert.intValue(), row, "ABUNDANZ");

        if (notApplicable(row, 3)) {
            return;
        }

        if ((messwert.intValue() >= 0) && (messwert.intValue() <= 7)) {
            final Double individuen = BioConstants.abundanzToIndividuen(messwert);
            ViewModels.setValueAt(mwModel, individuen, row, "INDIVIDUEN");
        } else {
            throw newUserErrorException(row, "ungültige HK1-7: " + messwert.longValue());
        }
    }

    /**
     * The message names sample and measurement number from the measurement model, for example
     * "probNr: 12  mwNr: 345: beprobte Fläche = 0.0!".
     */
    private UserErrorException newUserErrorException(final int row, final String msg) {
        final Number probNr = (Number) ViewModels.getValueAt(mwModel, row, "PROB_NR", Number.class);
        final Number mwNr = (Number) ViewModels.getValueAt(mwModel, row, "MW_NR", Number.class);
        return new UserErrorException("probNr: " + probNr + "  mwNr: " + mwNr + ": " + msg);
    }

    /**
     * Like newUserErrorException, but it reads the numbers from the evaluation model and only
     * appends to the error buffer without stopping.
     */
    private void logAuswHinweis(final int row, final String msg) {
        final Number probNr = (Number) ViewModels.getValueAt(myAuswModel, row, "PROB_NR", Number.class);
        final Number mwNr = (Number) ViewModels.getValueAt(myAuswModel, row, "MW_NR", Number.class);
        logErr("probNr: " + probNr + "  mwNr: " + mwNr + ": " + msg);
    }

    /**
     * Generates the measurement model without data and without the view's user where clause,
     * linked to the master model through the link named by getMesswertLinkName. The base model's
     * uniqueness check and replace display are switched off for the completion work.
     */
    private void initalizeMesswertModel(final ViewPanel master) {
        final LinkDesc messwerteLinkDesc = LinkDesc.getByName(master.getLinkDescs(), getMesswertLinkName());
        mwModel = ViewModelGenerator.generator(context).viewName(getMesswertViewName())
                .viewModifier((viewCtx, vd) -> vd.setUsrWhere(null)).noData()
                .masterModel(master.getViewModel(), messwerteLinkDesc).generateViewModel();

        ((AbstractBioMwModel) mwModel.getBaseModel()).enableCheckUnique(false);
        ((AbstractBioMwModel) mwModel.getBaseModel()).enableShowReplace(false);
    }

    /**
     * Hook for subclasses with a different link name to the measurement view.
     */
    protected String getMesswertLinkName() {
        return "Messwerte";
    }

    /**
     * Hook for subclasses with a different measurement view.
     */
    protected String getMesswertViewName() {
        return "OFW_MESSWERT";
    }

    /**
     * The CF selector is reset before the refresh so it only reflects the rows of this master row.
     */
    private void refreshMwModel(final int masterRow) throws IOException {
        mwModel.setMasterRow(masterRow);
        checkSelectorSupplier.get().reset();
        mwModel.refresh(null);
    }

    /**
     * Generates the evaluation model without data, linked to the master model through the MW_AUSW
     * link.
     */
    private void initalizeAuswerteModel(final ViewPanel master) {

        final LinkDesc linkDesc = LinkDesc.getByName(master.getLinkDescs(), "MW_AUSW");

        myAuswModel = ViewModelGenerator.generator(context).viewName("OFW_MESSWERT_AUSW").noData()
                .masterModel(master.getViewModel(), linkDesc).generateViewModel();
    }

    /**
     * Moves the evaluation model to the sample and reloads it.
     */
    private void refreshAuswModel(final int masterRow) throws Exception {
        myAuswModel.setMasterRow(masterRow);
        myAuswModel.refresh(null);
    }

    /**
     * Sends the message both to the logger and to the progress display.
     */
    private void logError(final Exception exc) {
        final String msg = "*** Fehler: " + exc.getMessage();

        logger.error(msg);

        progressTracker.info(msg);
    }

    /**
     * Reads the sample type from the master model of the evaluation model, so it works before
     * refreshAuswModel.
     */
    protected boolean isFliessgewaesserProbe(final int masterRow) {
        return BioAusws.isFliessgewaesserProbe(myAuswModel.getMasterModel(), masterRow);
    }

    /*************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
     * -- Ergebnisse und Zwischenergebnisse ermitteln
     */

    private void updateAnteilBioVolumnen(final int rowIndex, final double volumenBiokomponente) {
        // BioAusws.calclulateBioVolumen computes the row's share relative to the given total
        // volume, which is either volumenPhyto or volumenZoo.
        final Number anteil = BioAusws.calclulateBioVolumen(myAuswModel, rowIndex, volumenBiokomponente);

        ViewModels.setValueAt(myAuswModel, anteil, rowIndex, "ANTEIL_VOLUMEN");
    }

    /**
     * A missing MESSWERT counts as 0.
     */
    private static double retrieveDoubleMesswert(final ViewModel viewModel, final int rowIndex) {
        Number messwert = (Number) ViewModels.getValueAt(viewModel, rowIndex, "MESSWERT", Number.class);

        if (messwert != null) {
            return messwert.doubleValue();
        }

        return 0;
    }

    /**
     * A missing abundance class counts as 0, so it adds nothing to the sums.
     */
    private int retrieveAbundanzziffer(final int rowIndex) {
        Number abundanzziffer = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "ABUNDANZ", Number.class);

        return (abundanzziffer == null) ? 0 : abundanzziffer.intValue();
    }

    /**
     * Rows with STATUS_NR above 3 are skipped, and so are rows without a set SUMME flag. Only sum
     * rows and single terms take part in the sums. For example, status 2 with SUMME true is
     * counted, while status 4 or SUMME null is not.
     */
    private boolean skipTaxa(final int rowIndex) {
        final Number status = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "STATUS_NR", Number.class);
        if ((status != null) && (status.intValue() > 3)) {
            return true;
        }

        final Boolean summe = (Boolean) ViewModels.getValueAt(myAuswModel, rowIndex, "SUMME", Boolean.class);

        return ((summe == null) || !summe);
    }

    /**
     * Recomputes all per-sample results from the evaluation model. After a reset, a first pass
     * counts taxa and builds the sums, weighted saprobic numerators and denominators, red list and
     * acidification counts, volumes and group totals. After adjustAnzahlSchalen, a second pass
     * rewrites diatom shares, adds up the scatter numerators and sets volume shares. The last
     * steps derive indices, classes and shares and save the model.
     */
    private void computeAusw(final int masterRow) throws Exception {
        // The sample type is read before the refresh because it comes from the master model.
        isFlProbe = isFliessgewaesserProbe(masterRow);
        refreshAuswModel(masterRow);

        anzahlTaxa = 0;

        anzahlTaxaDin = 0;
        anzahlTaxaDinAlt = 0;
        anzahlTaxaBayern = 0;
        anzahlMzbTaxa = 0;
        anzahlSchalen = 0;
        // null marks the shell total as not computed until adjustAnzahlSchalen runs.
        gesamtzahlSchalen = null;
        summeProzente = 0;
        anzahlIndividuen = 0;
        abundanzSumme = 0;
        abundanzSummeDin = 0;
        abundanzSummeDinAlt = 0;
        abundanzSummeBayern = 0;
        abundanzSummmePhyto = 0;
        individuenSumme = 0;
        individuenSummeDin = 0;
        individuenSummeDinAlt = 0;
        individuenSummeBayern = 0;

        saprobieIndexDin = 0;
        saprobieIndexDinAlt = 0;
        saprobieIndexBayern = 0;
        streuungsmassDin = 0;
        streuungsmassDinAlt = 0;
        streuungsmassBayern = 0;

        klasseTypDin = null;
        klasseTypDinAlt = null;
        klasseTypBayern = null;

        myKlasse = null;
        myKlasseAlt = null;
        myKlasseBy = null;
        mySKlasseAqem = null;
        myAnteilRoteD = 0;
        anteilVersauerungszeigerAqem = 0;
        volumenPhyto = 0;
        volumenZoo = 0;
        gesamtTrockenMasseZoo = 0;

        mySKlasseBy = null;
        myAnteilRoteBy = 0;
        anteilVersauerungszeigerBayern = 0;

        idvSumPhyto = 0;
        idvSumZoo = 0;
        // The group definitions are reloaded from both group views on every sample, so the
        // accumulators start empty.
        sysGruppenAusws = loadSystemGruppen();

        versauerungszeigerArtenAqem = 0;
        final int rows = myAuswModel.getRowCount();
        // With no evaluation rows everything stays at the reset values, and the retrieve methods
        // then write null for most columns because anzahlTaxa is 0.
        if (rows == 0) {
            return;
        }

        final Set<Integer> mzbSet = new HashSet<>();

        double zaehlerDin = 0;
        double zaehlerAltDin = 0;
        double zaehlerBayern = 0;
        double nennerDin = 0;
        double nennerAltDin = 0;
        int roteArtenD = 0;
        int roteArtenBayern = 0;
        int versauerunganzeigerArtenBayern = 0;
        int anzahlApplicableTaxa = 0;

        // The arrays hold the abundance sums per acidification class, with index v-1 for the class
        // ranges 1..4 (Bayern) and 1..5 (AQEM).
        final int[] versauerungszeigerBayern = new int[4];

        final Set<Integer> countedTaxons = new HashSet<>();
        final int[] versauerungszeigerAqem = new int[5];
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {

            final Integer taxon = (Integer) ViewModels.getValueAt(myAuswModel, rowIndex, "TAXON_NAME", Integer.class);
            // Distinct taxa are counted before the biokomponente and skipTaxa checks, so
            // anzahlTaxa includes rows that are not evaluated.
            if (countedTaxons.add(taxon)) {
                anzahlTaxa++;
            }

            final Integer biokomponenteNr = (Integer) ViewModels.getValueAt(myAuswModel, rowIndex, "BIOKOMPONENTE_NR",
                    Integer.class);

            if (biokomponenteNr == null) {
                continue;
            }

            final int biokomponente = biokomponenteNr;

            // Benthos taxa, meaning biokomponente with a bit of mask 3, are counted once per
            // taxon, also before skipTaxa.
            if (((biokomponente & 3) != 0) && mzbSet.add(taxon)) {
                anzahlMzbTaxa++;
            }

            if (!skipTaxa(rowIndex)) {
                final Number dimension = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "DIMENSION_NR", Number.class);
                final Number messwert = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "MESSWERT", Number.class);
                // anzahlIndividuen only sums MESSWERT of dimension 1 rows.
                if ((dimension != null) && (dimension.intValue() == 1)) {
                    anzahlIndividuen += messwert.doubleValue();
                }

                if (((biokomponente & 0x10) != 0) && (dimension.intValue() == 2)) {
                    abundanzSummmePhyto += messwert.intValue();
                }

                // Diatom rows add percentages (13), shells (14) or both (1500, percentage from
                // PROZENT). These totals feed adjustAnzahlSchalen.
                if (BioAusws.isDiatomen(myAuswModel, rowIndex, "BIOKOMPONENTE_NR")) {
                    switch ((dimension.intValue())) {
                        case 13:
                            summeProzente += messwert.doubleValue();
                            break;
                        case 14:
                            anzahlSchalen += messwert.intValue();
                            break;
                        case 1500:
                            anzahlSchalen += messwert.intValue();
                            final Number proz = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "PROZENT", Number.class);
                            if (proz != null) {
                                summeProzente += proz.doubleValue();
                            }
                            break;
                    }
                }
                // The abundance class is read once and reused for every sum below.
                final int abundanzziffer = retrieveAbundanzziffer(rowIndex);

                if (BioAusws.applicable(myAuswModel, rowIndex)) {
                    abundanzSumme += abundanzziffer;
                    anzahlApplicableTaxa++;
                }

                // Saprobic sums only cover flowing-water samples and applicable rows with
                // INDIVIDUEN. DIN and old DIN need biokomponente bit 1 and a saprobic value, and
                // they are weighted by abundance class and indication weight. For example, SW_DIN
                // 2.0, class 3 and weight 4 add 24 to the numerator and 12 to the denominator.
                if (isFlProbe) {
                    if (BioAusws.applicable(myAuswModel, rowIndex)) {
                        final Number individuen = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "INDIVIDUEN", Number.class);
                        if (individuen != null) {
                            individuenSumme += individuen.doubleValue();
                            if ((biokomponente & 1) != 0) {
                                final Number saprobiewertDin = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "SW_DIN",
                                        Number.class);
                                if (saprobiewertDin != null) {
                                    anzahlTaxaDin++;
                                    abundanzSummeDin += abundanzziffer;
                                    individuenSummeDin += individuen.doubleValue();
                                    final double indikationsgewichtDin = BioAusws.retrieveIndikationsgewicht(myAuswModel, rowIndex, "G_DIN");
                                    zaehlerDin += saprobiewertDin.doubleValue() * abundanzziffer * indikationsgewichtDin;
                                    nennerDin += abundanzziffer * indikationsgewichtDin;
                                }

                                final Number saprobiewertDinAlt = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "SW_DIN_ALT",
                                        Number.class);
                                if (saprobiewertDinAlt != null) {
                                    anzahlTaxaDinAlt++;
                                    abundanzSummeDinAlt += abundanzziffer;
                                    individuenSummeDinAlt += individuen.doubleValue();

                                    final double indikationsgewichtDinAlt = BioAusws.retrieveIndikationsgewicht(myAuswModel, rowIndex, "G_DIN_ALT");

                                    zaehlerAltDin += saprobiewertDinAlt.doubleValue() * abundanzziffer * indikationsgewichtDinAlt;
                                    nennerAltDin += abundanzziffer * indikationsgewichtDinAlt;
                                }
                            }

                            // Bayern uses no indication weight; its denominator is
                            // abundanzSummeBayern. It is read quietly because the column may be
                            // absent.
                            final Number saprobiewertBayern = (Number) ViewModels.getValueAtQuietly(myAuswModel, rowIndex, "SW_BY",
                                    Number.class);
                            if (saprobiewertBayern != null) {
                                anzahlTaxaBayern++;
                                abundanzSummeBayern += abundanzziffer;
                                zaehlerBayern += saprobiewertBayern.doubleValue() * abundanzziffer;
                                individuenSummeBayern += individuen.doubleValue();
                            }
                        } else {
                            logAuswHinweis(rowIndex, "INDIVIDUEN ist null");
                        }
                    }

                }
                // Rote Liste
                final String roteListeD = (String) ViewModels.getValueAt(myAuswModel, rowIndex, "ROTE_LISTE_D", String.class);
                // Whether a German red list entry counts is decided by the overridable
                // isRoteListeD. Bayern only counts an exact trimmed "G".
                if (roteListeD != null) {
                    if (isRoteListeD(roteListeD.trim())) {
                        roteArtenD++;
                    }
                }

                final String roteListeBy = (String) ViewModels.getValueAtQuietly(myAuswModel, rowIndex, "ROTE_LISTE_BY", String.class);
                if ((roteListeBy != null) && "G".equals(roteListeBy.trim())) {
                    roteArtenBayern++;
                }

                // Acidification indicators only count applicable rows with a non-zero class and a
                // value inside the range. Each such row adds one species and adds its abundance
                // class to its class bucket. For example, VERSAUERUNG_AQEM 2 with class 3 adds 3
                // to versauerungszeigerAqem[1].
                if (BioAusws.applicable(myAuswModel, rowIndex)) {
                    final Number versauerungAqem = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "VERSAUERUNG_AQEM", Number.class);
                    if ((versauerungAqem != null) && (abundanzziffer != 0)) {
                        final int v = versauerungAqem.intValue();
                        if ((1 <= v) && (v <= 5)) {
                            versauerungszeigerArtenAqem++;
                            versauerungszeigerAqem[v - 1] += abundanzziffer;
                        }
                    }

                    final Number versauerungBy = (Number) ViewModels.getValueAtQuietly(myAuswModel, rowIndex, "VERSAUERUNG_BY",
                            Number.class);
                    if ((versauerungBy != null) && (abundanzziffer != 0)) {
                        final int v = versauerungBy.intValue();
                        if ((1 <= v) && (v <= 4)) {
                            versauerunganzeigerArtenBayern++;
                            versauerungszeigerBayern[v - 1] += abundanzziffer;
                        }
                    }
                }

                // ****************************************************
                // Volumen / Trockenmasse
                // ****************************************************

                if ((biokomponente & 0x10) != 0) {
                    // Rows with bit 0x10 are converted for phyto before their INDIVIDUEN and
                    // VOLUMEN are read below.
                    updatePlankton(rowIndex, true);
                }

                final Number lftNr = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "LFT_NR", Number.class);

                final int lebensformTyp = (lftNr != null) ? lftNr.intValue() : -1;

                final boolean prozSchalen = BioAusws.isProzSchalen(myAuswModel, rowIndex);

                // Phyto totals only include bit 0x10 rows with life form type 10 or 12 that
                // isProzSchalen does not accept. The same test in the second pass decides which
                // rows get a volume share.
                if (((biokomponente & 0x10) != 0) && ((lebensformTyp == 10)
                                                      || (lebensformTyp == 12))
                    && !prozSchalen) {
                    final Number idv = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "INDIVIDUEN", Number.class);
                    if (idv != null) {
                        idvSumPhyto += idv.doubleValue();
                    }

                    final Number volumen = (Number) ViewModels.getValueAtQuietly(myAuswModel, rowIndex, "VOLUMEN", Number.class);
                    if (volumen != null) {
                        volumenPhyto += volumen.doubleValue();
                    }
                }

                // Zooplankton rows (bit 0x20) are converted first with calculateBioVolumen, so the
                // volume read afterwards is the converted one.
                if ((biokomponente & 0x20) != 0) {
                    final Number idv = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "INDIVIDUEN", Number.class);
                    if (idv != null) {
                        idvSumZoo += idv.doubleValue();
                    }

                    calculateBioVolumen(rowIndex); // Umrechnung
                    final Number volumen = (Number) ViewModels.getValueAtQuietly(myAuswModel, rowIndex, "VOLUMEN", Number.class);
                    if (volumen != null) {
                        volumenZoo += volumen.doubleValue();
                    }

                    final Number trockenMasse = (Number) ViewModels.getValueAtQuietly(myAuswModel, rowIndex,
                            "TROCKEN_MASSE", Number.class);
                    if (trockenMasse != null) {
                        gesamtTrockenMasseZoo += trockenMasse.doubleValue();
                    }
                }

                // Every group accumulator receives the row, and each one only takes it when
                // SYSTEM_NR is among its system numbers.
                final Number systemNr = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "SYSTEM_NR", Number.class);
                for (SysAusw sysAusw : sysGruppenAusws) {
                    sysAusw.add(systemNr, myAuswModel, rowIndex);
                }
            } // if
        } // for over rows
        // The shell total depends on the complete percentage and shell sums, so it is set only
        // after the first pass. anteilDiatomeen in the second pass relies on it.
        adjustAnzahlSchalen();

        // Weighted mean with zero as the fallback. For example, numerator 30 over denominator 15
        // gives 2.0, while a denominator of 0 gives 0.
        saprobieIndexDin = (nennerDin > 0) ? zaehlerDin / nennerDin : 0;

        saprobieIndexDinAlt = (nennerAltDin > 0) ? zaehlerAltDin / nennerAltDin : 0;

        // The Bayern index divides by the plain abundance sum of rows with SW_BY.
        saprobieIndexBayern = (abundanzSummeBayern > 0) ? zaehlerBayern / abundanzSummeBayern : 0;

        double streuungsmassDinZaehler = 0.0;
        double streuungsmassDinAltZaehler = 0.0;
        double streuungsmassBayernZaehler = 0.0;

        // Diatomeen Anteil mit zunächst gewonnenen Erkenntnissen berechnen
        // ----------------------------------------------------------------
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            // The second pass needs the finished indices and totals. It only skips rows with
            // STATUS_NR above 3, so diatom rows are rewritten whether or not SUMME is set.
            final Number status = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "STATUS_NR", Number.class);
            if ((status != null) && (status.intValue() > 3)) {
                continue;
            }
            if (BioAusws.isDiatomen(myAuswModel, rowIndex, "BIOKOMPONENTE_NR")) {
                anteilDiatomeen(rowIndex);
            }
            Boolean summe = (Boolean) ViewModels.getValueAt(myAuswModel, rowIndex, "SUMME", Boolean.class);
            if ((summe != null) && summe) {
                final int biokomponente = (Integer) ViewModels.getValueAt(myAuswModel, rowIndex, "BIOKOMPONENTE_NR",
                        Integer.class);
                if (isFlProbe) {
                    if (BioAusws.applicable(myAuswModel, rowIndex)) {
                        final Number abundanzziffer = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "ABUNDANZ", Number.class);
                        // A row without an abundance class skips the rest of this iteration,
                        // including its volume share.
                        if (abundanzziffer == null) {
                            continue;
                        }
                        // All three scatter numerators only use rows with biokomponente bit 1,
                        // even the Bayern one, which passes an empty weight column name.
                        if ((biokomponente & 1) != 0) {
                            streuungsmassDinZaehler += BioAusws.calculateStreuungsmassZaehlerForIndikatorTaxa(myAuswModel, rowIndex, saprobieIndexDin,
                                    abundanzziffer, "SW_DIN", "G_DIN");

                            streuungsmassDinAltZaehler += BioAusws.calculateStreuungsmassZaehlerForIndikatorTaxa(myAuswModel, rowIndex, saprobieIndexDinAlt,
                                    abundanzziffer, "SW_DIN_ALT", "G_DIN_ALT");

                            streuungsmassBayernZaehler += BioAusws.calculateStreuungsmassZaehlerForIndikatorTaxa(myAuswModel, rowIndex, saprobieIndexBayern,
                                    abundanzziffer, "SW_BY", ""
                            );
                        }
                    }
                }

                final Number lftNr = (Number) ViewModels.getValueAt(myAuswModel, rowIndex, "LFT_NR", Number.class);

                final int lebensformTyp = (lftNr != null) ? lftNr.intValue() : -1;

                final boolean prozSchalen = BioAusws.isProzSchalen(myAuswModel, rowIndex);

                if (((biokomponente & 0x10) != 0) && ((lebensformTyp == 10)
                                                      || (lebensformTyp == 12))
                    && !prozSchalen) {
                    updateAnteilBioVolumnen(rowIndex, volumenPhyto);
                }

                if ((biokomponente & 0x20) != 0) {
                    updateAnteilBioVolumnen(rowIndex, volumenZoo);
                }
            }
        }
        // ------------------------------------------------------------------------------------------------------

        if (isFlProbe) {
            // The scatter measures use the numerators from the second pass plus the denominators
            // and taxon counts from the first.
            streuungsmassDin = BioAusws.calculateStreuungsmass(streuungsmassDinZaehler, nennerDin, anzahlTaxaDin);
            streuungsmassDinAlt = BioAusws.calculateStreuungsmass(streuungsmassDinAltZaehler, nennerAltDin, anzahlTaxaDinAlt);
            streuungsmassBayern = BioAusws.calculateStreuungsmass(streuungsmassBayernZaehler, abundanzSummeBayern, anzahlTaxaBayern);

            final SaprKlassen saprKlassen;
            try {
                // Type-specific classes need a WRRL type. Without one a note goes into the buffer,
                // and a failure in SaprKlassen is logged and buffered without stopping the sample.
                if (wrrlTypNr != null) {
                    saprKlassen = new SaprKlassen(context);
                    klasseTypDin = saprKlassen.getKlasseTyp(wrrlTypNr, saprobieIndexDin);
                    klasseTypDinAlt = saprKlassen.getKlasseTyp(wrrlTypNr, saprobieIndexDinAlt);
                    klasseTypBayern = saprKlassen.getKlasseTyp(wrrlTypNr, saprobieIndexBayern);
                } else {
                    logErr("nicht WRRL relevant --> keine Berechnung Zustandsklasse");
                }
            } catch (final Exception exc) {
                logger.error("", exc);
                logErr(exc.getMessage());
            }

            // General classes are derived from the index alone, whatever the WRRL type.
            myKlasse = SaprKlassen.getKlasse(saprobieIndexDin);
            myKlasseAlt = SaprKlassen.getKlasse(saprobieIndexDinAlt);
            myKlasseBy = SaprKlassen.getKlasse(saprobieIndexBayern);
        }
        // Both red list shares use the count of all distinct taxa as the base, not only the
        // evaluated ones.
        myAnteilRoteD = BioAusws.calculateAnteilRoteArten(roteArtenD, anzahlTaxa);
        myAnteilRoteBy = BioAusws.calculateAnteilRoteArten(roteArtenBayern, anzahlTaxa);

        anteilVersauerungszeigerAqem = BioAusws.calculateVersauerungszeiger(versauerungszeigerArtenAqem, anzahlApplicableTaxa);

        anteilVersauerungszeigerBayern = BioAusws.calculateVersauerungszeiger(versauerunganzeigerArtenBayern,
                anzahlApplicableTaxa);

        // For WRRL type 101 an AQEM acidity class above 1 is lowered by one. For example, 3
        // becomes 2, while 1 stays 1.
        mySKlasseAqem = BioAusws.computeSKlasse(versauerungszeigerAqem, 4);
        if ((wrrlTypNr != null) && (wrrlTypNr == 101) && (mySKlasseAqem != null) && (mySKlasseAqem > 1)) {
            mySKlasseAqem -= 1;
        }

        mySKlasseBy = BioAusws.computeSKlasse(versauerungszeigerBayern, 3);
        // Saves the values written into the evaluation rows, such as diatom shares and volume
        // shares.
        myAuswModel.save(false);
    }

    /**
     * Berechne das Volumen. Umrechnung je nach SystemType.
     *
     * @param rowIndex Zeilen-Index
     */
    protected void calculateBioVolumen(final int rowIndex) {
        // FISGEW systems convert with the general plankton routine in zoo mode. Every other system
        // uses AbstractBioMwModel.updateZooPlankton.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
            updatePlankton(rowIndex, false);
        } else {
            updateZooPlankton(rowIndex);
        }
    }

    /**
     * Überprüfe ob das Taxon der Roten Liste D beinhaltet
     *
     * @param roteListeD Rote Liste D Wert der Art
     * @return true wenn das Taxon der Roten Liste D beinhaltet
     * <br>      false wenn nicht
     */
    protected boolean isRoteListeD(final String roteListeD) {
        // Subclasses may accept other red list codes. This version accepts "G" in any case.
        return ("G".equalsIgnoreCase(roteListeD));
    }

    /**
     * Samples whose own biokomponente has a bit of mask 3 are left unconverted, whatever the row's
     * biokomponente is.
     */
    private void updatePlankton(final int row, final boolean phyto) {
        // keine Umrechnung bei Makro-/Mikrozoobenthos-Proben
        if ((myProbBiok != null) && ((myProbBiok.intValue() & 3) != 0)) {
            return;
        }

        BioAusws.updatePlankton(myAuswModel, row, phyto);
    }

    private void updateZooPlankton(final int row) {
        // keine Umrechnung bei Makro-/Mikrozoobenthos-Proben
        if ((myProbBiok != null) && ((myProbBiok.intValue() & 3) != 0)) {
            return;
        }

        AbstractBioMwModel.updateZooPlankton(myAuswModel, row);
    }

    /**
     * Warns when the percentages exceed 100, or reach 100 while shells were also counted. Then
     * BioAusws.calculateGesamtZahlSchalen derives the shell total from both sums.
     */
    private void adjustAnzahlSchalen() {
        if (summeProzente > 100) {
            logErr("Diatomeen > 100%");
        }

        if ((anzahlSchalen != 0) && (summeProzente >= 100.)) {
            logErr("Diatomeen >= 100% und Anzahl Schalen > 0");
        }

        gesamtzahlSchalen = BioAusws.calculateGesamtZahlSchalen(summeProzente, anzahlSchalen);
    }

    /**
     * Recomputes one diatom row from its MESSWERT and the shell total. The old PROZENT is read
     * before it is cleared because dimension 1500 needs it. Dimension 13 keeps the percentage and
     * derives individuals, 14 keeps the shells and derives the percentage, and 1500 derives both.
     * A missing total counts as 0.0.
     */
    private void anteilDiatomeen(final int row) {
        final Number prozent = (Number) ViewModels.getValueAt(myAuswModel, row, "PROZENT", Number.class);
        ViewModels.setValueAt(myAuswModel, null, row, "PROZENT");
        ViewModels.setValueAt(myAuswModel, null, row, "INDIVIDUEN");

        final Number dim = (Number) ViewModels.getValueAt(myAuswModel, row, "DIMENSION_NR", Number.class);

        final double messwert = retrieveDoubleMesswert(myAuswModel, row);

        final double gesamtzahl = (gesamtzahlSchalen == null) ? 0.0 : gesamtzahlSchalen;
        switch (dim.intValue()) {
            case 13: /* prozentualer Anteil */
                ViewModels.setValueAt(myAuswModel, messwert, row, "PROZENT");
                ViewModels.setValueAt(myAuswModel,
                        BioAusws.calculateIndividuenForDimProzent(messwert, gesamtzahl), row, "INDIVIDUEN");
                break;
            case 14:
                ViewModels.setValueAt(myAuswModel,
                        BioAusws.calculateProzentForDimSchalen(messwert, gesamtzahl), row, "PROZENT");
                ViewModels.setValueAt(myAuswModel, messwert, row, "INDIVIDUEN");

                break;
            case 1500:
                final Double calculatedPercent = BioAusws.calculateProzentForDimSchalenProzent(messwert, prozent.doubleValue(), gesamtzahl
                );
                final Double idv = BioAusws.calculateIndividuenForDimSchalenProzent(messwert, calculatedPercent, gesamtzahl);

                ViewModels.setValueAt(myAuswModel, calculatedPercent, row, "PROZENT");
                ViewModels.setValueAt(myAuswModel, idv, row, "INDIVIDUEN");
                break;
        }
    }

    /**
     * Builds one accumulator per system group. Both the group view and the group-to-system view
     * are sorted by GRUPPE_NR and walked together. A group with matching rows gets the system
     * numbers of its consecutive rows. A group with a number below the current row's, or with no
     * rows left, gets none.
     */
    private List<SysAusw> loadSystemGruppen() {
        final ViewModel sysGr = ViewModelGenerator.generator(context).viewName("OFW_SYSTEM_GRUPPE").generateViewModel();
        ViewModels.sort(sysGr, "GRUPPE_NR", true);
        final ViewModel ztGr = ViewModelGenerator.generator(context).viewName("OFW_ZT_SYSTEM_GRUPPE_SYSTEM").generateViewModel();
        ViewModels.sort(ztGr, "GRUPPE_NR", true);
        int ztRow = 0;
        final int sysGrRows = sysGr.getRowCount();
        final List<SysAusw> sysAusws = new ArrayList<>();
        for (int sysGrRow = 0; sysGrRow < sysGrRows; sysGrRow++) {
            Integer grNr = (Integer) ViewModels.getValueAt(sysGr, sysGrRow, "GRUPPE_NR", Integer.class);
            Integer ztNr = (ztRow < ztGr.getRowCount()) ? (Integer) ViewModels.getValueAt(ztGr, ztRow, "GRUPPE_NR", Integer.class) : null;

            if (grNr.equals(ztNr)) {
                int count = 0;
                // Reads forward until a different group number appears. The count then includes
                // that extra row and is corrected below. For example, numbers 1, 1, 2 starting at
                // row 0 give count 3, corrected to 2, and ztRow moves to 2.
                for (int row = ztRow; grNr.equals(ztNr) && (row < ztGr.getRowCount()); row++, count++) {
                    ztNr = (Integer) ViewModels.getValueAt(ztGr, row, "GRUPPE_NR", Integer.class);
                }
                if (!grNr.equals(ztNr)) {
                    count -= 1;
                }
                final SysAusw sysAusw = new SysAusw(sysGr, sysGrRow, ztGr, ztRow, count);
                sysAusws.add(sysAusw);
                ztRow += count;
            } else if ((ztNr == null) || (grNr.compareTo(ztNr) < 0)) {
                final SysAusw sysAusw = new SysAusw(sysGr, sysGrRow, ztGr, ztRow, 0);
                sysAusws.add(sysAusw);
            }
        }
        return sysAusws;
    }

    /**
     * Gibt eine String-Sequenz mit den Meldungen der Messwert-Ergänzungen und Auswertungen für die aktuelle Probe zurück oder <code>null</code>
     * (falls kein Fehler aufgetreten ist).
     *
     * @return String-Sequenz
     */
    public final String retrieveErr() {
        // An empty buffer yields null, so callers can treat null as no messages.
        return Strings.emptyToNull(myErrBuf.toString());
    }

    /**
     * Speichern der Ergebnisse unter der angegebenen MW_AUSW-Zeile in masterRow.
     *
     * @param model model
     * @param row   masterRow
     * @return Fehlermeldungen oder <code>null</code>
     */
    public final String retrieveGesamt(final ViewModel model, final int row) {
        // Writes the overall sample results into the result row. Columns are set quietly, so
        // missing columns are ignored. With no taxa the sums and shares are set to null.
        ViewModels.setValueAtQuietly(model, anzahlTaxa, row, "ANZAHL_TAXA");
        ViewModels.setValueAtQuietly(model, Boolean.FALSE, row, "VERSAUERUNG_SICHER");

        if (anzahlTaxa > 0) {
            ViewModels.setValueAtQuietly(model, abundanzSumme, row, "ABD_SUM");
            ViewModels.setValueAtQuietly(model, individuenSumme, row, "IDV_SUM");
            ViewModels.setValueAtQuietly(model, anzahlIndividuen, row, "ANZAHL_IND");
            if (wrrlTypNr != null) {
                // For WRRL types 101 and 105 the AQEM acidity class is written, and acidification
                // is only marked certain when the DIN type class is 1 or 2 and getSapSicher holds.
                // For other types, only a GEQUA system writes the class 6.
                switch (wrrlTypNr) {
                    case 101:
                    case 105:
                        ViewModels.setValueAtQuietly(model, mySKlasseAqem, row, "S_KLASSE_AQEM");
                        if ((klasseTypDin != null) && ((klasseTypDin == 1) || (klasseTypDin == 2))) {

                            final Boolean sapSicher = getSapSicher();

                            if (sapSicher) {
                                ViewModels.setValueAtQuietly(model, Boolean.TRUE, row, "VERSAUERUNG_SICHER");
                            }
                        }
                        break;
                    default:
                        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
                            ViewModels.setValueAtQuietly(model, 6, row, "S_KLASSE_AQEM");
                        }
                        break;
                }
            }
            ViewModels.setValueAtQuietly(model, Utilities.roundDouble(myAnteilRoteD, 2), row, "ANTEIL_ROTE_D");
            ViewModels.setValueAtQuietly(model, Utilities.roundDouble(anteilVersauerungszeigerAqem, 2), row, "ANTEIL_VZ_AQEM");
            ViewModels.setValueAtQuietly(model, versauerungszeigerArtenAqem, row, "VZ_ARTEN_AQEM");
            ViewModels.setValueAtQuietly(model, Utilities.roundDouble(idvSumPhyto, 2), row, "IDV_SUM_PHYTO");
            ViewModels.setValueAtQuietly(model, volumenPhyto, row, "VOLUMEN_PHYTO");
            ViewModels.setValueAtQuietly(model, abundanzSummmePhyto, row, "ABD_SUM_PHYTO");
            ViewModels.setValueAtQuietly(model, volumenZoo, row, "VOLUMEN_ZOO");
            ViewModels.setValueAtQuietly(model, gesamtTrockenMasseZoo, row, "GESAMT_TROCKEN_MASSE_ZOO");

            // Without a computed shell total the subclass default is used (0 here). Otherwise the
            // total is truncated to an Integer.
            ViewModels.setValueAtQuietly(model,
                    gesamtzahlSchalen == null ? sumDiatomeenDefaultValue() : Integer.valueOf(gesamtzahlSchalen.intValue()), row,
                    "IDV_SUM_DIATOMEEN"
            );

            if (isFlProbe) {
                // For flowing-water samples the individual sum is scaled by the sampled area. For
                // example, 12.5 times 0.25 gives 3.125 before rounding to one decimal.
                final double idvSumFlaeche = individuenSumme * beprobteFlaeche;
                ViewModels.setValueAtQuietly(model, Utilities.roundDouble(idvSumFlaeche, 1), row, "IDV_SUM_FLAECHE");
            }
        } else {
            ViewModels.setValueAtQuietly(model, null, row, "ABD_SUM");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM");
            ViewModels.setValueAtQuietly(model, null, row, "ANZAHL_IND");
            // The acidity columns are only cleared when the result view has them.
            if (model.findColumn("S_KLASSE_AQEM") != -1) {
                ViewModels.setValueAtQuietly(model, null, row, "S_KLASSE_AQEM");
                ViewModels.setValueAtQuietly(model, Boolean.FALSE, row, "VERSAUERUNG_SICHER");
            }
            ViewModels.setValueAtQuietly(model, null, row, "ANTEIL_ROTE_D");
            ViewModels.setValueAtQuietly(model, null, row, "ANTEIL_VZ_AQEM");
            ViewModels.setValueAtQuietly(model, null, row, "VZ_ARTEN_AQEM");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM_PHYTO");
            ViewModels.setValueAtQuietly(model, null, row, "VOLUMEN_PHYTO");
            ViewModels.setValueAtQuietly(model, null, row, "ABD_SUM_PHYTO");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM_DIATOMEEN");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM_FLAECHE");
        }

        // Returns the messages collected for this sample, or null.
        return retrieveErr();
    }

    /**
     * Hook for the value written when no shell total was computed.
     */
    protected Integer sumDiatomeenDefaultValue() {
        return 0;
    }

    /**
     * DIN results count as reliable with at least one DIN taxon and an abundance sum of 20 or
     * more. For example, a sum of 19 gives false and 20 gives true.
     */
    private Boolean getSapSicher() {
        return (anzahlTaxaDin > 0) && (abundanzSummeDin >= 20);
    }

    /**
     * Speichern der Ergebnisse unter der angegebenen MW_AUSW-Zeile in masterRow.
     *
     * @param model model
     * @param row   masterRow
     */
    public final void retrieveSapIndex(final ViewModel model, final int row) {
        // Only flowing-water samples get DIN results. VB is always cleared, and the index and
        // scatter measure are written only when DIN taxa exist.
        if (!isFlProbe) {
            return;
        }

        ViewModels.setValueAtQuietly(model, anzahlTaxaDin, row, "ANZAHL_TAXA_DIN");
        ViewModels.setValueAtQuietly(model, anzahlMzbTaxa, row, "ANZAHL_MZB_TAXA");
        ViewModels.setValueAtQuietly(model, null, row, "VB");
        ViewModels.setValueAtQuietly(model, getSapSicher(), row, "SAP_SICHER");
        if (anzahlTaxaDin > 0) {
            ViewModels.setValueAtQuietly(model, abundanzSummeDin, row, "ABD_SUM_DIN");
            ViewModels.setValueAtQuietly(model, individuenSummeDin, row, "IDV_SUM_DIN");
            ViewModels.setValueAtQuietly(model, Utilities.roundDouble(saprobieIndexDin, 2), row, "SAP_INDEX");
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(streuungsmassDin), 2), row, "STR_MASS");
            ViewModels.setValueAtQuietly(model, myKlasse, row, "KLASSE");
            ViewModels.setValueAtQuietly(model, klasseTypDin, row, "KLASSE_TYP");
        } else {
            ViewModels.setValueAtQuietly(model, null, row, "ABD_SUM_DIN");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM_DIN");
            ViewModels.setValueAtQuietly(model, null, row, "SAP_INDEX");
            ViewModels.setValueAtQuietly(model, null, row, "STR_MASS");
            ViewModels.setValueAtQuietly(model, null, row, "KLASSE");
            ViewModels.setValueAtQuietly(model, null, row, "KLASSE_TYP");
        }
    }

    /**
     * Speichern der Ergebnisse unter der angegebenen MW_AUSW-Zeile in masterRow.
     *
     * @param model model
     * @param row   masterRow
     */
    public final void retrieveSapIndexAlt(final ViewModel model, final int row) {
        // Same pattern as retrieveSapIndex for the old DIN values. Here the index is sized to
        // three decimals.
        if (!isFlProbe) {
            return;
        }

        ViewModels.setValueAtQuietly(model, anzahlTaxaDinAlt, row, "ANZAHL_TAXA_DIN_ALT");
        if (anzahlTaxaDinAlt > 0) {
            ViewModels.setValueAtQuietly(model, abundanzSummeDinAlt, row, "ABD_SUM_DIN_ALT");
            ViewModels.setValueAtQuietly(model, individuenSummeDinAlt, row, "IDV_SUM_DIN_ALT");
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(saprobieIndexDinAlt), 3), row, "SAP_INDEX_ALT");
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(streuungsmassDinAlt), 2), row, "STR_MASS_ALT");
            ViewModels.setValueAtQuietly(model, myKlasseAlt, row, "KLASSE_ALT");
            ViewModels.setValueAtQuietly(model, klasseTypDinAlt, row, "KLASSE_TYP_ALT");
        } else {
            ViewModels.setValueAtQuietly(model, null, row, "ABD_SUM_DIN_ALT");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM_DIN_ALT");
            ViewModels.setValueAtQuietly(model, null, row, "SAP_INDEX_ALT");
            ViewModels.setValueAtQuietly(model, null, row, "STR_MASS_ALT");
            ViewModels.setValueAtQuietly(model, null, row, "KLASSE_ALT");
            ViewModels.setValueAtQuietly(model, null, row, "KLASSE_TYP_ALT");
        }
    }

    /**
     * Speichern der Ergebnisse unter der angegebenen MW_AUSW-Zeile in masterRow.
     *
     * @param model model
     * @param row   masterRow
     */
    public final void retrieveSapIndexBy(final ViewModel model, final int row) {
        // Same pattern for the Bayern values. VB_BY is always cleared.
        if (!isFlProbe) {
            return;
        }

        ViewModels.setValueAtQuietly(model, anzahlTaxaBayern, row, "ANZAHL_TAXA_BY");

        ViewModels.setValueAtQuietly(model, null, row, "VB_BY");

        if (anzahlTaxaBayern > 0) {
            ViewModels.setValueAtQuietly(model, abundanzSummeBayern, row, "ABD_SUM_BY");
            ViewModels.setValueAtQuietly(model, individuenSummeBayern, row, "IDV_SUM_BY");
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(saprobieIndexBayern), 3), row, "SAP_INDEX_BY");
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(streuungsmassBayern), 2), row, "STR_MASS_BY");
            ViewModels.setValueAtQuietly(model, myKlasseBy, row, "KLASSE_BY");
            ViewModels.setValueAtQuietly(model, klasseTypBayern, row, "KLASSE_TYP_BY");
        } else {
            ViewModels.setValueAtQuietly(model, null, row, "ABD_SUM_BY");
            ViewModels.setValueAtQuietly(model, null, row, "IDV_SUM_BY");
            ViewModels.setValueAtQuietly(model, null, row, "SAP_INDEX_BY");
            ViewModels.setValueAtQuietly(model, null, row, "STR_MASS_BY");
            ViewModels.setValueAtQuietly(model, null, row, "KLASSE_BY");
            ViewModels.setValueAtQuietly(model, null, row, "KLASSE_TYP_BY");
        }
    }

    /**
     * Writes the Bayern acidity class only for WRRL types 101 and 105. The shares are always
     * written while taxa exist, and all three columns are set to null when there are none.
     */
    public final void retrieveBy(final ViewModel model, final int row) {
        if (anzahlTaxa > 0) {
            if (wrrlTypNr != null) {
                switch (wrrlTypNr) {
                    case 101:
                    case 105:
                        ViewModels.setValueAtQuietly(model, mySKlasseBy, row, "S_KLASSE_BY");
                        break;
                    default:
                        break;
                }
            }
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(myAnteilRoteBy), 2), row, "ANTEIL_ROTE_BY");
            ViewModels.setValueAtQuietly(model, Utilities.sizeDouble(Double.valueOf(anteilVersauerungszeigerBayern), 2), row, "ANTEIL_VZ_BY");
        } else {
            ViewModels.setValueAtQuietly(model, null, row, "S_KLASSE_BY");
            ViewModels.setValueAtQuietly(model, null, row, "ANTEIL_ROTE_BY");
            ViewModels.setValueAtQuietly(model, null, row, "ANTEIL_VZ_BY");
        }
    }

    /**
     * bestimmte Gruppen-Daten
     *
     * @param model model
     */
    public final void retrieveGruppen(final ViewModel model) {
        // Synchronises the group rows with the accumulators. Each group that got a non-zero volume
        // updates its existing row or gets a new one. Rows that existed before and were not
        // matched are deleted from the end backwards, so indices stay valid. Shares are
        // percentages of the phyto totals. For example, 30 individuals out of idvSumPhyto 120 give
        // 25.0.
        final boolean[] mustDelete = new boolean[model.getRowCount()];
        Arrays.fill(mustDelete, true);
        for (final SysAusw sysAusw : sysGruppenAusws) {
            if (!sysAusw.found) {
                continue;
            }

            int resultRow = BioAusws.findGruppe(model, sysAusw.getGruppenNr());
            if (resultRow == -1) {
                resultRow = model.insertRow();
                ViewModels.setValueAt(model, sysAusw.getGruppenNr(), resultRow, "GRUPPE_NR");
            } else {
                // Rows inserted in this call lie beyond the original count, so they are never
                // marked for deletion.
                if (resultRow < mustDelete.length) {
                    mustDelete[resultRow] = false;
                }
            }
            ViewModels.setValueAt(model, sysAusw.kurzname, resultRow, "KURZNAME");
            ViewModels.setValueAt(model, sysAusw.sortierung, resultRow, "SORTIERUNG");
            ViewModels.setValueAt(model, sysAusw.getIndividuen(), resultRow, "INDIVIDUEN");
            ViewModels.setValueAt(model, sysAusw.getVolumen(), resultRow, "VOLUMEN");
            if (!Utilities.isDoubleEquals(idvSumPhyto, 0.0)) {
                // The share is only written when the phyto sum is non-zero, so a zero sum leaves
                // the column as it was.
                ViewModels.setValueAt(model, sysAusw.getIndividuen() / idvSumPhyto * 100.0, resultRow, "ANTEIL_IDV");
            }

            if (!Utilities.isDoubleEquals(volumenPhyto, 0.0)) {
                ViewModels.setValueAt(model, sysAusw.getVolumen() / volumenPhyto * 100.0, resultRow, "ANTEIL_VOLUMEN");
            }
            retrieveAdditionalGruppenValues(model, sysAusw, resultRow);
        }

        for (int i = mustDelete.length - 1; i >= 0; i--) {
            if (mustDelete[i]) {
                model.deleteRow(i);
            }
        }
    }

    /**
     * Erweiterungspunkt für zusätzliche Gruppen-Werte in der Ergebnis-Zeile.
     *
     * @param model model
     * @param sysAusw SysAusw
     * @param resultRow result row
     */
    protected void retrieveAdditionalGruppenValues(final ViewModel model, final SysAusw sysAusw, final int resultRow) {

    }

    /**
     * Ergänzt den ErrorMsg-Buffer um ein Fehlerinfo.
     *
     * @param msg msg
     */
    private void logErr(final String msg) {
        // Messages are separated by line breaks, and there is no leading break before the first
        // one.
        if (myErrBuf.length() > 0) {
            myErrBuf.append('\n');
        }
        myErrBuf.append(msg);
    }

    /**
     * Accumulator for one system group: it holds the group's system numbers and the INDIVIDUEN and
     * VOLUMEN summed over matching evaluation rows for the current sample.
     */
    protected static final class SysAusw {
        private final Number[] systemNrs;
        private final Number gruppenNr;
        final String kurzname;
        final Number sortierung;
        double individuen;
        double volumen;
        /**
         * Set only once a row with a non-zero volume has been added. retrieveGruppen ignores
         * groups where it is false, even if they have individuals.
         */
        boolean found;

        /**
         * Reads count consecutive SYSTEM_NR values starting at ztRow. A count of 0 gives an empty
         * array, so add never matches.
         */
        SysAusw(final ViewModel gruppenModel, final int gruppenRow, final ViewModel ztModel, final int ztRow,
                final int count) {
            gruppenNr = (Number) ViewModels.getValueAt(gruppenModel, gruppenRow, "GRUPPE_NR", Number.class);
            kurzname = (String) ViewModels.getValueAt(gruppenModel, gruppenRow, "KURZNAME", String.class);
            sortierung = (Number) ViewModels.getValueAt(gruppenModel, gruppenRow, "SORTIERUNG", Number.class);
            systemNrs = new Number[count];
            for (int i = 0; i < count; i++) {
                systemNrs[i] = (Number) ViewModels.getValueAt(ztModel, ztRow + i, "SYSTEM_NR", Number.class);
            }
        }

        /**
         * Takes a row only when its SYSTEM_NR equals one of the group's numbers (null-safe).
         * Individuals are always added, but volume only when it is non-zero.
         */
        void add(final Number systemNr, final ViewModel viewModel, final int row) {
            if (Arrays.stream(systemNrs).anyMatch(element -> Objects.equals(systemNr, element))) {
                final Number idv = (Number) ViewModels.getValueAt(viewModel, row, "INDIVIDUEN", Number.class);
                if (idv != null) {
                    individuen += idv.doubleValue();
                }
                final Number vol = (Number) ViewModels.getValueAt(viewModel, row, "VOLUMEN", Number.class);
                if (vol != null) {
                    if (vol.doubleValue() != 0.0) {
                        volumen += vol.doubleValue();
                        found = true;
                    }
                }
            }
        }

        public Number getGruppenNr() {
            return gruppenNr;
        }

        public double getIndividuen() {
            return individuen;
        }

        public double getVolumen() {
            return volumen;
        }
    }

}
