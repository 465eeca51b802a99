/*
 * Compares measured statistics against the limit values of one limit list and shows the result in
 * a generated view frame. makeFrame stores the chosen evaluation row and runs mFrame on a
 * background Processor behind a cancellable progress dialog. mFrame first reads the selection,
 * periods, limit list, media, sample types and measuring-point descriptors into fields and
 * initialises the Analysis, then builds the view models and fills them. fillGuiModel walks each
 * measuring point, period section and sample type, and fillMst and fillRow write one detail row
 * per applicable limit-list row. Per-row state (myBer, anzahlMw, grwOben, myUsedBer) passes
 * between these methods through fields, so the call order inside fillRow matters; when myGesamt is
 * set, a master view also gets one row per point and period.
 */
package gew.ausw.ggwlneu;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;

import gew.GrwCondSet;
import gew.ausw.Analysis;
import gew.ausw.AuswCmdPanel;
import gew.ausw.AuswGuete;
import gew.ausw.AuswViewPanel;
import gew.ausw.DefaultAnalysisContext;
import gew.ausw.DefaultGesamtZeitraumFormatter;
import gew.ausw.IAusw;
import gew.ausw.IGesamt;
import gew.ausw.IGueteAusw;
import gew.ausw.MstDesc;
import gew.ausw.SelectBdoAnalyzer;
import gew.ausw.StandardAnalysis;
import gew.ausw.StandardGueteAusw;
import gew.ausw.StatisticAdapter;
import gew.ausw.UsrDefAusw;
import gew.ausw.Zeitraum;
import gew.ausw.ZeitraumBuilder;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.JInternalFrame;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.Sortable;
import xcnf.core.view.model.SorterViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.TableModels;

public class AuswGGWL implements IAusw {
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Statistic codes that getStat passes to the Analysis; getStatistics recognises the same
     * numbers in BERECHNUNG_NR (1, 2, 3, 4, 100, 101, 102), and fillRow reads N_INDEX as the
     * number of values.
     */
    protected final static Integer N_INDEX = 1;
    protected final static Integer KL_BG_INDEX = 100;
    private final static Integer GR_BG_INDEX = 101;
    private final static Integer KL_NG_INDEX = 102;
    protected final static Integer MW_INDEX = 4;
    protected final static Integer MW2_INDEX = 5;
    protected final static Integer MAX_INDEX = 3;
    protected final static Integer MIN_INDEX = 2;
    /**
     * Only recorded in myUsedBer when a mean has just one value; getStatistic never passes it to
     * getStat.
     */
    protected final static Integer EW_INDEX = 0;
    protected final String myViewName;
    /**
     * Key read from GRW_LISTE_NR; it is concatenated into the limit-list model filter and handed
     * to the detail sorter.
     */
    protected Object myGrwListeNr;
    /**
     * Calculation code of the limit-list row being filled; fillMst sets it and getStatistic reads
     * it for the same row.
     */
    protected Integer myBer;
    protected ViewModel myAuswModel;
    protected int myAuswRow;
    private final ViewContext viewContext;
    private IGueteAusw myGueteAusw;
    private Analysis myAnalysis;
    private ViewModel myMesswertGueteModel;
    private ViewFrame myViewFrame;
    private ViewPanel myViewPanel;
    protected SimpleFilterModel myViewModel;
    private Date myStartDate;
    private Date myEndDate;
    /**
     * Statistic codes built by getStatistics; they go into the analysis context and to the detail
     * sorter.
     */
    private Integer[] myStatistic;
    /**
     * Period type numbers from ZEITRAEUME in input order; makeZeitraeume expands each one into
     * sections.
     */
    private Integer[] myZeitraumTypen;
    /**
     * myZrTyp, myZrLabel, myZrStartDate and myZrEndDate are parallel arrays filled by
     * makeZeitraeume, so index i in each of them describes the same period section.
     */
    private Integer[] myZrTyp;
    private String[] myZrLabel;
    private Date[] myZrStartDate;
    private Date[] myZrEndDate;
    private MstDesc[] myMstList;
    private Integer[] myMediumList;
    private Integer[] myArtProbeList;
    /**
     * Limit-list rows; fillMst turns each one into at most one detail row per measuring point,
     * period section and sample type.
     */
    private ViewModel myGrwListModel;
    private GrwCondSet myGrwCondSet;
    /**
     * True while the current row's limit is an upper bound; getGrw sets it, and getStatistic and
     * getEinhaltung read it for the same row.
     */
    protected boolean grwOben = true;
    /**
     * Value count of the row being filled, 0 when the count statistic is null; most derived-column
     * methods return null while it is 0.
     */
    protected int anzahlMw;
    /**
     * Statistic actually used for KENNWERT, written to the STATISTIK column.
     */
    protected Integer myUsedBer;
    /**
     * Chooses the master/detail layout over the single view; getGesamt clears it here.
     */
    protected boolean myGesamt;
    protected IGesamt myGesamtKlasse;
    /**
     * Stays null unless the master layout is built, which is why fillGuiModel checks it before
     * toggling listeners.
     */
    private SimpleFilterModel myMasterModel;
    private UsrDefAusw myUsrDefAusw;
    protected AbstractColumnDesc myFormatCd;
    private DefaultAnalysisContext analysisContext;
    /**
     * Empty unless determineWrrltypMessjahr found a value for the limit list.
     */
    private Optional<Number> wrrlTypMessjahr = Optional.empty();
    private Long mySelNr;
    /**
     * Also read by print and println, which report nothing while it is null.
     */
    private Processor processor;

    public AuswGGWL(final ViewContext viewContext) {
        this(viewContext, "GEW_AUSW_GGWL_TPL");
    }

    /**
     * Lets the caller pass another template view name; createDefaultViewFrame builds the single
     * view from it.
     */
    protected AuswGGWL(final ViewContext viewContext, final String viewName) {
        this.viewContext = viewContext;
        this.myViewName = viewName;
    }

    @Override
    public final ViewContext getViewContext() {
        return viewContext;
    }

    /**
     * Stores the evaluation model and row for mFrame, then runs mFrame through a Processor on a
     * background worker behind a cancellable progress dialog. Cancellation returns null. An
     * ExecutionException is logged masked, and whatever myViewFrame holds is returned, which is
     * null if mFrame failed before the frame was created.
     */
    @Override
    public JInternalFrame makeFrame(final ViewModel model, final int row) throws Exception {
        myAuswModel = model;
        myAuswRow = row;
        // Extract GUI-Dialog
        final JDialogs.Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog>
            dialog = JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Auswertungs-Protokoll");
        try {
            if (viewContext == null) {
                // should never occur
                throw new IllegalStateException("Context not initialised!");
            }
            // Assigned before the worker starts so that print and println have a Processor to
            // report through.
            processor = new Processor(this);
            SwingWorkers.doInBackgroundVerboseCancellable(processor, dialog);
        } catch (CancellationException ignored) {
            logger.debug("Cancelled or interrupted.", ignored);
            return null;
        } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
            Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
        }
        return myViewFrame;
    }

    /**
     * Reports progress text through the Processor's tracker and does nothing while no Processor
     * exists.
     */
    private void print(final String text) {
        if (null == processor) {
            return;
        }
        processor.getProgressTracker().info(text, true);
    }

    /**
     * Same as print, but uses the single-argument info call.
     */
    private void println(final String text) {
        if (null == processor) {
            return;
        }
        processor.getProgressTracker().info(text);
    }

    /**
     * Lets mFrame stop between stages when the current thread's interrupt flag is set;
     * isInterrupted reads the flag without clearing it.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Interrupted.");
        }
    }

    /**
     * The order of steps matters. myFormatCd must exist before getStat rounds values, and the
     * selection dates must be set before getZeitraeume and makeZeitraeume read them. The
     * limit-list model must exist before getMediumList and getUserDefinedStatistics, and
     * initAnalysis must run before the points, sample types and frame are built. Each stage is
     * timed and reported, with checkInterrupted between stages.
     */
    private void mFrame() throws Exception {
        getFormatCd(myAuswModel, myAuswRow);
        // The evaluation cannot run without a quality selection, so a null SEL_GUETE_NR stops it
        // with a user error.
        final Long selNr = (Long) ViewModels.getValueAt(myAuswModel, myAuswRow, "SEL_GUETE_NR", Long.class);
        if (selNr == null) {
            throw new UserErrorException("Selektion Güte ist null");
        }
        mySelNr = selNr;
        long prevMillis = Calendar.getInstance().getTimeInMillis();
        print("Initialisierung ...  ");
        myGueteAusw = new StandardGueteAusw(getViewContext());
        // The returned measured-value model supplies the select query, the sorter source and the
        // copy that getEwModel makes.
        myMesswertGueteModel = myGueteAusw.prepareSelect(selNr);
        myAnalysis = new StandardAnalysis(myAuswModel.getViewContext());
        myStatistic = getStatistics();
        myStartDate = myGueteAusw.getSelStartDate();
        myEndDate = myGueteAusw.getSelEndDate();
        analysisContext = new DefaultAnalysisContext();
        // The query is built from that model together with the valid-BG flag and number of the
        // evaluation row.
        analysisContext.query = AuswGuete.getSelectQuery(myMesswertGueteModel, false, hasValidBg(), getValidBgNr());
        analysisContext.statistics = myStatistic;
        analysisContext.factorBG = AuswGuete.getFaktorBg(myAuswModel, myAuswRow);
        // NG uses the same factor as BG.
        analysisContext.factorNG = analysisContext.factorBG;
        // Erwartete Zeiträume ermitteln
        analysisContext.periods = getZeitraeume();
        // Bit flags of the period types, summed by getZeitraeume.
        final int zeitraeume = analysisContext.periods;
        // benutzerdefinierte Periode
        if ((zeitraeume & 0x8000) != 0) {
            final String lowerBoundPattern = (String) ViewModels.getValueAt(
                myAuswModel, myAuswRow, "W_PERIODE_VON", String.class);
            final String upperBoundPattern = (String) ViewModels.getValueAt(
                myAuswModel, myAuswRow, "W_PERIODE_BIS", String.class);
            analysisContext.setUserDefinedPeriod(DefaultAnalysisContext.parseUserDefinedPeriod(
                lowerBoundPattern, upperBoundPattern));
        }
        // benutzerdefinierter Zeitraum
        if ((zeitraeume & 0x4000) != 0) {
            final Date lowerBoundInclusive = (Date) ViewModels.getValueAt(
                myAuswModel, myAuswRow, "W_ZR_VON", Date.class);
            if (lowerBoundInclusive == null) {
                throw new UserErrorException("\"wählbarer Zeitraum von\" ist null");
            }
            final Date upperBoundExclusive = (Date) ViewModels.getValueAt(
                myAuswModel, myAuswRow, "W_ZR_BIS", Date.class);
            if (upperBoundExclusive == null) {
                throw new UserErrorException("\"wählbarer Zeitraum bis\" ist null");
            }
            analysisContext.setUserDefinedTimeframe(Range.closedOpen(lowerBoundInclusive, upperBoundExclusive));
        }
        determineGrwConditions();
        // The fallback in getMediumList reads myGrwListModel, so this must follow
        // determineGrwConditions.
        myMediumList = getMediumList(myAuswModel, myAuswRow, "MEDIEN");
        getUserDefinedStatistics(analysisContext);
        // For the any-sample-type choice the statistics are checked first, and setCube(true) is
        // applied before initAnalysis reads the context.
        if (AuswGuete.includesAnyArtProbe(myAuswModel, myAuswRow, "ARTEN_PROBE")) {
            AuswGuete.checkAnyArtPobeCompatibility(analysisContext.statistics);
            analysisContext.setCube(true);
        }
        myAnalysis.initAnalysis(analysisContext);
        checkInterrupted();
        // Needs myAnalysis and myGueteAusw, so it has to run after initAnalysis and before
        // myGueteAusw is cleared.
        determineMstDescriptors();
        myArtProbeList = AuswGuete.getArtProbeList(selNr, myAnalysis, myAuswModel, myAuswRow, "ARTEN_PROBE");
        // Hooks for subclasses: makeOthers does nothing here, and getGesamt clears myGesamt, which
        // createViewFrame and fillGuiModel read.
        makeOthers();
        getGesamt();
        final Long bdoNr = (Long) ViewModels.getValueAt(myAuswModel, myAuswRow, "BDO_NR", Long.class);
        createViewFrame(myViewName, bdoNr);
        long currMillis = Calendar.getInstance().getTimeInMillis();
        println(Utilities.formatTimeInterval(currMillis - prevMillis));
        prevMillis = currMillis;
        checkInterrupted();
        print("Selektion/Berechnung ...  ");
        fillGuiModel();
        currMillis = Calendar.getInstance().getTimeInMillis();
        println(Utilities.formatTimeInterval(currMillis - prevMillis));
        prevMillis = currMillis;
        checkInterrupted();
        // myGueteAusw is no longer read after filling, so its reference is dropped here.
        myGueteAusw = null;
        print("Sortierung ...");
        myViewFrame.getViewPanel().sortOnLoad();
        if (myGesamt) {
            myViewPanel.sortOnLoad();
        }
        // Runs after sorting because it finds each row's dates by its ZEITRAUM label, not by row
        // position.
        fillDateColumns();
        currMillis = Calendar.getInstance().getTimeInMillis();
        print(Utilities.formatTimeInterval(currMillis - prevMillis));
        checkInterrupted();
        myViewModel.confirm();
        if (myGesamt) {
            myMasterModel.confirm();
        }
    }

    protected void fillDateColumns() {
        // Skips the whole step when the END_DATE column index is not below the model's column
        // count.
        if (myViewModel.getColumnCount() <= ViewModels.findColumn(myViewModel, "END_DATE")) {
            return;
        }

        // Rows whose ZEITRAUM matches no section keep their date columns unchanged.
        for (int i = 0; i < myViewModel.getRowCount(); i++) {
            final Date[] dates = getZeitraumDates(i);
            if (dates == null) {
                continue;
            }
            ViewModels.setValueAt(myViewModel, dates[0], i, "START_DATE");
            ViewModels.setValueAt(myViewModel, dates[1], i, "END_DATE");
        }
    }

    /**
     * Builds an array parallel to analysisContext.statistics. Codes above 1000 get their text from
     * UsrDefAusw, which is created on first need, and every other entry stays null. Example:
     * statistics [4, 1001] give [null, text for 1001]. This needs myMediumList and myGrwListModel
     * to be set already.
     */
    private void getUserDefinedStatistics(final DefaultAnalysisContext analysisContext) {
        String[] columns = null;
        final String[] uds = new String[analysisContext.statistics.length];
        for (int i = 0; i < uds.length; i++) {
            uds[i] = null;
            if (analysisContext.statistics[i] != null) {
                final int statistic = analysisContext.statistics[i];
                if (statistic > 1000) {
                    if (myUsrDefAusw == null) {
                        myUsrDefAusw = new UsrDefAusw();
                    }

                    uds[i] = myUsrDefAusw.getUsrDefStatistic(statistic, analysisContext.statistics[i], myMediumList, myGrwListModel);
                }
            }

        }
        analysisContext.userDefinedColumns = columns;
        analysisContext.userDefinedStatistics = uds;
    }

    protected void getGesamt() {
        myGesamt = false;
    }

    /**
     * True when the evaluation row has a VALID_BG_NR.
     */
    private boolean hasValidBg() {
        return getValidBgNr() != null;
    }

    private Object getValidBgNr() {
        return TableModels.getValueAtQuietly(myAuswModel, myAuswRow, "VALID_BG_NR");
    }

    private Object getBdoName() {
        return ViewModels.getValueAtQuietly(myAuswModel, myAuswRow, "BDO_NAME");
    }

    /**
     * Uses the media chosen in the evaluation row, in their configured order. With none chosen it
     * falls back to the distinct MEDIUM_NR values of the limit list in first-appearance order, so
     * limit rows with media 3, 1, 3 give [3, 1].
     */
    private Integer[] getMediumList(final ViewModel viewModel, final int row, final String columnName) {
        final Integer[] medien = AuswGuete.getOrderedChoice(viewModel, row, columnName, AuswGuete.MEDIUM_KEYLIST);
        if (medien.length != 0) {
            return medien;
        }
        final List<Integer> mediumNrs = new ArrayList<>();
        final int rows = myGrwListModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Integer medNr = (Integer) ViewModels.getValueAt(myGrwListModel, i, "MEDIUM_NR", Integer.class);
            if (!mediumNrs.contains(medNr)) {
                mediumNrs.add(medNr);
            }
        }
        return mediumNrs.toArray(Integer[]::new);
    }

    /**
     * Sums the whitespace-separated period type numbers into one value and stores the single types
     * in myZeitraumTypen. A null or empty column gives 0 and an empty array, and a non-numeric
     * token throws NumberFormatException. Example: "2 16384" gives 16386.
     */
    private Integer getZeitraeume() {
        final String zeitraeume =
            Strings.nullToEmpty(
                (String) ViewModels.getValueAt(myAuswModel, myAuswRow, "ZEITRAEUME", String.class));
        int count = 0;
        int zri = 0;
        StringTokenizer tokenizer = new StringTokenizer(zeitraeume);
        while (tokenizer.hasMoreTokens()) {
            zri += Integer.parseInt(tokenizer.nextToken());
            count++;
        }
        // ohne Selektionszeitraum den Gesamtzeitraum einbeziehen
        if ((myStartDate == null) || (myEndDate == null)) {
            // Without selection dates, bit 1 is added to the value passed to the Analysis, but
            // myZeitraumTypen does not get it. Example: 16386 becomes 16387.
            zri |= 1;
        }
        myZeitraumTypen = new Integer[count];
        count = 0;
        // A second pass is needed because the first one only counted tokens to size the array.
        tokenizer = new StringTokenizer(zeitraeume);
        while (tokenizer.hasMoreTokens()) {
            myZeitraumTypen[count++] = Integer.valueOf(tokenizer.nextToken());
        }
        return zri;
    }

    protected void makeOthers() {
    }

    /**
     * Takes the calculation codes configured for the limit list in row order and appends each
     * missing basic code in the order N, KL_BG, GR_BG, KL_NG, MW, MAX, MIN. fillRow and
     * getStatistic request these codes. Example: configured codes 4 and 1 give [4, 1, 100, 101,
     * 102, 3, 2]. Other codes are kept as they are, and duplicates are not removed.
     */
    private Integer[] getStatistics() {
        final Object grwListeNr = ViewModels.getValueAt(myAuswModel, myAuswRow, "GRW_LISTE_NR");

        final ViewModel ofwAuswBerModel = ViewModelGenerators.generateViewModel(viewContext, "OFW_AUSW_BER",
                                                                                "GRW_LISTE_NR=" + grwListeNr);

        boolean hasMw = false;
        boolean hasN = false;
        boolean hasKlBg = false;
        boolean hasGrBg = false;
        boolean hasKlNg = false;
        boolean hasMax = false;
        boolean hasMin = false;
        final int rows = ofwAuswBerModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Integer ber = (Integer) ViewModels.getValueAt(ofwAuswBerModel, i, "BERECHNUNG_NR", Integer.class);
            switch (ber) {
                case 1:
                    hasN = true;
                    break;
                case 2:
                    hasMin = true;
                    break;
                case 3:
                    hasMax = true;
                    break;
                case 4:
                    hasMw = true;
                    break;
                case 100:
                    hasKlBg = true;
                    break;
                case 101:
                    hasGrBg = true;
                    break;
                case 102:
                    hasKlNg = true;
                    break;
                default:
                    break;
            }
        }

        // Counts the missing codes so the array is sized exactly: configured rows plus missing
        // codes.
        int add = 0;
        if (!hasN) {
            add++;
        }
        if (!hasKlBg) {
            add++;
        }
        if (!hasGrBg) {
            add++;
        }
        if (!hasKlNg) {
            add++;
        }
        if (!hasMw) {
            add++;
        }
        if (!hasMax) {
            add++;
        }
        if (!hasMin) {
            add++;
        }
        final Integer[] statistics = new Integer[rows + add];
        int i;
        for (i = 0; i < rows; i++) {
            final Integer ber = (Integer) ViewModels.getValueAt(ofwAuswBerModel, i, "BERECHNUNG_NR", Integer.class);
            statistics[i] = ber;
        }
        if (!hasN) {
            statistics[i++] = N_INDEX;
        }
        if (!hasKlBg) {
            statistics[i++] = KL_BG_INDEX;
        }
        if (!hasGrBg) {
            statistics[i++] = GR_BG_INDEX;
        }
        if (!hasKlNg) {
            statistics[i++] = KL_NG_INDEX;
        }
        if (!hasMw) {
            statistics[i++] = MW_INDEX;
        }
        if (!hasMax) {
            statistics[i++] = MAX_INDEX;
        }
        if (!hasMin) {
            // The last slot needs no increment.
            statistics[i] = MIN_INDEX;
        }
        return statistics;
    }

    /**
     * Builds the master/detail layout. The master model gets one row per point and period section,
     * so 2 points and 3 sections give 6 rows. The detail model is taken from the first tab of the
     * master panel. Both sorters use the measured-value model as source when they are
     * GgwlCtrlSort, but only the detail sorter also gets media, sample types, statistics and the
     * limit-list key.
     */
    private void createGesamtViewFrame(final Long bdoNr) {
        int rows = myMstList.length * myZrLabel.length;
        ViewFrameGenerator vfg = ViewFrameGenerator.generator(viewContext);
        vfg.viewName("GEW_AUSW_GKL_MASTER_TPL");
        vfg.noData(true);
        myMasterModel = (SimpleFilterModel) vfg.generateViewModel();
        myMasterModel.init(rows);
        myMasterModel.configure();
        if (myMasterModel.getBaseModel() instanceof SorterViewModel) {
            final SorterViewModel svm = (SorterViewModel) myMasterModel.getBaseModel();
            svm.parseParams();
            final Sortable sorter = svm.getSorter();
            sorter.setSrcModel(myMesswertGueteModel);
            if (sorter instanceof GgwlCtrlSort) {
                final GgwlCtrlSort mwSort = ((GgwlCtrlSort) sorter);
                // Zeitraumliste füllen
                mwSort.setZeitraumListe(myZrLabel);
            }
        }
        vfg.setViewModel(myMasterModel);
        final ViewPanel viewPanel = vfg.generateViewPanel();
        if (viewPanel instanceof AuswViewPanel) {
            ((AuswViewPanel) viewPanel).setBdoNr(bdoNr);
        }
        viewPanel.init();
        vfg.setViewPanel(viewPanel);
        final Object bdoName = getBdoName();
        if (bdoName != null) {
            final ViewDesc viewDesc = myMasterModel.getViewDesc();
            // Appends " - " and the BDO name to the title when a name exists.
            viewDesc.setViewTitle(viewDesc.getViewTitle() + " - " + bdoName);
        }
        myViewFrame = vfg.generateViewFrame();
        myViewPanel = myViewFrame.getViewPanel();
        AuswCmdPanel cmd = (AuswCmdPanel) myViewPanel.getCmdPanel();
        cmd.setAusw(this);
        cmd.omitEw();

        final TabbedViewPanel tvp = myViewPanel.getTabbedViewPanel();
        final ViewPanel detailPanel = tvp.getPanel(0);
        cmd = (AuswCmdPanel) detailPanel.getCmdPanel();
        cmd.setAusw(this);

        myViewModel = (SimpleFilterModel) detailPanel.getViewModel();
        // Example: 3 sections, 2 sample types and 5 applicable limit rows summed over all points
        // give 30 rows. fillMst may insert more, and fillGuiModel deletes the unused ones.
        rows = myZrLabel.length * myArtProbeList.length * this.getGrwCount();
        myViewModel.init(rows);
        myViewModel.configure();
        if (myViewModel.getBaseModel() instanceof SorterViewModel) {
            final SorterViewModel svm = (SorterViewModel) myViewModel.getBaseModel();
            svm.parseParams();
            final Sortable sorter = svm.getSorter();
            sorter.setSrcModel(myMesswertGueteModel);
            if (sorter instanceof GgwlCtrlSort) {
                final GgwlCtrlSort mwSort = ((GgwlCtrlSort) sorter);
                // Zeitraumliste füllen
                mwSort.setZeitraumListe(myZrLabel);
                mwSort.setMediumListe(myMediumList);
                mwSort.setArtProbeListe(myArtProbeList);
                mwSort.setBerechnungListe(myStatistic);
                mwSort.setGrwListeNr(myGrwListeNr);
            }
        }
    }

    /**
     * Single-view layout from the given template, sized and sorter-configured like the detail
     * model of the master layout, with the BDO number and name attached when present.
     */
    private void createDefaultViewFrame(final String tplView, final Long bdoNr) {
        final int rows = myZrLabel.length * myArtProbeList.length * this.getGrwCount();
        ViewFrameGenerator vfg = ViewFrameGenerator.generator(viewContext);
        vfg.viewName(tplView);
        vfg.noData(true);
        myViewModel = (SimpleFilterModel) vfg.generateViewModel();
        myViewModel.init(rows);
        myViewModel.configure();
        if (myViewModel.getBaseModel() instanceof SorterViewModel) {
            final SorterViewModel svm = (SorterViewModel) myViewModel.getBaseModel();
            svm.parseParams();
            final Sortable sorter = svm.getSorter();
            sorter.setSrcModel(myMesswertGueteModel);
            if (sorter instanceof GgwlCtrlSort) {
                final GgwlCtrlSort mwSort = ((GgwlCtrlSort) sorter);
                // Zeitraumliste füllen
                mwSort.setZeitraumListe(myZrLabel);
                mwSort.setMediumListe(myMediumList);
                mwSort.setArtProbeListe(myArtProbeList);
                mwSort.setBerechnungListe(myStatistic);
                mwSort.setGrwListeNr(myGrwListeNr);
            }
        }
        vfg.setViewModel(myViewModel, myViewModel.getViewDesc());
        ViewPanel viewPanel = vfg.generateViewPanel();
        if (viewPanel instanceof AuswViewPanel) {
            ((AuswViewPanel) viewPanel).setBdoNr(bdoNr);
        }
        viewPanel.init();
        vfg.setViewPanel(viewPanel);
        final Object bdoName = getBdoName();
        if (bdoName != null) {
            final ViewDesc viewDesc = viewPanel.getViewDesc();
            final String title = viewDesc.getViewTitle();
            viewDesc.setViewTitle(title + " - " + bdoName);
        }
        myViewFrame = vfg.generateViewFrame();
        myViewPanel = myViewFrame.getViewPanel();
        final AuswCmdPanel cmd = (AuswCmdPanel) myViewPanel.getCmdPanel();
        cmd.setAusw(this);
    }


    private void createViewFrame(final String tplView, final Long bdoNr) {
        // Runs first because both layouts size their models from myZrLabel.
        makeZeitraeume();
        if (myGesamt) {
            createGesamtViewFrame(bdoNr);
        } else {
            createDefaultViewFrame(tplView, bdoNr);
        }
    }

    /**
     * Counts, over all measuring points, the limit-list rows that myGrwCondSet accepts for that
     * point's gesamtHaerte and gewTyp. The count only presizes the detail model: points with 4 and
     * 3 applicable rows give 7.
     */
    private int getGrwCount() {
        int count = 0;
        final int rows = myGrwListModel.getRowCount();
        for (final MstDesc md: myMstList) {
            for (int grw = 0; grw < rows; grw++) {
                if (myGrwCondSet.isApplicable(myGrwListModel, grw, md.gesamtHaerte, md.gewTyp)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Turns the period types into labelled sections. A missing selection bound is taken from the
     * overall range the Analysis reports, or from 1.1.1900 or 1.1.2100 when that endpoint is null.
     * Each type's sections are appended in type order and then copied into the parallel myZr
     * arrays.
     */
    private void makeZeitraeume() {
        if ((myStartDate == null) || (myEndDate == null)) {
            Range<Date> range = myAnalysis.getRange(null, null, null, null, null, null);
            if (myStartDate == null) {
                myStartDate = Objects.requireNonNullElseGet(range.lowerEndpoint(),
                    () -> (Date) ColumnDescDate.parseDateValue("1.1.1900"));
            }
            if (myEndDate == null) {
                myEndDate = Objects.requireNonNullElseGet(range.upperEndpoint(),
                    () -> (Date) ColumnDescDate.parseDateValue("1.1.2100"));
            }
        }
        final Range<Date> wholePeriodCovered = Range.closed(myStartDate, myEndDate);
        final ArrayList<Zeitraum.Section> allSections = new ArrayList<>();
        for (final Integer typ: myZeitraumTypen) {
            final ZeitraumBuilder zeitraumBuilder = ZeitraumBuilder.newBuilder(typ, wholePeriodCovered);
            switch (typ) {
                // Whole-period sections get labels from the formatter chosen by
                // ZEITRAUM_FORMAT_NR.
                case 1:
                    final Integer formatType = (Integer) ViewModels.getValueAt(
                        myAuswModel, myAuswRow, "ZEITRAUM_FORMAT_NR", Integer.class);
                    final Function<Range<Date>, String> formatter = DefaultGesamtZeitraumFormatter
                        .newDefaultGesamtZeitraumFormatter(formatType);
                    zeitraumBuilder.withCustomSectionLabelFormatter(formatter);
                    break;
                // These two types use the timeframe and period that mFrame stored in the analysis
                // context.
                case 0x4000:
                    zeitraumBuilder.withCustomRange(analysisContext.getUserDefinedTimeframe());
                    break;
                case 0x8000:
                    zeitraumBuilder.withCustomPeriod(analysisContext.getUserDefinedPeriod());
                    break;
                default:
                    break;
            }
            final Zeitraum zeitraum = zeitraumBuilder.build();
            Iterables.addAll(allSections, zeitraum);
        }
        final int sectionCount = allSections.size();
        myZrTyp = new Integer[sectionCount];
        myZrLabel = new String[sectionCount];
        myZrStartDate = new Date[sectionCount];
        myZrEndDate = new Date[sectionCount];
        // With no sections the arrays stay empty, so fillGuiModel fills no rows at all.
        if (sectionCount == 0) {
            return;
        }
        int index = 0;
        for (final Zeitraum.Section section: allSections) {
            myZrTyp[index] = section.getType();
            myZrLabel[index] = section.getLabel();
            myZrStartDate[index] = section.getRange().lowerEndpoint();
            myZrEndDate[index] = section.getRange().upperEndpoint();
            index++;
        }
    }

    /**
     * Disables listeners for the bulk write and re-enables them at the end. row is the next free
     * detail row and mstRow the master row. Each point and section pair fills all its sample types
     * through fillMst, which returns the next free row. In the master layout myGesamtKlasse is
     * reset per pair, and its result and colours are written once the pair's detail rows are done.
     */
    private void fillGuiModel() {
        if (myMasterModel != null) {
            myMasterModel.setListenersDisabled(true);
        }
        myViewModel.setListenersDisabled(true);
        int row = 0;
        int mstRow = 0;
        for (int mst = 0; mst < myMstList.length; mst++) {
            for (int z = 0; z < myZrLabel.length; z++) {
                final int zrTyp = myZrTyp[z];
                final String zrLabel = myZrLabel[z];
                final Date zrDate = myZrStartDate[z];
                final MstDesc md = myMstList[mst];
                if (myGesamt) {
                    myGesamtKlasse.reset();
                    ViewModels.silentSetValue(myMasterModel, md.gewNr, mstRow, "GEW_NR");
                    ViewModels.silentSetValue(myMasterModel, md.mstNr, mstRow, "MST_NR");
                    ViewModels.silentSetValue(myMasterModel, md.name, mstRow, "MST_NAME");
                    ViewModels.silentSetValueQuietly(myMasterModel, md.gcode, mstRow, "GCODE");
                    ViewModels.silentSetValue(myMasterModel, md.pnstNr, mstRow, "PNST_NR");
                    ViewModels.silentSetValue(myMasterModel, md.pnst, mstRow, "PNST");
                    ViewModels.silentSetValue(myMasterModel, zrLabel, mstRow, "ZEITRAUM");
                }
                final int startRow = row;
                for (final Integer element : myArtProbeList) {
                    row = fillMst(row, md, zrTyp, zrLabel, zrDate, element);
                }
                if (myGesamt) {
                    final Object val = myGesamtKlasse.getGesamt();
                    ViewModels.silentSetValue(myMasterModel, val, mstRow, "GUETE_KLASSE");
                    final int bgColour = myGesamtKlasse.getBgColour();
                    ViewModels.silentSetValue(myMasterModel, bgColour, mstRow, "BG_FARBE");
                    final int fgColour = myGesamtKlasse.getFgColour();
                    ViewModels.silentSetValue(myMasterModel, fgColour, mstRow, "FG_FARBE");
                }
                // Scans only the detail rows written for this pair; fillRow sets PRB to false on
                // each, so the casts meet no null.
                final boolean bem = IntStream.range(startRow, row)
                    .anyMatch(currentRow -> (Boolean) ViewModels.getValueAt(myViewModel, currentRow, "PRB", Boolean.class));
                if ((myGesamt) && (bem)) {
                    ViewModels.silentSetValue(myMasterModel, Boolean.TRUE, mstRow, "PRB");
                    ViewModels.silentSetValue(myMasterModel, "siehe Bemerkungen in Messgrößen", mstRow, "BEMERKUNGEN");
                }
                mstRow++;
            }
        }
        final int rows = myViewModel.getRowCount();
        // Rows past the last filled one are deleted from the end so that the remaining indexes
        // stay valid. Example: 30 presized rows with 27 filled deletes rows 29, 28 and 27.
        for (int i = rows - 1; i >= row; i--) {
            myViewModel.deleteRow(i);
        }
        myViewModel.setListenersDisabled(false);
        if (myMasterModel != null) {
            myMasterModel.setListenersDisabled(false);
        }
    }

    protected void addForGesamt(final int row) {
    }

    /**
     * Writes one detail row per limit-list row that applies to the point and returns the next free
     * row. A row that does not apply is skipped, except when the point's gesamtHaerte is null and
     * myGrwCondSet.isGh accepts the row. Then one row per medium/parameter/calculation/type key is
     * written with a remark, and a model row is inserted because getGrwCount did not count it.
     */
    private int fillMst(int row, final MstDesc mstDesc, final int zrTyp, final String zrLabel, final Date zrDate,
                        final Integer artProbe) {
        // The keys are kept only for this one call, so duplicates are suppressed within one point,
        // section and sample type. Example key: 3/17/4/null.
        final Set<String> handeledKeys = new HashSet<>();
        final int parSize = myGrwListModel.getRowCount(); // Anzahl GrenzwertParameter
        for (int grw = 0; grw < parSize; grw++) {

            final Integer medNr =
                (Integer) ViewModels.getValueAt(myGrwListModel, grw, "MEDIUM_NR", Integer.class);
            final Integer parNr =
                (Integer) ViewModels.getValueAt(myGrwListModel, grw, "PARAMETER_NR", Integer.class);
            final Integer dimension =
                (Integer) ViewModels.getValueAt(myGrwListModel, grw, "DIMENSION_NR", Integer.class);
            // Stored in a field because getStatistic, called from fillRow, reads it.
            myBer =
                (Integer) ViewModels.getValueAt(myGrwListModel, grw,
                                                "BERECHNUNG_NR",
                                                Integer.class); // Berechnungsvariante
            final String typ =
                (String) ViewModels.getValueAtQuietly(myGrwListModel, grw, "TYP",
                                                String.class);
            final String bed =
                (String) ViewModels.getValueAt(myGrwListModel, grw, "BEDINGUNGEN",
                                               String.class);
            final Integer sortierung =
                (Integer) ViewModels.getValueAt(myGrwListModel, grw, "SORTIERUNG", Integer.class);
            if (!myGrwCondSet.isApplicable(myGrwListModel, grw, mstDesc.gesamtHaerte, mstDesc.gewTyp)) {
                final String grwKey;
                if ((mstDesc.gesamtHaerte == null) && (myGrwCondSet.isGh(myGrwListModel, grw))) {
                    grwKey = medNr + "/" + parNr + "/" + myBer + "/" + typ;
                    if (handeledKeys.add(grwKey)) {
                        fillRow(row, mstDesc, zrTyp, zrLabel, zrDate, artProbe, medNr, grw, typ, bed,
                                parNr, dimension, sortierung);
                        if (myGesamt) {
                            addForGesamt(row);
                        }
                        logMsg(row, "Gesamthärte == null --> Ergebnis ungültig");
                        myViewModel.insertRow();
                        row++;
                    }
                }
                continue;
            }
            fillRow(row, mstDesc, zrTyp, zrLabel, zrDate, artProbe, medNr, grw, typ, bed, parNr, dimension, sortierung);
            if (myGesamt) {
                addForGesamt(row);
            }
            row++;
        }
        return row;
    }

    /**
     * Fills one detail row, where later steps read values that earlier ones wrote. GRENZWERT comes
     * first (getGrw also sets grwOben), then ANZAHL_MW (sets anzahlMw), then the BG/NG values and
     * counts, then KENNWERT. Compliance, deviation, percentage and FALL_GRUPPE follow, and KLASSE
     * comes last because it reads FALL_GRUPPE.
     */
    protected void fillRow(final int row, final MstDesc mstDesc, final int zrTyp, final String zrLabel, final Date zrDate,
                           final Integer artProbeNr, final Integer medNr,
                           final int grwIndex, final String typ, final String bed, final Integer parNr,
                           final Integer dimension, final Integer sortierung) {
        // Reset first so that logMsg can mark the row with its first remark.
        ViewModels.setValueAt(myViewModel, Boolean.FALSE, row, "PRB");
        ViewModels.setValueAt(myViewModel, sortierung, row, "GRW_LIST_SORT");
        ViewModels.setValueAt(myViewModel, mstDesc.gewNr, row, "GEW_NR");
        ViewModels.setValueAt(myViewModel, mstDesc.mstNr, row, "MST_NR");
        ViewModels.setValueAt(myViewModel, mstDesc.name, row, "MST_NAME");
        if (AuswGuete.IS_FAQHYD) {
            ViewModels.setValueAt(myViewModel, mstDesc.owk, row, "OWK");
        }
        if (AuswGuete.IS_FISGEW) {
            ViewModels.setValueAt(myViewModel, getEgNr(grwIndex), row, "EG_NR");
        } else {
            if (AuswGuete.IS_FISGEQUA) {
                ViewModels.setValueAt(myViewModel, mstDesc.gcode, row, "GCODE");
                ViewModels.setValueAt(myViewModel, mstDesc.gewTyp, row, "WRRL_TYP_NR");
            }
            ViewModels.setValueAt(myViewModel, mstDesc.pnstNr, row, "PNST_NR");
            ViewModels.setValueAt(myViewModel, mstDesc.pnst, row, "PNST");
        }
        ViewModels.setValueAt(myViewModel, parNr, row, "PARAMETER_NR");
        ViewModels.setValueAt(myViewModel, getParKurz(grwIndex), row, "KURZNAME");
        if (AuswGuete.IS_FAQHYD) {
            ViewModels.setValueAt(myViewModel, getCasNr(grwIndex), row, "CAS_NR");
            ViewModels.setValueAt(myViewModel, getEuId(grwIndex), row, "EU_ID");
            ViewModels.setValueAt(myViewModel, getPrioStoff(grwIndex), row, "PRIO_STOFF");
            ViewModels.setValueAt(myViewModel, getFlgebStoff(grwIndex), row, "FLGEB_STOFF");
        }
        // When checkDimension returns true, only the identity and parameter columns are filled;
        // here it always returns false.
        if (checkDimension(dimension)) {
            return;
        }
        ViewModels.setValueAt(myViewModel, dimension, row, "DIMENSION_NR");
        ViewModels.setValueAt(myViewModel, artProbeNr, row, "ART_PROBE_NR");
        ViewModels.setValueAt(myViewModel, medNr, row, "MEDIUM_NR");
        ViewModels.setValueAtQuietly(myViewModel, typ, row, "TYP");
        ViewModels.setValueAtQuietly(myViewModel, bed, row, "BED");
        ViewModels.setValueAt(myViewModel, getGrw(grwIndex), row, "GRENZWERT");
        final Date zrDate2;
        // Whole-period type 1 is queried without a date; other types pass the section start date.
        if (zrTyp == 1) {
            zrDate2 = null;
        } else {
            zrDate2 = zrDate;
        }
        final Number anzahl = (Number) getStat(mstDesc.pnstNr, zrTyp, zrDate2, artProbeNr, medNr, parNr, N_INDEX);
        anzahlMw = anzahl != null ? anzahl.intValue() : 0;
        ViewModels.setValueAt(myViewModel, anzahl, row, "ANZAHL_MW");
        ViewModels.setValueAt(myViewModel, zrLabel, row, "ZEITRAUM");
        // BG, NG, counts and derived columns are only written when at least one value exists.
        if (anzahlMw > 0) {
            fillIstZeitraum(row, zrTyp, zrDate2, mstDesc.pnstNr, parNr, medNr, artProbeNr);
            fillBg(row, zrTyp, zrDate2, mstDesc.pnstNr, parNr, medNr, artProbeNr);
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) {
                fillNg(row, zrTyp, zrDate2, mstDesc.pnstNr, parNr, medNr, artProbeNr);
            }
            final Object klBg = getStat(mstDesc.pnstNr, zrTyp, zrDate2, artProbeNr, medNr, parNr, KL_BG_INDEX);
            ViewModels.setValueAt(myViewModel, klBg, row, "ANZAHL_KL_BG");
            final Object grBg = getStat(mstDesc.pnstNr, zrTyp, zrDate2, artProbeNr, medNr, parNr, GR_BG_INDEX);
            ViewModels.setValueAt(myViewModel, grBg, row, "ANZAHL_GR_BG");
            final Object klNg = getStat(mstDesc.pnstNr, zrTyp, zrDate2, artProbeNr, medNr, parNr, KL_NG_INDEX);
            ViewModels.setValueAt(myViewModel, klNg, row, "ANZAHL_KL_NG");
        }
        final Object v = getStatistic(row, mstDesc.pnstNr, zrTyp, zrDate2, artProbeNr, medNr, parNr);
        // The adapter carries myFormatCd so that the value is displayed in the evaluation's
        // format.
        ViewModels.setValueAt(myViewModel, new StatisticAdapter(v, myFormatCd), row, "KENNWERT");
        ViewModels.setValueAt(myViewModel, myUsedBer, row, "STATISTIK");
        if (anzahlMw > 0) {
            ViewModels.setValueAt(myViewModel, getEinhaltung(row), row, "EINHALTUNG");
            ViewModels.setValueAt(myViewModel, getAbwAbs(row), row, "ABW_ABS");
            ViewModels.setValueAt(myViewModel, getGrwProz(row), row, "GRW_PROZ");
            final String fallGruppe = getFallGruppe(row);
            // On FISGEW systems, case group c overrides the compliance computed just before.
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW && "c".equals(fallGruppe)){
                ViewModels.setValueAt(myViewModel, "(ja?)", row, "EINHALTUNG");
            }
            ViewModels.setValueAt(myViewModel, fallGruppe, row, "FALL_GRUPPE");
            ViewModels.setValueAt(myViewModel, getKlasse(row), row, "KLASSE");
            final Integer anzahlMwKleinerBg = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(myViewModel, row,
                "ANZAHL_KL_BG", Integer.class), 0);
            // On FAQHYD systems, when every value is below BG, KENNWERT is replaced by a "<BG"
            // text after FALL_GRUPPE and KLASSE were already derived from the numeric value.
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD
                    && anzahlMw == anzahlMwKleinerBg) {
                ViewModels.setValueAt(myViewModel, new StatisticAdapter("<BG", null), row, "KENNWERT");
                logMsg(row, "alle Messwerte <BG");
            }
            final Integer agr = (Integer) ViewModels.getValueAt(myViewModel, row, "ANZAHL_GR_BG", Integer.class);
            final int a = agr != null ? agr : 0;
            // Share of values above BG as a percentage: 3 of 8 values gives 37.5, which is then
            // passed to Utilities.roundDouble with 2.
            double res = (double) a / anzahlMw * 100;
            res = Utilities.roundDouble(res, 2);

            ViewModels.setValueAt(myViewModel, res, row, "ANTEIL_GR_BG");
        }
    }

    /**
     * Labels the date range actually covered by values for this point, medium, parameter and
     * sample type, using the formatter chosen by IST_ZEITRAUM_FORMAT_NR; the sample type first
     * passes through mapToNullIfAnyArtProbe.
     */
    protected void fillIstZeitraum(final int row, final int zrTyp, final Date zrDate, final Long mstNr,
                                   final Integer parNr,
                                   final Integer medium, final Integer artProbe) {
        final Range<Date> coveredRange = myAnalysis.getRange(mstNr,
                                                             medium, parNr,
                                                             AuswGuete.mapToNullIfAnyArtProbe(artProbe),
                                                             zrTyp, zrTyp == 1 ? null: zrDate);
        final Integer format = (Integer) ViewModels.getValueAt(
            myAuswModel, myAuswRow, "IST_ZEITRAUM_FORMAT_NR", Integer.class);
        final Function<Range<Date>, String> formatter = DefaultGesamtZeitraumFormatter
            .newDefaultGesamtZeitraumFormatter(format);
        final String zeitraumLabel = formatter.apply(coveredRange);
        ViewModels.setValueAt(myViewModel, zeitraumLabel, row, "IST_ZEITRAUM");
    }

    protected boolean checkDimension(final Integer dimension) {
        return false;
    }

    /**
     * The set is sorted, so first() is the smallest BG. When several BGs exist the smallest is
     * written and all of them go into the remark; when none exist only a remark is written.
     */
    protected void fillBg(final int row, final int zrTyp, final Date zrDate, final Long mstNr, final Integer parNr,
                          final Integer mediumNr, final Integer artProbeNr) {
        final Date date = zrTyp == 1 ? null: zrDate;
        final SortedSet<Double> bgs = myAnalysis.getBg(mstNr, mediumNr, parNr, artProbeNr, zrTyp, date);
        switch(bgs.size()) {
            case 0:
                logMsg(row, "keine BG gefunden");
                break;
            case 1:
                ViewModels.setValueAt(myViewModel, bgs.first(), row, "BG");
                break;
            default:
                ViewModels.setValueAt(myViewModel, bgs.first(), row, "BG");
                logMsg(row, "mehrere BGs gefunden: " + AuswGuete.printBg(bgs));
                break;
        }
    }

    /**
     * Same as fillBg for NG, except that finding no NG adds no remark.
     */
    private void fillNg(final int row, final int zrTyp, final Date zrDate, final Long mstNr, final Integer parNr,
                        final Integer mediumNr, final Integer artProbeNr) {
        final Date date = zrTyp == 1 ? null: zrDate;
        final SortedSet<Double> ngs = myAnalysis.getNg(mstNr, mediumNr, parNr, artProbeNr, zrTyp, date);
        switch(ngs.size()) {
            case 0:
                break;
            case 1:
                ViewModels.setValueAt(myViewModel, ngs.first(), row, "NG");
                break;
            default:
                ViewModels.setValueAt(myViewModel, ngs.first(), row, "NG");
                logMsg(row, "mehrere NGs gefunden: " + AuswGuete.printBg(ngs));
                break;
        }
    }

    protected String getParKurz(final int grwIndex) {
        return (String) ViewModels.getValueAtQuietly(myGrwListModel, grwIndex, "KURZNAME", String.class);
    }

    protected String getCasNr(final int grwIndex) {
        return (String) ViewModels.getValueAtQuietly(myGrwListModel, grwIndex, "CAS_NR", String.class);
    }

    protected String getEuId(final int grwIndex) {
        return (String) ViewModels.getValueAtQuietly(myGrwListModel, grwIndex, "EU_ID", String.class);
    }

    /**
     * Returns FALSE when the limit-list model has no PRIO_STOFF column.
     */
    protected Boolean getPrioStoff(final int grwIndex) {
        final int prioStoffIndex = myGrwListModel.findColumn("PRIO_STOFF");
        if (prioStoffIndex == -1) {
            return Boolean.FALSE;
        }
        return (Boolean) myGrwListModel.getValueAt(grwIndex, prioStoffIndex);
    }

    protected Boolean getFlgebStoff(final int grwIndex) {
        final int flgebStoffIndex = myGrwListModel.findColumn("FLGEB_STOFF");
        if (flgebStoffIndex == -1) {
            return Boolean.FALSE;
        }
        return (Boolean) myGrwListModel.getValueAt(grwIndex, flgebStoffIndex);
    }

    private Object getEgNr(final int grwIndex) {
        return ViewModels.getValueAtQuietly(myGrwListModel, grwIndex, "EG_NR");
    }

    /**
     * Returns the upper target when present, otherwise the lower one, and records which kind it
     * was in grwOben; fillRow calls it before getStatistic and getEinhaltung, which depend on that
     * flag.
     */
    private Object getGrw(final int row) {
        final Double qualZielOben =
            (Double) ViewModels.getValueAt(myGrwListModel, row, "QUAL_ZIEL_OBEN", Double.class);
        if (qualZielOben != null) {
            grwOben = true;
            return qualZielOben;
        }
        final Double qualZielUnten =
            (Double) ViewModels.getValueAt(myGrwListModel, row, "QUAL_ZIEL_UNTEN", Double.class);
        if (qualZielUnten != null) {
            grwOben = false;
            return qualZielUnten;
        }
        return null;
    }

    /**
     * Chooses the statistic for KENNWERT and records it in myUsedBer. For a mean with one value,
     * EW is recorded while the mean itself is still requested. With two values, non-FAQHYD systems
     * use the maximum for an upper limit and the minimum for a lower one, and FAQHYD keeps the
     * mean. Example: mean, 2 values, upper limit, non-FAQHYD gives MAX requested and STATISTIK 3.
     */
    protected Object getStatistic(final int row, final Long mst, final int zrTyp, final Date zrDate,
                                  final Integer artProbe,
                                  final Integer medium, final Integer parameter) {
        myUsedBer = myBer;
        // Without values it returns null, and fillRow still wraps that null in a StatisticAdapter.
        if (anzahlMw == 0) {
            return null;
        }
        // Mittelwert bei weniger als 3 Messwerten ersetzen
        if (myBer.intValue() == MW_INDEX) {
            switch (anzahlMw) {
                case 1:
                    logMsg(row, "nur 1 Messwert gefunden - Vergleich erfolgt mit diesem Messwert");
                    myUsedBer = EW_INDEX;
                    break;
                case 2:
                    if (grwOben) {
                        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
                            logMsg(row, "nur 2 Messwerte gefunden");
                            return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MW_INDEX);
                        } else {
                            myUsedBer = MAX_INDEX;
                            logMsg(row, "nur 2 Messwerte gefunden - Vergleich erfolgt mit Maximum");
                            return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MAX_INDEX);
                        }
                    }
                    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
                        logMsg(row, "nur 2 Messwerte gefunden");
                        return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MW_INDEX);
                    } else {
                        myUsedBer = MIN_INDEX;
                        logMsg(row, "nur 2 Messwerte gefunden - Vergleich erfolgt mit Minimum");
                        return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, MIN_INDEX);
                    }
                default:
                    return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
            }
        }
        return getStat(mst, zrTyp, zrDate, artProbe, medium, parameter, myBer);
    }

    /**
     * Fetches one statistic from the Analysis; type 1 is queried without a date. Double results
     * are formatted with myFormatCd and parsed back, so comparisons use the displayed precision: a
     * formatted "1,235" becomes 1.235. BigDecimal results go through Utilities.sizeDouble with 3,
     * and other types are returned unchanged.
     */
    protected Object getStat(final Long mst, final int zrTyp, final Date zrDate, final Integer artProbe,
                             final Integer medium, final Integer parameter, final Integer statistic) {
        final Object statisticValue;
        final Date date = zrTyp == 1 ? null: zrDate;
        statisticValue = myAnalysis.getStatistic(mst, medium, parameter,
                                                 AuswGuete.mapToNullIfAnyArtProbe(artProbe),
                                                 zrTyp, date,
                                                 statistic);
        if (statisticValue == null) {
            return null;
        }
        if (statisticValue instanceof Double) {
            // Rundungsfehler vermeiden
            return Double.valueOf(myFormatCd.formatValue(statisticValue).replace(',', '.'));
        } else if (statisticValue instanceof BigDecimal) {
            return Utilities.sizeDouble(((Number) statisticValue).doubleValue(), 3);
        } else {
            return statisticValue;
        }
    }

    /**
     * Builds the column format from FORMAT_NR and ANZAHL; it must exist before any getStat call.
     */
    private void getFormatCd(final ViewModel viewModel, final int row) {
        final Integer formatNr = (Integer) ViewModels.getValueAt(viewModel, row, "FORMAT_NR", Integer.class);
        final Integer anzahl = (Integer) ViewModels.getValueAt(viewModel, row, "ANZAHL", Integer.class);
        myFormatCd = StatisticAdapter.makeCd(formatNr, anzahl);
    }

    /**
     * Returns "ja" or "nein", or null when there are no values, no limit or no KENNWERT. When
     * every value is below NG the row counts as compliant whatever KENNWERT is. Otherwise an upper
     * limit needs KENNWERT ≤ GRENZWERT and a lower limit KENNWERT ≥ GRENZWERT: with upper limit
     * 10, KENNWERT 10.0 gives "ja" and 10.1 gives "nein".
     */
    private Object getEinhaltung(final int row) {
        if (anzahlMw == 0) {
            return null;
        }
        final Double grenzwert = (Double) ViewModels.getValueAt(myViewModel, row, "GRENZWERT", Double.class);
        if (grenzwert == null) {
            return null;
        }
        Object kennwert = ViewModels.getValueAt(myViewModel, row, "KENNWERT");
        if (kennwert instanceof StatisticAdapter) {
            kennwert = ((StatisticAdapter) kennwert).getValue();
        }
        final Double value = (Double) kennwert;
        if (value == null) {
            return null;
        }
        final Integer anzahl = (Integer) ViewModels.getValueAt(myViewModel, row, "ANZAHL_MW", Integer.class);
        if (anzahl > 0) {
            final Integer anzahlNg = (Integer) ViewModels.getValueAt(myViewModel, row, "ANZAHL_KL_NG", Integer.class);
            if ((anzahlNg != null) && (anzahlNg.intValue() == anzahl.intValue())) {
                return "ja";
            }
        }
        final double grenzwertValue = grenzwert;
        final double kennwertValue = value;
        return ((grwOben && kennwertValue <= grenzwertValue) ||
                ((!grwOben && kennwertValue >= grenzwertValue))) ? "ja": "nein";
    }

    /**
     * Unwraps the StatisticAdapter so that callers get the raw number.
     */
    protected final Double getKennwert(final int row) {
        Object kennwert = ViewModels.getValueAt(myViewModel, row, "KENNWERT");
        if (kennwert instanceof StatisticAdapter) {
            kennwert = ((StatisticAdapter) kennwert).getValue();
        }
        return (Double) kennwert;
    }

    /**
     * KENNWERT minus GRENZWERT, for example 12.5 − 10 = 2.5, passed through Utilities.sizeDouble
     * with 3; null when either value is missing.
     */
    private Double getAbwAbs(final int row) {
        if (anzahlMw == 0) {
            return null;
        }
        final Double grw = (Double) ViewModels.getValueAt(myViewModel, row, "GRENZWERT", Double.class);
        if (grw == null) {
            return null;
        }
        final Double value = getKennwert(row);
        if (value == null) {
            return null;
        }
        final Double result = value - grw;
        return Utilities.sizeDouble(result, 3);
    }

    /**
     * KENNWERT as a percentage of GRENZWERT, truncated toward zero by intValue: 9.99 against 10
     * gives about 99.9 and then 99.
     */
    private Integer getGrwProz(final int row) {
        if (anzahlMw == 0) {
            return null;
        }
        final Double grw = (Double) ViewModels.getValueAt(myViewModel, row, "GRENZWERT", Double.class);
        if (grw == null) {
            return null;
        }
        final Double stat = getKennwert(row);
        if (stat == null) {
            return null;
        }
        Double proz = stat / grw * 100;
        proz = Utilities.sizeDouble(proz, 3);
        return proz.intValue();
    }

    /**
     * Picks the first matching case group, with L = GRENZWERT and k = ANZAHL_KL_BG (0 if null). a:
     * KENNWERT ≤ L/2 and some value not below BG. b: KENNWERT ≤ L/2, no value above BG and all
     * below BG. c: BG > L and all below BG. d: L/2 < KENNWERT ≤ L. e: KENNWERT > L and BG ≤ L. f:
     * any remaining row with a BG; otherwise null. Example with L = 10: KENNWERT 4, 5 values, k =
     * 2 gives a; KENNWERT 8 gives d.
     */
    private String getFallGruppe(final int row) {
        if (anzahlMw == 0) {
            return null;
        }
        final Number anzahlMwFromDb = (Number) ViewModels.getValueAt(myViewModel, row, "ANZAHL_MW", Integer.class);
        if (anzahlMwFromDb == null || anzahlMwFromDb.intValue() == 0) {
            return null;
        }
        final Double grw = (Double) ViewModels.getValueAt(myViewModel, row, "GRENZWERT", Double.class);
        final Double mw = getKennwert(row);
        if ((mw == null) || (grw == null)) {
            return null;
        }
        final Integer klBg = Objects.requireNonNullElse((Integer) ViewModels.getValueAt(myViewModel, row,
            "ANZAHL_KL_BG", Integer.class), 0);
        if ((mw <= 0.5 * grw) && (anzahlMwFromDb.intValue() > klBg.intValue())) {
            return "a";
        }
        final Integer grBg = (Integer) ViewModels.getValueAt(myViewModel, row, "ANZAHL_GR_BG", Integer.class);
        if ((mw <= 0.5 * grw) && (grBg.intValue() == 0) && (anzahlMwFromDb.intValue() == klBg.intValue())) {
            return "b";
        }
        final Double bg = (Double) ViewModels.getValueAt(myViewModel, row, "BG", Double.class);
        if ((bg != null) && (bg > grw) && (anzahlMwFromDb.intValue() == klBg.intValue())) {
            return "c";
        }

        if ((mw > 0.5 * grw) && (mw <= grw)) {
            return "d";
        }
        if ((bg != null) && (mw > grw) && (bg <= grw)) {
            return "e";
        }
        return bg != null ? "f" : null;
    }

    /**
     * Maps FALL_GRUPPE to a class: a and b give 1, c and d give 2. e gives 4 above twice the limit
     * and 3 above the limit. f does the same but only when BG also exceeds the limit; everything
     * else gives null. Example: group e, limit 10, KENNWERT 25 gives 4 and 15 gives 3.
     */
    private Integer getKlasse(final int row) {
        if (this.anzahlMw == 0) {
            return null;
        }
        final Number anzahlMw = (Number) ViewModels.getValueAt(myViewModel, row, "ANZAHL_MW", Integer.class);
        if ((anzahlMw == null) ||
            (anzahlMw.intValue() == 0))
        {
            return null;
        }
        final String fallGruppe = (String) ViewModels.getValueAt(myViewModel, row, "FALL_GRUPPE", String.class);
        if (fallGruppe == null) {
            return null;
        }
        final Double grw = (Double) ViewModels.getValueAt(myViewModel, row, "GRENZWERT", Double.class);
        final Double mw = getKennwert(row);
        switch(fallGruppe) {
            case "a":
            case "b":
                return 1;
            case "c":
            case "d":
                return 2;
            case "e":
            {
                if (mw > 2 * grw) {
                    return 4;
                }
                if (mw > grw) {
                    return 3;
                }
                return null;
            }
            case "f": {
                final Double bg = (Double) ViewModels.getValueAt(myViewModel, row, "BG", Double.class);
                if (bg == null) {
                    return null;
                }
                if ((mw > 2 * grw) && (bg > grw)) {
                    return 4;
                }
                if ((mw > grw) && (bg > grw)) {
                    return 3;
                }
                return null;
            }
            default:
                return null;
        }
    }

    @Override
    public void sortViewModel() {
        myViewFrame.getViewPanel().sortOnLoad();
    }

    /**
     * Builds a model of the individual measured values behind the selected detail rows. It copies
     * the measured-value model, appends the OR of the selected rows' terms to its query and
     * refreshes it; when the refresh fails, the error is reported and null is returned.
     */
    @Override
    public ViewModel getEwModel() { // Messwert-Model
        final ViewPanel p = myViewModel.getViewPanel();
        final int[] selected = JTables.selectedModelRowsOf(p.getJTable());
        final String whereTerm = getWhereTerm(selected, false, true);
        // The copy keeps the original measured-value model's query unchanged while the filtered
        // query is set on the copy.
        final ViewModel m = myMesswertGueteModel.copy(new int[0], true, false);
        m.getViewDesc().setSelectFirst(false);
        final String query = m.getViewDesc().getQuery() + " and " +
            whereTerm;
        m.getDbi().setQuery(new SimpleViewQuery(query), true);
        try {
            m.refresh(null);
        } catch (final Exception exc) {
            Global.err(getViewContext(), "can't make Einzelwert-Modell", exc);
            return null;
        }
        return m;
    }

    @Override
    public Integer getSeenTyp() {
        return null;
    }

    @Override
    public boolean hasVolLink() {
        return (myViewPanel.getLinkDesc("VOL") != null);
    }


    // Term kann für Mehrzeiler erzeugt werden
    private String getWhereTerm(final int[] selected, final boolean mst,
                                final boolean original) {
        // Joins the per-row terms as (t1 or t2 or ...).
        final StringBuilder buf = new StringBuilder();
        buf.append("(");
        for (int i = 0; i < selected.length; i++) {
            if (i > 0) {
                buf.append(" or ");
            }
            buf.append(getTerm(selected[i], mst, original));
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * ANDs the period, point, parameter, medium and sample-type terms for one row; the period term
     * uses the dates found by the row's ZEITRAUM label.
     */
    private String getTerm(final int row, final boolean mst, final boolean original) {
        final StringBuilder buf = new StringBuilder();
        final Date[] dates = getZeitraumDates(row);
        buf.append(AuswGuete.getZeitraumTerm(dates, false));
        buf.append(" and ");
        buf.append(AuswGuete.getMstTerm(myViewModel, row, false, mst));
        buf.append(" and ");
        buf.append(AuswGuete.getParTerm(myViewModel, row, false, original));
        buf.append(" and ");
        buf.append(AuswGuete.getMediumTerm(myViewModel, row, false));
        buf.append(" and ");
        buf.append(AuswGuete.getArtProbeTerm(myViewModel, row, false));
        return buf.toString();
    }


    /**
     * Order matters: the list key is needed for the year lookup and the model filter, and the
     * condition set is parsed from that model.
     */
    private void determineGrwConditions() throws SQLException, UserErrorException {
        determineGrwListeNr();
        if (AuswGuete.IS_FISGEQUA) {
            determineWrrltypMessjahr();
        }
        makeGrwListModel();
        buildGrwCondSetFromModel();
    }

    private void determineGrwListeNr() throws UserErrorException {
        myGrwListeNr = ViewModels.getValueAt(myAuswModel, myAuswRow, "GRW_LISTE_NR");
        if (myGrwListeNr == null) {
            throw new UserErrorException("Grenzwert-Liste ist null!");
        }
    }

    /**
     * Looks up WRRLTYP_MESSJAHR of the limit list with a bound parameter; the result stays empty
     * when no value exists.
     */
    private void determineWrrltypMessjahr() throws SQLException {
        wrrlTypMessjahr = AuswGuete.IS_FISGEQUA ?
            SqlExecutor.selectOptionalValue(viewContext,
                "select WRRLTYP_MESSJAHR from gew_grw_liste where GRW_LISTE_NR=?", Number.class,
                new Object[]{myGrwListeNr})
            : Optional.empty();
    }

    private void makeGrwListModel() {
        myGrwListModel = ViewModelGenerators.generateViewModel(
            viewContext, "GEW_ZT_GRW_LISTE_GRW", "ZT.GRW_LISTE_NR=" + myGrwListeNr);
    }

    private void buildGrwCondSetFromModel() {
        myGrwCondSet = new GrwCondSet();
        myGrwCondSet.parse(myGrwListModel);
    }

    /**
     * Loads the point descriptors for the selection's point folder; on FAQHYD systems BWP_NR is
     * passed as well. When a measuring year is known, each descriptor is adjusted by
     * MessjahrGewTypModifier before getGrwCount and fillMst read its gewTyp.
     */
    private void determineMstDescriptors() throws Exception {
        final Long bwp = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD ? (Long) ViewModels
            .getValueAtQuietly(myAuswModel, myAuswRow, "BWP_NR", Long.class) : null;
        myMstList = AuswGuete.getMstList(
            myAnalysis,
            myGueteAusw.getMstMappeNr(),
            false,
            bwp).toArray(new MstDesc[0]);
        if (wrrlTypMessjahr.isPresent()) {
            final MessjahrGewTypModifier alignGewTypWithWrrlTypMessjahr =
                new MessjahrGewTypModifier(viewContext, wrrlTypMessjahr.get().intValue());
            for (final MstDesc mstDesc: myMstList) {
                alignGewTypWithWrrlTypMessjahr.apply(mstDesc);
            }
        }
    }

    /**
     * Returns [start, end] of the first section whose label equals the row's ZEITRAUM, or null
     * when none matches; sections that share a label resolve to the first one.
     */
    private Date[] getZeitraumDates(final int row) {
        final String zeitraum = (String) ViewModels.getValueAt(myViewModel, row, "ZEITRAUM", String.class);
        for (int i = 0; i < myZrLabel.length; i++) {
            if (myZrLabel[i].equals(zeitraum)) {
                final Date[] d = new Date[2];
                d[0] = myZrStartDate[i];
                d[1] = myZrEndDate[i];
                return d;
            }
        }
        return null;
    }

    /**
     * Rebuilds the measured-value query for the stored selection number; any failure is logged at
     * debug level and gives null.
     */
    public ViewQuery getHistQuery() {
        final SelectBdoAnalyzer myBdoAnalyzer = new SelectBdoAnalyzer();
        try {
            final ViewModel myMesswertModel =
                    myBdoAnalyzer.init(viewContext, mySelNr, "GEW_MESSWERT_GUETE");
            final ViewModel copiedModel = myMesswertModel.copy(new int[0], true, false);
            return copiedModel.getSelectQuery(null, true);
        } catch (final Exception exc) {
            logger.debug("", exc);
        }
        return null;
    }

    /**
     * Appends a remark on a new line; the first remark of a row also sets PRB to true.
     */
    protected void logMsg(final int row, String msg) {
        final String oldMsg = (String) ViewModels.getValueAt(myViewModel, row, "BEMERKUNGEN", String.class);
        if (null != oldMsg) {
            msg = oldMsg + "\n" + msg;
        } else {
            ViewModels.setValueAt(myViewModel, Boolean.TRUE, row, "PRB");
        }
        ViewModels.setValueAt(myViewModel, msg, row, "BEMERKUNGEN");
    }

    /**
     * Background task for makeFrame that keeps the tracker handed to applyInTransaction, so that
     * print and println can report while mFrame runs.
     */
    private static class Processor extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
        private final AuswGGWL parent;

        private ProgressTracker progressTracker;

        public Processor(final AuswGGWL parent) {
            super(parent.getViewContext());
            this.parent = parent;
        }

        public ProgressTracker getProgressTracker() {
            return progressTracker;
        }

        @Override
        public Void applyInTransaction(final ProgressTracker input) throws Exception {
            // Stored before mFrame starts, because mFrame's first print already needs the tracker.
            this.progressTracker = input;
            // das Eigentliche
            parent.mFrame();
            return null;
        }
    }

}
