package gew.cp;

import gew.cp.graph.RangeMarkerData;
import gew.cp.loader.MessreihenKey;
import gew.cp.loader.MesswertLoader;
import gew.cp.loader.MwDesc;
import gew.cp.loader.ParameterLoader;
import gew.cp.loader.ProbeData;
import gew.cp.loader.ProbeLoader;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheck;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;
import gew.cp.test.outlier.CombinedOutlierCheck;
import gew.cp.test.outlier.IOutlierCheck;
import gew.cp.test.outlier.InterQuartileRangeCheck;
import gew.cp.test.outlier.StandardDeviationCheck;
import gew.cp.test.probe.IProbeCheck;
import gew.cp.test.probe.ProbeCheckCompare;
import gew.cp.test.probe.ProbeCheckConductivity;
import gew.cp.test.probe.ProbeCheckIonBalance;
import gew.cp.test.probe.ProbeCheckManager;
import gew.cp.utils.OptionSource;
import gew.cp.utils.ResultUpdater;
import gew.cp.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.parber.LogHandler;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Class that executes the check run.
 * 
 */
public final class CpProcessor extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CpProcessor.class);

    /**
     * The dollar signs are escaped so the pattern matches the literal text "$BDO_NR$".
     */
    private static final Pattern BDO_NR_PATTERN = Pattern.compile("\\$BDO_NR\\$");
    private static final String KEY_LIST_PARAMETER = "GEW_SL_PARAMETER";
    private static final String KEY_LIST_PROBEART = "UIS_SL_ART_PROBE";
    private static final String KEY_LIST_MEDIUM = "UIS_SL_MEDIUM";

    private static final String VIEW_MW_LOADER = "GEW_CP_MW_LOADER";
    private static final String VIEW_RESULT_LOADER = "GEW_CP_RESULTS";

    /** Provider for options (user interface, config and defaults). */
    private final OptionSource optionSource;
    /** The current context number. */
    private final long context;
    /** The check modifier to use. */
    private final CpCheckModifier checkModifier;

    /** DB connection. */
    private XCNFDataSource dataSource;
    /** The current messreihen panel. */
    private final ViewPanel panelMessReihen;
    /** The current messreihen-model. */
    private final ViewModel modelMessReihen;

    /** The messwert model for the current probe's test values. */
    private ViewModel modelPruefLoader;
    /** The messwert model for all reference values. */
    private ViewModel modelRefLoader;

    /**
     * -1 means the column was not found. This is why PNST_NR is tested with >= 0 before use.
     */
    private int colIdMrPnstNR = -1; // Only present for some CP types
    private int colIdMrMstNR = -1;
    private int colIdMrArtProbeNr = -1;
    private int colIdMrMediumNr = -1;
    private int colIdMrParameterNr = -1;
    private int colIdMrGroupingNr = -1;

    /** Check options. */
    private final CheckOptions options;
    /** Configuration of the messwert-loader. */
    private final MesswertLoader.MwColumnNames mwLoaderOptions;
    /** Range markers for the messreihen plots. */
    private final Map<MessreihenKey, RangeMarkerData> rangeMarkers = new HashMap<>();

    /** Indizes into the message series model to process in the current run. */
    private int[] selectedMrNrs = new int[0];

    /**
     * Creates a new worker instance.
     * 
     * @param optionSource
     *            Provider for options (user interface, config and defaults).
     * @param context
     *            The current context number.
     * @param panelMessReihen
     *            The measuring series panel containing the measuring series.
     * @param checkModifier
     *            The check modifier to use.
     */
    public CpProcessor(OptionSource optionSource, long context, ViewPanel panelMessReihen, CpCheckModifier checkModifier) {
        super(optionSource.getViewContext());

        this.optionSource = optionSource;
        this.context = context;
        this.checkModifier = checkModifier;

        this.panelMessReihen = panelMessReihen;
        this.modelMessReihen = panelMessReihen.getViewModel();

        this.mwLoaderOptions = new MesswertLoader.MwColumnNames("MW_NR", "MESSWERT", "BG", "MW_KNZ_NR", "DATUM", "PARAMETER_NR", "MEDIUM_NR",
                "PROB_NR", "PRUEFVERMERK_NR", "VERTRAUENSKLASSE_NR", "DIMENSION_NR");

        // Load the options from config and user interface via optionSource
        this.options = loadOptions();
    }

    /**
     * Creates the messwert loader model.
     * 
     * @param viewName
     *            The view name in the DB.
     * @param linkName
     *            The link from measuring series to messwerte.
     * @return The created messwert model.
     */
    private ViewModel makeMwLoaderModel(String viewName, String linkName) {
        LinkDesc ldesc = panelMessReihen.getLinkDesc(linkName);

        ViewModelGenerator<?> vmg = ViewModelGenerator.generator(panelMessReihen.getViewContext());
        // Every $BDO_NR$ in the view query is replaced by the context number. The replacement is a
        // plain number, so it needs no escaping for replaceAll.
        vmg.viewModifier((viewContext, viewDesc) -> {
            // Set the $BDO_NR$ placeholder to the current bdo nr.
            viewDesc.setQuery(BDO_NR_PATTERN.matcher(viewDesc.getQuery()).replaceAll(Long.toString(context)));
        });
        // noData creates the model empty. Rows are only loaded by setMasterRow and refresh.
        vmg.viewName(viewName).masterModel(modelMessReihen, ldesc).noData();
        return vmg.generateViewModel();
    }

    /**
     * Creates the messwert loader panel.
     * 
     * @param viewName
     *            The view name in the DB.
     * @param linkName
     *            The link from measuring series to messwerte.
     * @return The created messwert panel.
     */
    private ViewPanel makeMwLoaderPanel(String viewName, String linkName) {
        LinkDesc ldesc = panelMessReihen.getLinkDesc(linkName);
        ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(panelMessReihen.getViewContext());
        vpg.viewModifier((viewContext, viewDesc) -> {
            // Set the $BDO_NR$ placeholder to the current bdo nr.
            viewDesc.setQuery(BDO_NR_PATTERN.matcher(viewDesc.getQuery()).replaceAll(Long.toString(context)));
        });
        vpg.viewName(viewName).masterModel(modelMessReihen, ldesc).noData();
        return vpg.generateViewPanel();
    }

    /**
     * Creates the message loader models. Must be called within a view context.
     */
    private void makeMwLoaderModels() {
        LOGGER.debug("Creating messwert loaders.");
        // Both loaders read the same view through different links and are always created together,
        // so each refresh method checks only its own model for null.
        modelRefLoader = makeMwLoaderModel(VIEW_MW_LOADER, "MW_REF");
        modelPruefLoader = makeMwLoaderModel(VIEW_MW_LOADER, "MW_PRUEF");
    }

    /**
     * Refresh the model with all reference values.
     * 
     * @param masterRow
     *            The row of the message series whose reference values should be
     *            loaded.
     * @throws IOException
     *             If the refresh fails.
     */
    private void refreshRefModel(int masterRow) throws IOException {
        if (modelRefLoader == null) {
            makeMwLoaderModels();
        }
        LOGGER.debug("Setting master row on Ref loader.");
        modelRefLoader.setMasterRow(masterRow);
        LOGGER.debug("Refreshing Ref loader.");
        modelRefLoader.refresh(null);
        LOGGER.trace("Refreshing Ref loader done.");
    }

    /**
     * Refresh the model with all test values for one message series / probe.
     * 
     * @param masterRow
     *            The row of the message series whose values should be loaded.
     * @throws IOException
     *             If the refresh fails.
     */
    private void refreshPruefModel(int masterRow) throws IOException {
        if (modelPruefLoader == null) {
            makeMwLoaderModels();
        }
        LOGGER.debug("Setting master row on Prüf loader.");
        modelPruefLoader.setMasterRow(masterRow);
        LOGGER.debug("Refreshing Prüf loader.");
        modelPruefLoader.refresh(null);
        LOGGER.trace("Refreshing Prüf loader done.");
    }

    /**
     * Refresh the model with all test values from all probes within a message
     * series.
     * 
     * @param masterRows
     *            The rows of the messages series whose values should be
     *            loaded.
     * @throws IOException
     *             If the refresh fails.
     */
    private void refreshPruefModel(List<Integer> masterRows) throws IOException {
        if (modelPruefLoader == null) {
            makeMwLoaderModels();
        }
        // A null element in masterRows fails on unboxing.
        int[] rows = new int[masterRows.size()];
        int counter = 0;
        for (Integer row : masterRows) {
            rows[counter] = row;
            counter++;
        }
        LOGGER.debug("Setting master row on Prüf loader.");
        modelPruefLoader.setMasterRows(rows);
        LOGGER.debug("Refreshing Prüf loader.");
        modelPruefLoader.refresh(null);
        LOGGER.trace("Refreshing Prüf loader done.");
    }

    /**
     * Performs the check run.
     * 
     * @see xcnf.core.context.ViewContexts.TransactionalFunction#applyInTransaction(java.lang.Object)
     */
    @Override
    public Void applyInTransaction(ProgressTracker progressTracker) throws Exception {
        // Cache some items used in this class
        this.dataSource = optionSource.getViewContext().getDataSource();

        progressTracker.setMinimum(0);
        progressTracker.setIndeterminate(false);

        this.loadOptions();

        final int totalMrCount = modelMessReihen.getRowCount();
        // An empty selection, which is also what setSelectedMrNrs stores for null, means all rows.
        // The field is replaced, so afterwards getSelectedMrNrs returns every index.
        if (selectedMrNrs.length == 0) {
            // No selected rows? Use all rows then
            selectedMrNrs = new int[totalMrCount];
            for (int i = 0; i < selectedMrNrs.length; i++) {
                selectedMrNrs[i] = i;
            }
        }

        // Call initialiseRun
        if (!checkModifier.initialiseRun(progressTracker, modelMessReihen, selectedMrNrs, panelMessReihen)) {
            // Run should be canceled
            return null;
        }

        // delete old values
        progressTracker.info("Alte Ergebnisse löschen...");
        int rows = 0;
        // When every row is selected, one DELETE removes all results of the context. Otherwise
        // results are removed value by value for each selected row, which reloads that row's test
        // values first.
        if (totalMrCount == selectedMrNrs.length) {
            // If all rows are selected delete all old results.
            LOGGER.debug("Deleting ALL results.");
            rows = clearOldResults(dataSource, context);
        } else {
            // Otherwise only delete old results of the selected rows
            LOGGER.debug("Deleting results for {} selected rows.", Integer.valueOf(selectedMrNrs.length));
            for (int row : selectedMrNrs) {
                rows += clearOldResultsForMr(dataSource, context, row);
            }
        }
        // The deletion is committed before any check writes new results.
        dataSource.commit();
        progressTracker.info("  " + Integer.toString(rows) + " Alte Ergebnisse gelöscht.");

        // Get column Ids.
        colIdMrPnstNR = modelMessReihen.findColumn("PNST_NR");
        colIdMrMstNR = modelMessReihen.findColumn("MST_NR");
        colIdMrArtProbeNr = modelMessReihen.findColumn("ART_PROBE_NR");
        colIdMrMediumNr = modelMessReihen.findColumn("MEDIUM_NR");
        colIdMrParameterNr = modelMessReihen.findColumn("PARAMETER_NR");
        // Grouping uses PNST_NR when the model has that column, and MST_NR otherwise.
        if (colIdMrPnstNR >= 0) {
            colIdMrGroupingNr = colIdMrPnstNR;
        } else {
            colIdMrGroupingNr = colIdMrMstNR;
        }

        Set<MessreihenKey> selectedRows = new HashSet<>();

        // The progress maximum counts each selected row once per pass. processMessReihen adds 1
        // per row and processProben adds the size of each chunk. Example: 10 selected rows give a
        // maximum of 20.
        final int passes = 2; // Message series alone (for reference values) and
                              // then with additional probe for Probe checks.
        progressTracker.setMaximum(passes * selectedMrNrs.length); // Each run
                                                                   // over
                                                                   // selectedMrNrs.length
                                                                   // measuring
                                                                   // series.

        for (int row : selectedMrNrs) {
            // Build a key for each selected row.
            MessreihenKey key = MessreihenKey.messreihenKeyFromModel(modelMessReihen, row);
            // Rows are identified by MessreihenKey and not by index because processProben sorts
            // modelMessReihen, which changes row indices. selectedMrNrs is only valid before that
            // sort.
            selectedRows.add(key);
        }

        // Process message series with StatCheck
        processMessReihen(progressTracker, selectedRows);

        // Process single tests vs. probe tests
        processProben(progressTracker, selectedRows);

        ViewPanel resultsLoader = makeMwLoaderPanel(VIEW_RESULT_LOADER, "MW_RESULT2");
        // Finalise and do complex work using the results.
        checkModifier.finaliseRun(progressTracker, modelMessReihen, selectedRows, resultsLoader);

        // Refresh the view and commit the runs
        progressTracker.info("Refreshing…");
        progressTracker.issue("Refreshing…");
        // This commit stores the results of both passes and of finaliseRun before the messreihen
        // model is reloaded.
        dataSource.commit();
        modelMessReihen.refresh(null);
        progressTracker.info("Fertig.");
        progressTracker.issue("Fertig.");
        return null;
    }

    /**
     * 
     * @param progressTracker
     *            The progress-tracker
     * @param selectedRows
     *            Messreihen keys of the rows to process.
     * @throws IOException
     * @throws SQLException
     */
    private void processProben(ProgressTracker progressTracker, Set<MessreihenKey> selectedRows) throws IOException,
            SQLException {

        final int maxRows = options.getMaxMessreihen();
        progressTracker.info("");
        progressTracker.info("###");
        progressTracker.info("### Probe basierte Tests.");
        progressTracker.info("###");
        progressTracker.info("");

        LogHandler logHandler = new LogHandler();
        logHandler.setTracker(progressTracker);
        logHandler.indentInc();

        progressTracker.info("Tests laden...");
        ViewContext viewContext = optionSource.getViewContext();
        final ProbeLoader loaderProbe = new ProbeLoader(logHandler, viewContext, VIEW_MW_LOADER, mwLoaderOptions);
        loaderProbe.setFactorBg(options.getFactorBg());

        ParameterLoader.ParamLoaderOptions paramLoaderOptions = new ParameterLoader.ParamLoaderOptions();
        paramLoaderOptions.setViewName("GEW_PARAMETER");
        paramLoaderOptions.setColumnNames("PARAMETER_NR", "LANGNAME", "KURZNAME");
        final ParameterLoader loaderParam = new ParameterLoader(viewContext, paramLoaderOptions);

        final ProbeCheckManager checkManager = new ProbeCheckManager();
        checkManager.loadChecksFromDb(viewContext, loaderParam, options);

        // These are static calls, so they act on state shared by all instances of these check
        // classes. They run once per run, before the first chunk is checked.
        ProbeCheckCompare.resetChecks();
        ProbeCheckConductivity.resetChecks();
        ProbeCheckIonBalance.resetChecks();

        progressTracker.info("Messreihen sortieren...");
        progressTracker.info("");
        // Save and sort outer-model:
        dataSource.commit(); // XXX - Is this necessary
        // Sorting by the grouping column puts all rows of one PNST_NR or MST_NR next to each
        // other, which the chunking loop below relies on. It also leaves modelMessReihen reordered
        // for everything that runs afterwards, including finaliseRun.
        modelMessReihen.sort(colIdMrGroupingNr, true);

        final int rowCount = modelMessReihen.getRowCount();
        final int selectedRowCount = selectedRows.size();
        List<Integer> nextRows = new ArrayList<>();
        int rowNr = 0;
        int fromRowNr = 0;
        int toRowNr = 0;
        // -1 means no chunk is open yet.
        long currentGroupNr = -1;
        while (rowNr < rowCount) {
            MessreihenKey key = MessreihenKey.messreihenKeyFromModel(modelMessReihen, rowNr);
            // Unselected rows are skipped without closing the chunk, so selected rows of one group
            // separated by unselected rows still land in the same chunk.
            if (!selectedRows.contains(key)) {
                rowNr += 1;
                continue;
            }

            // XXX - Possible improvement: Try to cache results to reduce
            // communication with the database by inner model reloading.
            // Instead of managing two row arrays and doing manual sorting
            // it might be easier to pull in new data before preparing
            // the new outer rows from the result set.
            long groupNr = (Long) modelMessReihen.getValueAt(rowNr, colIdMrGroupingNr);
            // A selected row joins the open chunk only if it has the same group number and the
            // chunk holds fewer than maxRows rows. Otherwise the open chunk is processed below and
            // a new one is started. rowNr is not advanced in that case, so the same row is
            // examined again and then joins the new chunk. Example: with maxRows 3, seven selected
            // rows of one group give chunks of 3, 3 and 1 rows. maxRows must be at least 1, or no
            // row is ever added and rowNr never moves.
            if ((groupNr == currentGroupNr) && (nextRows.size() < maxRows)) {
                nextRows.add(Integer.valueOf(rowNr));
                toRowNr = rowNr;
                rowNr += 1;
                continue; // Next row in same group
            }

            // We've reached a new group (or max rows): process the old one
            if (!nextRows.isEmpty()) {
                // Reload to make sure it contains only "our" messreihen
                dataSource.commit(); // XXX - Is this necesssary
                refreshPruefModel(nextRows); // Refresh the nextRows from the
                                             // DB and
                                             // check them.
                LOGGER.debug("Checking probereihe {}.", nextRows);
                // fromRowNr and toRowNr are indices in the sorted model, while selectedRowCount is
                // a count of keys.
                progressTracker.issue("Messreihe " + fromRowNr + " to " + toRowNr + " von " + selectedRowCount + "…");
                progressTracker.info("Probe checks auf Messreihe " + fromRowNr + " to " + toRowNr + ".");
                processProbeReihe(logHandler, loaderProbe, loaderParam, checkManager);
                ProbeCheckManager.logProbeStats(progressTracker, currentGroupNr);
                // Progress advances by the number of rows in the chunk, completing the second
                // pass.
                progressTracker.setValue(progressTracker.getValue() + nextRows.size());
                nextRows.clear();
            }

            // New group, (re)start collection
            fromRowNr = rowNr;
            toRowNr = rowNr;
            currentGroupNr = groupNr;
        }

        // Process the last group (or all groups if only one tests was done)
        dataSource.commit(); // XXX - Is this necesssary
        refreshPruefModel(nextRows); // Refresh the nextRows from the DB and
                                     // check them.
        LOGGER.debug("Checking probereihe {}.", nextRows);
        progressTracker.issue("Messreihe " + fromRowNr + " to " + toRowNr + " von " + selectedRowCount + "…");
        progressTracker.info("Probe checks auf Messreihe " + fromRowNr + " to " + toRowNr + ".");
        processProbeReihe(logHandler, loaderProbe, loaderParam, checkManager);
        ProbeCheckManager.logProbeStats(progressTracker, currentGroupNr);
        progressTracker.setValue(progressTracker.getValue() + nextRows.size());
    }

    /**
     * Processes the group of measured values of one sample.
     * 
     * @param logHandler
     *            The handler for the output table.
     * @param loaderProbe
     *            The loader of the test values.
     * @param loaderParam
     *            The loader of the parameters.
     * @param checkManager
     *            The manager of the checks to apply to the probes.
     * @throws IOException
     *             If anything goes wrong.
     * @throws SQLException
     *             If anything goes wrong.
     */
    private void processProbeReihe(LogHandler logHandler, ProbeLoader loaderProbe, ParameterLoader loaderParam,
            ProbeCheckManager checkManager) throws IOException, SQLException {
        ResultUpdater resultUpdater = new ResultUpdater(context, dataSource, VIEW_RESULT_LOADER, "BDO_NR", "MW_NR",
                "CHECK_RESULT", "REASON", "REASON_KURZ");

        // Load new messwert from db:
        MesswertLoader mwLoader = new MesswertLoader(logHandler, modelPruefLoader, mwLoaderOptions, true,
                options.getFactorBg());

        // process all values...
        for (int i = 0; i < modelPruefLoader.getRowCount(); i++) {
            // Load "prüf" value
            MwDesc mwDesc = mwLoader.loadCheckMesswert(i);

            // Is the value to be checked:
            CheckType checkType = checkModifier.shouldProbeCheckMesswert(mwDesc, resultUpdater);
            // NONE skips the value for both the generic and the probe checks.
            if (checkType == CheckType.NONE) {
                // Check says no, goto next value
                continue;
            }

            ParameterLoader.Parameter parameter = loaderParam.getParameter(mwDesc.getParameterNr());
            ProbeData probeData = loaderProbe.getProbeData(mwDesc.getProbeNr());

            /* GenericCheck can run alone. */
            List<IGenericCheck> genericChecks = checkManager.getGenericChecksForParameter(parameter);
            for (IGenericCheck check : genericChecks) {
                // With CheckType.FULL every check runs. With any other type except NONE, only
                // checks declared LIMITED run.
                if (checkType != CheckType.FULL && check.getCheckType() != CheckType.LIMITED) {
                    // Check is not requested in this run.
                    continue;
                }
                // Run the check and store the result
                IGenericCheckResult checkResult = check.checkValue(modelPruefLoader, i);
                // Perform any required modification of the result
                checkResult = check.modifyResultFor(checkModifier, mwDesc, checkResult);
                ResultType result = checkResult.getResult();
                if (result == ResultType.DO_NOT_STORE) {
                    // Result may not be stored in the db
                    continue;
                }
                String reason = checkResult.getReason();
                String shortReason = checkResult.getShortReason();
                // getReason and getShortReason must not return null, since both are trimmed.
                resultUpdater.addResult(mwDesc.getMwNr(), result, reason.trim(), shortReason.trim());
            }

            /* ProbeCheck require a complete probe. */
            List<IProbeCheck> probeChecks = checkManager.getProbeChecksForParameter(parameter);
            for (IProbeCheck check : probeChecks) {
                if (checkType != CheckType.FULL && check.getCheckType() != CheckType.LIMITED) {
                    // Check is not requested in this run.
                    continue;
                }
                // Run the check and store the result
                IGenericCheckResult checkResult = check.checkProbe(mwDesc, probeData);
                // Perform any required modification of the result
                checkResult = check.modifyResultFor(checkModifier, mwDesc, checkResult);
                ResultType result = checkResult.getResult();
                if (result == ResultType.DO_NOT_STORE) {
                    // Result may not be stored in the db
                    continue;
                }
                String reason = checkResult.getReason();
                String shortReason = checkResult.getShortReason();
                resultUpdater.addResult(mwDesc.getMwNr(), result, reason.trim(), shortReason.trim());
            }
        }
    }

    /**
     * Process one complete measuring series.
     * 
     * @param progressTracker
     *            The into what progress is logged.
     * @param selectedRows
     *            Messreihen keys of the rows to process.
     * @throws IOException
     *             Gets thrown if we get an IO-error.
     * @throws SQLException
     *             If anything goes wroing with the db
     */
    private void processMessReihen(ProgressTracker progressTracker, Set<MessreihenKey> selectedRows) throws IOException,
            SQLException {
        progressTracker.info("");
        progressTracker.info("###");
        progressTracker.info("### Messreihen basierte Tests");
        progressTracker.info("###");
        progressTracker.info("");

        LogHandler logHandler = new LogHandler();
        logHandler.setTracker(progressTracker);
        logHandler.indentInc();

        checkModifier.getExtraMessreihenChecks(options);

        int counter = 1;
        // Process selected messreihen
        final int rowCount = modelMessReihen.getRowCount();
        final int selectedRowCount = selectedRows.size();
        // Walks all model rows and filters them by key. This pass runs before the sort in
        // processProben, so the row order is still the caller's.
        for (int mrRow = 0; mrRow < rowCount; mrRow++) {
            MessreihenKey key = MessreihenKey.messreihenKeyFromModel(modelMessReihen, mrRow);
            if (!selectedRows.contains(key)) {
                continue;
            }
            progressTracker.issue("Messreihe " + counter + " von " + selectedRowCount + "…");

            // Refresh data for row:
            LOGGER.trace("Refreshing refMesswerte…");
            // processMessreihe reads both loaders, so both are pointed at this row first.
            refreshRefModel(mrRow);
            refreshPruefModel(mrRow);

            // Check it.
            LOGGER.debug("Checking messreihe {}.", Integer.valueOf(mrRow));
            logStart(progressTracker, modelMessReihen, mrRow);
            processMessreihe(logHandler, mrRow);
            LOGGER.debug("Messreihe {} done.", Integer.valueOf(mrRow));

            // Increment progress
            progressTracker.setValue(progressTracker.getValue() + 1);
            counter++;
        }
    }

    /**
     * Perform statistical tests and store the results.
     * 
     * @param logHandler
     *            The handler for the output table.
     * @throws SQLException
     *             If anything goes wrong.
     */
    private void processMessreihe(LogHandler logHandler, int mrRow) throws SQLException {
        ResultUpdater resultUpdater = new ResultUpdater(context, dataSource, VIEW_RESULT_LOADER, "BDO_NR", "MW_NR",
                "CHECK_RESULT", "REASON", "REASON_KURZ");

        // Fetch ref messwerte
        final int refRowCount = modelRefLoader.getRowCount();

        // With fewer reference values than the configured minimum, no outlier model is built.
        // Every value the modifier accepts gets NOT_ENOUGH_REFVALUES, and the range marker of this
        // row is left as it was.
        if (refRowCount < options.getMinRefMw()) {
            // Not enough reference values:
            MesswertLoader mwLoader = new MesswertLoader(logHandler, modelPruefLoader, mwLoaderOptions,
                    options.getFactorBg());
            final int mwRowCount = modelPruefLoader.getRowCount();
            for (int rowIdx = 0; rowIdx < mwRowCount; rowIdx++) {
                MwDesc mwDesc = mwLoader.loadCheckMesswert(rowIdx);
                // Is the value to be checked:
                if (!checkModifier.shouldStatCheckMesswert(mwDesc, resultUpdater)) {
                    // Check says no, goto next value
                    continue;
                }
                // Example: 3 reference values with a minimum of 5 give "Zu wenig Referenzwerte:
                // 3<5".
                String reason = String.format("Kein Toleranzband: Zu wenig Referenzwerte: %d<%d", Integer.valueOf(refRowCount),
                        Integer.valueOf(options.getMinRefMw()));
                resultUpdater.addResult(mwDesc.getMwNr(), ResultType.NOT_ENOUGH_REFVALUES, reason, "kein TB");
            }
            // The guard inside logNoCmp always passes here, since refRowCount is below the
            // minimum.
            logNoCmp(logHandler, refRowCount, options.getMinRefMw());
            return;
        }

        // Get the reference values
        MesswertLoader inputMesswerte = new MesswertLoader(logHandler, modelRefLoader, mwLoaderOptions, options.getFactorBg());
        List<MwDesc> refMwList = inputMesswerte.loadRef();

        // Build a model from the reference values using standard deviation and
        // IQR
        List<IOutlierCheck> outlierChecks = new ArrayList<>();

        // Standard deviation
        CombinedOutlierCheck combinedCheck = new CombinedOutlierCheck("TB");
        if (options.isUseStdDev()) {
            IOutlierCheck sdCheck = new StandardDeviationCheck(options.getStdFactor());
            combinedCheck.addCheck(sdCheck);
        }

        // Inter quartile range
        if (options.isUseIqr()) {
            IOutlierCheck iqrCheck = new InterQuartileRangeCheck(options.getIqrFactor());
            combinedCheck.addCheck(iqrCheck);
        }

        if (combinedCheck.getCheckCount() > 0) {
            outlierChecks.add(combinedCheck);
        }

        // Get extra checks from check modifier
        outlierChecks.addAll(checkModifier.getExtraMessreihenChecks(options));

        double rangeMax, rangeMin;
        // The bounds start at the widest finite values. -Double.MAX_VALUE is used because
        // Double.MIN_VALUE is positive. A check that reports only one bound leaves the other one
        // open.
        rangeMin = -Double.MAX_VALUE;
        rangeMax = Double.MAX_VALUE;
        boolean foundRange = false;
        // The range is the intersection of all usable models: the smallest maximum and the largest
        // minimum win. Example: bounds [2, 10] and [3, 12] give [3, 10]. A model that fails to
        // build adds no bound.
        for (IOutlierCheck outlierCheck : outlierChecks) {
            // Build a model from outlierCheck and the messwerte and use it on
            // each messwert
            boolean modelOk = outlierCheck.buildModelFromValues(refMwList);
            logHandler.log(outlierCheck.getSummary());

            // Update the maximum / minimum with the result from the outlier
            // checks
            if (modelOk) {
                Double olMax = outlierCheck.getMaxValue();
                if (olMax != null) {
                    rangeMax = Math.min(rangeMax, olMax.doubleValue());
                    foundRange = true;
                }
                Double olMin = outlierCheck.getMinValue();
                if (olMin != null) {
                    rangeMin = Math.max(rangeMin, olMin.doubleValue());
                    foundRange = true;
                }
            }
        }
        if (foundRange) {
            // String.format without a locale uses the default locale, so the decimal separator can
            // differ. Example: "[3.000 | 10.000]".
            String title = String.format("[%.3f | %.3f]", Double.valueOf(rangeMin), Double.valueOf(rangeMax));
            RangeMarkerData marker = new RangeMarkerData(rangeMin, rangeMax, title);
            MessreihenKey mrKey = MessreihenKey.messreihenKeyFromModel(modelMessReihen, mrRow);
            // Markers are keyed by MessreihenKey so they stay valid after the sort in
            // processProben.
            rangeMarkers.put(mrKey, marker);
        } else {
            MessreihenKey mrKey = MessreihenKey.messreihenKeyFromModel(modelMessReihen, mrRow);
            // Removing the entry when no check produced a bound keeps an earlier marker for this
            // key from being shown.
            rangeMarkers.remove(mrKey);
        }

        // MesswertLoader for the values to be checked:
        MesswertLoader mwLoader = new MesswertLoader(logHandler, modelPruefLoader, mwLoaderOptions, options.getFactorBg());

        int suspectMw = 0;

        // process "prüf" values...
        for (int i = 0; i < modelPruefLoader.getRowCount(); i++) {
            MwDesc mwDesc = mwLoader.loadCheckMesswert(i);

            // Is the value to be checked:
            if (!checkModifier.shouldStatCheckMesswert(mwDesc, resultUpdater)) {
                // Check says no, goto next value
                continue;
            }

            boolean isOutlier = processMesswertInMessreihe(mwDesc, outlierChecks, resultUpdater);
            if (isOutlier) {
                suspectMw++;
            }
        }
        final int myWrongMwCount = mwLoader.getWrongMwCount();
        logEnd(logHandler, myWrongMwCount, suspectMw);
    }

    /**
     * 
     * @param mwDesc
     *            The measured value to be checked.
     * @param outlierChecks
     *            The checks to be run.
     * @param resultUpdater
     *            The updater to store the results in.
     * @throws SQLException
     *             Anything goes wrong.
     * @return {@code true} If at least one of the tests failed.
     */
    private boolean processMesswertInMessreihe(MwDesc mwDesc, List<IOutlierCheck> outlierChecks, ResultUpdater resultUpdater)
            throws SQLException {
        if (mwDesc == null) {
            LOGGER.error("Found null messwert.");
            return false;
        }

        Double refMesswert = mwDesc.getReferenceMesswert();
        // Values without a reference messwert get no result from any check and are not counted as
        // suspicious.
        if (refMesswert == null) {
            // No comparison avaliable
            return false;
        }

        boolean isOutlier = false;

        for (IOutlierCheck outlierCheck : outlierChecks) {
            // Run all checks

            if (!outlierCheck.isModelUsable()) {
                // Check has model, but is unusable, so just add a "not enough
                // reference values" result.
                resultUpdater.addResult(mwDesc.getMwNr(), ResultType.NOT_ENOUGH_REFVALUES, outlierCheck.getSummary(), "kein TB");
                continue;
            }

            // Run the check and store the result
            IGenericCheckResult checkResult = outlierCheck.checkValue(mwDesc);
            // Perform any required modification of the result
            checkResult = outlierCheck.modifyResultFor(checkModifier, mwDesc, checkResult);
            ResultType result = checkResult.getResult();
            // A failed check counts as suspicious even when its result is DO_NOT_STORE, because
            // the flag is set before that filter.
            if (!checkResult.checkPassed()) {
                isOutlier = true;
            }
            if (result == ResultType.DO_NOT_STORE) {
                // Result may not be stored in the db
                continue;
            }
            String reason = checkResult.getReason();
            String shortReason = checkResult.getShortReason();
            resultUpdater.addResult(mwDesc.getMwNr(), result, reason.trim(), shortReason.trim());
        }

        return isOutlier;
    }

    /**
     * Log information on the current message series.
     * 
     * @param log
     *            The tracker to write to.
     * @param model
     *            The model for creating the base data.
     * @param row
     *            The row whose data is to be logged.
     */
    private void logStart(ProgressTracker log, ViewModel model, int row) {
        KeylistManager klManager = optionSource.getViewContext().getInstance(KeylistManager.class);
        String msg;

        Object artProbe = model.getValueAt(row, colIdMrArtProbeNr);
        artProbe = klManager.getKeylist(KEY_LIST_PROBEART).getValue(artProbe);

        Object medium = model.getValueAt(row, colIdMrMediumNr);
        medium = klManager.getKeylist(KEY_LIST_MEDIUM).getValue(medium);

        Object parameter = model.getValueAt(row, colIdMrParameterNr);
        parameter = klManager.getKeylist(KEY_LIST_PARAMETER).getValue(parameter);

        if (colIdMrPnstNR >= 0) {
            Object pnstNr = model.getValueAt(row, colIdMrPnstNR);
            msg = "\n\nProbestelle-Nr.: " + pnstNr + "\nArt-Probe: " + artProbe + "\nMedium: " + medium + "\nParameter: "
                    + parameter;
        } else {
            // TODO: If possible use PRUEF_TEXT or similar.
            Object mstNr = model.getValueAt(row, colIdMrMstNR);
            msg = "\n\nMessstelle-Nr: " + mstNr + "\nArt-Probe: " + artProbe + "\nMedium: " + medium + "\nParameter: "
                    + parameter;
        }
        log.info(msg);
    }

    /**
     * Get the configuration data for the run.
     * 
     * @return The options loaded from the options source passed to
     *         {@link #CpProcessor(OptionSource, long, ViewPanel, CpCheckModifier)}
     */
    private CheckOptions loadOptions() {
        CheckOptions checkOptions = new CheckOptions();
        // Register custom options
        checkModifier.registerExtaOptions(checkOptions);
        checkOptions.loadOptionsFrom(optionSource);
        return checkOptions;
    }

    /**
     * 
     * @return The options loaded in {@link #CpProcessor(OptionSource,
     *         long, ViewPanel, CpCheckModifier)}.
     */
    public CheckOptions getOptions() {
        return options;
    }

    /**
     * 
     * @return The range markers for the plots.
     */
    public Map<MessreihenKey, RangeMarkerData> getRangeMarkers() {
        return rangeMarkers;
    }

    /**
     * @return the selectedMrNrs
     */
    public int[] getSelectedMrNrs() {
        return selectedMrNrs;
    }

    /**
     * @param selectedMrNrs
     *            the selectedMrNrs to set
     */
    public void setSelectedMrNrs(int[] selectedMrNrs) {
        // null is stored as an empty array, which applyInTransaction treats as all rows.
        this.selectedMrNrs = (selectedMrNrs == null) ? new int[]{} : selectedMrNrs;
    }

    /**
     * Delete the results for the specified group.
     * 
     * @param dataSource
     *            The database to use.
     * @param bdoNr
     *            The context number whose results are to be deleted.
     * @return The number of deleted rows.
     * @throws SQLException
     *             If the delete fails.
     */
    public static int clearOldResults(DataSource dataSource, long bdoNr) throws SQLException {
        final String query = "DELETE FROM GEW_CP_RESULTS WHERE BDO_NR=?";
        return SqlExecutor.executeCmd(dataSource, query, new Object[]{Long.valueOf(bdoNr)});
    }

    /**
     * Deletes old results from the result storage in the database for the
     * specified measurements.
     * 
     * @param dataSource
     *            The database to use.
     * @param bdoNr
     *            The context number whose data should be changed.
     * @param mrRow
     *            The row of the measuring series whose old results should be
     *            removed.
     * @return The number of removed rows.
     * @throws IOException
     *             If the load fails for some reason.
     * @throws SQLException
     *             If the delete fails.
     */
    public int clearOldResultsForMr(XCNFDataSource dataSource, long bdoNr, int mrRow) throws IOException, SQLException {
        // Fetch pruef-messwerte
        refreshPruefModel(mrRow);

        // Reads the test loader as just refreshed for mrRow. That refresh also changes the master
        // row for every later user of modelPruefLoader.
        final int mwRowCount = modelPruefLoader.getRowCount();
        final int colIdMwNr = modelPruefLoader.findColumn("MW_NR");
        int deletedCount = 0;
        for (int rowIdx = 0; rowIdx < mwRowCount; rowIdx++) {
            // Rows whose MW_NR reads as -1 are skipped.
            long mwNr = Utils.getValueAsLong(modelPruefLoader, rowIdx, colIdMwNr, -1);
            if (mwNr != -1) {
                deletedCount = deletedCount + Utils.clearOldResultsForMesswert(dataSource, bdoNr, mwNr, false, null);
            }
        }
        return deletedCount;
    }

    /**
     * End the current series in the log table.
     * 
     * @param log
     *            The log to write to.
     * @param wrongMwCount
     *            The number of BG-Flags that had to be corrected in this series
     * @param suspectCount
     *            The number of suspected values that were detected.
     */
    private static void logEnd(LogHandler log, int wrongMwCount, int suspectCount) {
        StringBuilder msg = new StringBuilder();
        // The inconsistent-value line and the OK line are independent, so "OK" is written whenever
        // no value is suspicious, even after inconsistent BG values were reported.
        if (wrongMwCount > 0) {
            msg.append("        ---> ").append(wrongMwCount).append(" inkonsistente (BG!) Messwerte!\n");
        }
        if (suspectCount > 0) {
            msg.append("        ---> ").append(suspectCount).append(" auffällige Messwerte!\n");
        } else {
            msg.append("        ---> OK");
        }
        log.log(msg.toString());
    }

    /**
     * Logs if not enough reference values were found.
     * 
     * @param log
     *            The log to write to.
     * @param cmpRows
     *            The number of found comparison rows.
     * @param minMw
     *            The minimum number of comparison rows required.
     */
    private static void logNoCmp(LogHandler log, int cmpRows, int minMw) {
        // Nothing is logged when enough comparison values exist.
        if (cmpRows >= minMw) {
            return;
        }

        String msg;
        if (cmpRows == 0) {
            msg = "        ---> keine Vergleichs-Messwerte!";
        } else {
            msg = "        ---> nur " + cmpRows + " (< " + minMw + ") Vergleichs-Messwerte!";
        }
        log.log(msg);
    }

}
