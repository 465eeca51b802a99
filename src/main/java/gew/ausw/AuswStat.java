/*
 * Builds a statistics evaluation window for one row of an evaluation definition model. makeFrame
 * runs mFrame on a background worker behind a cancellable progress dialog, while makeSilentFrame
 * runs it on the calling thread and returns the Analysis instead. mFrame reads the row's settings,
 * builds a measured-value model and an analysis context, lets StandardAnalysis compute, then
 * gathers stations, parameters, media and sample types. It then generates a view from a template
 * chosen by the series type, appends one value column per period section, station,
 * parameter/medium pair or statistic, and fills one row per remaining combination with
 * StatisticAdapter cells. The instance fields that mFrame fills in a fixed order are read again
 * afterwards by getEwModel, getHistQuery and the where-term helpers to rebuild single-value
 * queries for the selected rows.
 */
package gew.ausw;

import com.google.common.collect.Iterables;
import com.google.common.collect.Range;

import gew.AbstractCtrlSort;
import gew.gmw.ColumnDescAusw;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.view.select.AbstractGewMesswertGueteSelectorDesc;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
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
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.Sortable;
import xcnf.core.view.model.SorterViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;

public abstract class AuswStat implements IAusw {
    protected final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Lets the background worker run mFrame: the worker hands in a ProgressTracker, which is kept
     * so that print and println in the parent can report to the dialog while mFrame runs.
     */
    private static class Processor extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {
        private final AuswStat parent;
        private ProgressTracker progressTracker;

        public Processor(AuswStat parent) {
            super(parent.getViewContext());
            this.parent = parent;
        }

        public final ProgressTracker getProgressTracker() {
            return this.progressTracker;
        }

        @Override
        public Void applyInTransaction(final ProgressTracker input) throws Exception {
            // Must be stored before mFrame starts, because mFrame's first print call reads the
            // tracker through getProgressTracker.
            this.progressTracker = input;
            this.parent.mFrame();
            return null;
        }
    }

    /**
     * Static logger used by the helpers for dimension, keylist and label failures; the instance
     * logger above is named after the runtime subclass.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AuswStat.class);
    private final ViewContext viewContext;
    /**
     * Created anew by every mFrame run; getEwModel and getHistQuery read its factorNG and factorBG
     * later, so they need a finished run.
     */
    private DefaultAnalysisContext myCtx;
    protected final boolean isMenge;
    protected final String selNrColumnName;
    /**
     * When true the fill loops skip rows for which statistic 1 is zero or missing in every value
     * column; always true on GEQUA, taken from HIDE_BLANK on FAQHYD, false otherwise.
     */
    private boolean hideBlank;
    /**
     * From REIHE_TYP_NR, -1 when missing; 1, 2, 4 and 8 select the KR, ZR, MR and PR template,
     * columns and fill loop.
     */
    private int reiheTyp;
    protected Long mySelNr;
    private Integer myMwTyp;
    private ViewModel myAuswModel;
    private int myAuswRow;
    protected SelectBdoAnalyzer myBdoAnalyzer;
    private Analysis myAnalysis;
    protected ViewModel myMesswertModel;
    private ViewFrame myViewFrame;
    private SimpleFilterModel myViewModel;
    private Date myStartDate;
    private Date myEndDate;
    /**
     * Statistic codes in the user's order after nulls and 2001 are dropped and, with a mean type,
     * min/max codes are remapped to 3000 to 3003.
     */
    private Integer[] myStatistic;
    /**
     * One entry per token of ZEITRAEUME, in the listed order; makeZeitraeume builds one Zeitraum
     * per entry.
     */
    private Integer[] myZeitraumTypen;
    /**
     * Parallel to myZrLabel, myZrStartDate and myZrEndDate: index i of all four describes the same
     * period section.
     */
    private Integer[] myZrTyp;
    private String[] myZrLabel;
    private Date[] myZrStartDate;
    private Date[] myZrEndDate;
    private MstDesc[] myMstList;
    private List<ParDesc> myParList;
    private Integer[] myMediumList;
    private Integer[] myArtProbeList;
    private String myViewName;
    /**
     * Model column of the first value cell, one past the Statistik column that is appended after
     * the template's own columns.
     */
    private int stStartIndex;
    private Keylist myGewKl;
    protected AbstractColumnDesc myFormatCd;
    /**
     * Set by checkForKlBg; when true, fillStat passes values through getKlBg before storing them.
     */
    private boolean myKlBg;
    /**
     * Copied from the BDO analyzer; getQuery turns it into the global ignoreCase flag.
     */
    protected boolean myCaseDiff;

    private Processor processor;

    /**
     * Quality variant: not a quantity evaluation, and the selection number is read from
     * SEL_GUETE_NR.
     */
    protected AuswStat(final ViewContext viewContext) {
        this(viewContext, false, "SEL_GUETE_NR");
    }

    /**
     * isMenge switches the select query, the layout context, the view title and the BG handling;
     * selNrColumnName names the column of the evaluation row that holds the selection number.
     */
    protected AuswStat(final ViewContext viewContext, final boolean isMenge, final String selNrColumnName) {
        this.viewContext = viewContext;
        this.isMenge = isMenge;
        this.selNrColumnName = selNrColumnName;
    }

    @Override
    public final ViewContext getViewContext() {
        return this.viewContext;
    }

    public final Date getStartDate() {
        return this.myStartDate;
    }

    public final Date getEndDate() {
        return this.myEndDate;
    }

    public final MstDesc[] getMstList() {
        return this.myMstList;
    }

    /**
     * Copies the list into a new array on each call, so changes to the returned array do not reach
     * myParList.
     */
    public ParDesc[] getParList() {
        return this.myParList.stream().toArray(ParDesc[]::new);
    }

    public final Integer[] getMediumList() {
        return this.myMediumList;
    }

    public final Integer[] getArtProbeList() {
        return this.myArtProbeList;
    }

    /**
     * Both factors are read once per mFrame run into the context, go into the query, and are
     * reused by getEwModel and getHistQuery.
     */
    public abstract double getFaktorBg(ViewModel auswModel, int row);

    public abstract double getFaktorNg(ViewModel auswModel, int row);

    /**
     * Keeps model and row for mFrame, then runs it through SwingWorkers while a verbose
     * cancellable dialog shows the print output. A CancellationException yields null; an
     * ExecutionException is only logged, and the method still returns whatever myViewFrame then
     * holds.
     */
    @Override
    public final JInternalFrame makeFrame(final ViewModel model, final int row) {
        this.myAuswModel = model;
        this.myAuswRow = row;
        final JDialogs.Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog> dialog = JDialogs
                .newVerboseCancellableProgressDialogFactory(this.getViewContext(), "Auswertungs-Protokoll");
        try {
            if (this.viewContext == null) {
                throw new IllegalStateException("Context not initialised!");
            }
            // A new Processor per call; it stays in the field afterwards, so print and println
            // keep writing to its tracker even in later silent runs.
            this.processor = new Processor(this);
            SwingWorkers.doInBackgroundVerboseCancellable(this.processor, dialog);
        } catch (final CancellationException ignored) {
            this.logger.debug("Cancelled or interrupted.", ignored);
            return null;
        } catch (final ExecutionException exc) {
            Loggers.logMaskedThrowable(this.logger, exc);
        }
        return this.myViewFrame;
    }

    /**
     * Same steps as makeFrame but on the calling thread and without a dialog; any exception from
     * mFrame propagates, and the caller gets the analysis rather than the frame.
     */
    public final Analysis makeSilentFrame(final ViewModel model, final int row) throws Exception {
        this.myAuswModel = model;
        this.myAuswRow = row;
        this.mFrame();
        return this.myAnalysis;
    }

    /**
     * print and println differ only in the extra true argument passed to info; both do nothing
     * while no processor exists.
     */
    protected final void print(String s) {
        if (this.processor == null) {
            return;
        }
        this.processor.getProgressTracker().info(s, true);
    }

    protected final void println(String s) {
        if (this.processor == null) {
            return;
        }
        this.processor.getProgressTracker().info(s);
    }

    /**
     * The order of steps matters: makeEmptyMesswertModel must run before getZeitraeume because it
     * sets the selection dates that decide bit 1, myAnalysis must exist before the lists and
     * makeZeitraeume, and createViewFrame must precede fillGuiModel because it sets myViewModel,
     * stStartIndex and the period arrays.
     */
    private void mFrame() throws Exception {
        this.getFormatCd(this.myAuswModel, this.myAuswRow);
        this.reiheTyp = this.getReiheTyp();
        // On FAQHYD a missing HIDE_BLANK value counts as false; any other system type leaves
        // hideBlank false.
        this.hideBlank = XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA ||
            (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD &&
                Objects.requireNonNullElse((Boolean) ViewModels.getValueAt(this.myAuswModel, this.myAuswRow,
                    "HIDE_BLANK", Boolean.class), Boolean.FALSE).booleanValue());
        this.mySelNr = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, this.selNrColumnName, Long.class);
        if (this.mySelNr == null) {
            throw new UserErrorException("Selektions-Nr. ist null");
        }
        // Sets myMesswertModel, myBdoAnalyzer, myCaseDiff and the selection start and end dates,
        // all read by the steps below.
        this.makeEmptyMesswertModel();
        this.myCtx = new DefaultAnalysisContext();
        final DefaultAnalysisContext ctx = this.myCtx;
        ctx.factorBG = this.getFaktorBg(this.myAuswModel, this.myAuswRow);
        ctx.factorNG = this.getFaktorNg(this.myAuswModel, this.myAuswRow);
        ctx.periods = this.getZeitraeume();
        // The mask is the sum of the ZEITRAEUME tokens; for "1 32768" it is 32769, so the 0x8000
        // test reads W_PERIODE_VON and W_PERIODE_BIS. 0x8000 and 0x4000 equal the case labels
        // 32768 and 16384 in makeZeitraeume.
        int zeitraeume = ctx.periods;
        if ((zeitraeume & 0x8000) != 0) {
            final String lowerBoundPattern = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow,
                "W_PERIODE_VON", String.class);
            final String upperBoundPattern = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow,
                "W_PERIODE_BIS", String.class);
            this.myCtx.setUserDefinedPeriod(DefaultAnalysisContext.parseUserDefinedPeriod(lowerBoundPattern,
                upperBoundPattern));
        }
        if ((zeitraeume & 0x4000) != 0) {
            final Date lowerBoundInclusive = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "W_ZR_VON",
                Date.class);
            // Both bounds are required; the range keeps the start and excludes the end, so
            // W_ZR_BIS itself is not covered.
            if (lowerBoundInclusive == null) {
                throw new UserErrorException("\"wählbarer Zeitraum von\" ist null");
            }
            final Date upperBoundExclusive = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "W_ZR_BIS",
                Date.class);
            if (upperBoundExclusive == null) {
                throw new UserErrorException("\"wählbarer Zeitraum bis\" ist null");
            }
            this.myCtx.setUserDefinedTimeframe(Range.closedOpen(lowerBoundInclusive, upperBoundExclusive));
        }

        // prevTime marks the start of each timed phase: initialisation, selection/calculation,
        // then sorting.
        long currTime, prevTime = Calendar.getInstance().getTimeInMillis();

        this.print("Initialisierung...  ");
        // Read from the analyzer now because it is cleared after filling; a subclass that leaves
        // it null gets null numbers here.
        final Long mstMappeNr = this.myBdoAnalyzer != null ? this.myBdoAnalyzer.getMstMappeNr() : null;
        final Long parListeNr = this.myBdoAnalyzer != null ? this.myBdoAnalyzer.getParListNr() : null;
        this.myStatistic = AuswGuete.getOrderedChoice(this.myAuswModel, this.myAuswRow, "STATISTIKEN",
            "GEW_SL_AUSW_STATISTIK");
        // Nulls and statistic 2001 are removed before any later step sees the list.
        this.myStatistic = AuswStat.checkForEwGrw(this.myStatistic);
        this.myKlBg = this.checkForKlBg();
        // Quantity evaluations never use a mean type, so min/max codes keep their plain values
        // there.
        this.myMwTyp = this.isMenge ? null : ViewModels.getValueAt(this.myAuswModel, this.myAuswRow,
                "M_MITTELWERT_TYP", Integer.class);
        // With a mean type, 2, 3, 11 and 12 become 3000, 3002, 3001 and 3003, so the switch below
        // gives them SQL expressions; for example [2, 4, 12] becomes [3000, 4, 3003].
        if (this.myMwTyp != null) {
            this.myStatistic = AuswStat.convertMinMax(this.myStatistic);
        }
        // Needs myMesswertModel and myCaseDiff, hence after makeEmptyMesswertModel.
        ctx.query = this.getQuery(this.myMwTyp, this.myCtx.factorNG, this.myCtx.factorBG);
        ctx.statistics = this.myStatistic;
        final Set<String> userDefinedColumns = new HashSet<>();
        // Parallel to ctx.statistics; codes not handled by the switch leave a null expression at
        // their index.
        ctx.userDefinedStatistics = new String[ctx.statistics.length];
        for (int i = 0; i < ctx.statistics.length; i++) {
            final int statistic = ctx.statistics[i];
            switch (statistic) {
                // 3001 and 3003 pair each scaled value with its DATUM for the date-aware
                // aggregates; the set records the source column only once even if both min codes
                // occur.
                case 3001:
                {
                    ctx.userDefinedStatistics[i]
                            = "agg_date4min2(valdatepair_t(MINIMUM*DEF_DIM_UMRECHNUNGSFAKTOR,DATUM))";
                    userDefinedColumns.add("MINIMUM");
                }
                break;
                case 3003:
                {
                    ctx.userDefinedStatistics[i]
                            = "agg_date4max2(valdatepair_t(MAXIMUM*DEF_DIM_UMRECHNUNGSFAKTOR,DATUM))";
                    userDefinedColumns.add("MAXIMUM");
                }
                break;
                // Statistic 1000 feeds agg_and one value per row: for media 2 and 3 and parameter
                // 1024, 1 when messwert lies between 14 and 16.6, 0 otherwise, null for a null
                // value or any other parameter; every other medium yields 1.
                case 1000:
                {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("agg_and");
                    sb.append('(');
                    sb.append("case").append(' ');
                    sb.append("when MEDIUM_NR=2 " +
                        "then (" +
                        "case " +
                        "when parameter_nr=1024 then " +
                        "(" +
                        "case " +
                        "when messwert is null then null " +
                        "when messwert between 14 and 16.6 then 1 " +
                        "else 0 " +
                        "end" +
                        ") " +
                        "else null " +
                        "end" +
                        ")");
                    sb.append("when MEDIUM_NR=3 then (" +
                        "case " +
                        "when parameter_nr=1024 then " +
                        "(" +
                        "case " +
                        "when messwert is null then null " +
                        "when messwert between 14 and 16.6 then 1 " +
                        "else 0 " +
                        "end" +
                        ") " +
                        "else null " +
                        "end" +
                        ")");
                    sb.append("else 1 ");
                    sb.append("end");
                    // The EW alias follows the closing parenthesis directly, giving
                    // agg_and(...)EW.
                    sb.append(')').append("EW");
                    ctx.userDefinedStatistics[i] = sb.toString();
                }
                break;
                // 3000 and 3002 use plain MIN and MAX over the scaled MINIMUM and MAXIMUM columns,
                // without dates.
                case 3000:
                    ctx.userDefinedStatistics[i] = "MIN(MINIMUM*DEF_DIM_UMRECHNUNGSFAKTOR)";
                    userDefinedColumns.add("MINIMUM");
                    break;
                case 3002:
                    ctx.userDefinedStatistics[i] = "MAX(MAXIMUM*DEF_DIM_UMRECHNUNGSFAKTOR)";
                    userDefinedColumns.add("MAXIMUM");
                    break;
            }
        }
        // Built from a HashSet, so the column order is not tied to the statistic order.
        ctx.userDefinedColumns = userDefinedColumns.toArray(String[]::new);
        // When the sample types include the catch-all entry, the statistics are first checked for
        // compatibility, which can throw, and the context switches to cube mode.
        if (AuswGuete.includesAnyArtProbe(this.myAuswModel, this.myAuswRow, "ARTEN_PROBE")) {
            AuswGuete.checkAnyArtPobeCompatibility(ctx.statistics);
            ctx.setCube(true);
        }
        // Built with the evaluation model's view context, then initialised from the completed
        // context; the list lookups below query it.
        this.myAnalysis = new StandardAnalysis(this.myAuswModel.getViewContext());
        this.myAnalysis.initAnalysis(ctx);
        // The flag tells getMstList whether a mean type is active.
        this.myMstList = AuswGuete.getMstList(this.myAnalysis, mstMappeNr, this.myMwTyp != null, null).stream()
                .toArray(MstDesc[]::new);
        this.myParList = AuswGuete.getParList(this.myAnalysis, parListeNr);
        // Each of these checks lets a thread interrupt end mFrame with an InterruptedException
        // between the expensive steps.
        AuswStat.checkInterrupted();
        this.myMediumList = AuswGuete.getMediumList(this.mySelNr, this.myAnalysis, this.myAuswModel, this.myAuswRow,
            "MEDIEN");
        this.myArtProbeList = AuswGuete.getArtProbeList(this.mySelNr, this.myAnalysis, this.myAuswModel,
            this.myAuswRow, "ARTEN_PROBE");
        // Subclass hook, run after all lists are known and before the view name and frame are
        // built.
        this.makeOthers();
        this.setViewName();
        final Long bdoNr = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "BDO_NR", Long.class);
        AuswStat.checkInterrupted();
        this.createViewFrame(this.myViewName, bdoNr);
        currTime = Calendar.getInstance().getTimeInMillis();
        this.println(Utilities.formatTimeInterval(currTime - prevTime));
        prevTime = currTime;

        this.print("Selektion/Berechnung ...  ");
        this.fillGuiModel();
        currTime = Calendar.getInstance().getTimeInMillis();
        this.println(Utilities.formatTimeInterval(currTime - prevTime));
        prevTime = currTime;

        AuswStat.checkInterrupted();
        // Dropped once filling is done; each mFrame run creates a new one in
        // makeEmptyMesswertModel.
        this.myBdoAnalyzer = null;
        this.print("Sortierung ...");
        this.myViewFrame.getViewPanel().sortOnLoad();
        currTime = Calendar.getInstance().getTimeInMillis();
        this.print(Utilities.formatTimeInterval(currTime - prevTime));
        AuswStat.checkInterrupted();
        // Confirms the filled rows in the generated model after sorting.
        this.myViewModel.confirm();
    }

    /**
     * True only on FAQHYD or GEQUA, with VALID_BG_NR set and KL_BG explicitly false; a missing
     * KL_BG counts as false.
     */
    private boolean checkForKlBg() {
        if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD &&
            XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
            return false;
        }
        final Object validBg = ViewModels.getValueAtQuietly(this.myAuswModel, this.myAuswRow, "VALID_BG_NR");
        if (validBg == null) {
            return false;
        }
        final Boolean klBg = ViewModels.getValueAtQuietly(this.myAuswModel, this.myAuswRow, "KL_BG", Boolean.class);
        if (klBg == null) {
            return false;
        }
        return !klBg;
    }

    /**
     * Drops nulls and 2001, showing one warning dialog for every 2001 found; [4, 2001, null, 2]
     * gives one warning and [4, 2].
     */
    private static Integer[] checkForEwGrw(final Integer[] stat) {
        int count = 0;
        for (final Integer element : stat) {
            if (element != null && element.intValue() != 2001) {
                ++count;
            } else if (element != null && element.intValue() == 2001) {
                JOptionPane.showMessageDialog(Global.getMainFrame(), "Statistik EW_GRW wird ignoriert", "Hinweis",
                    JOptionPane.WARNING_MESSAGE);
            }
        }
        // When nothing was dropped the same array instance is returned.
        if (count == stat.length) {
            return stat;
        }
        final Integer[] st = new Integer[count];
        int dst = 0;
        for (final Integer element : stat) {
            if (element != null && element.intValue() != 2001) {
                st[dst++] = element;
            }
        }
        return st;
    }

    /**
     * Changes the array in place and returns it; codes other than 2, 3, 11 and 12 and null entries
     * stay as they are.
     */
    private static Integer[] convertMinMax(final Integer[] stat) {
        for (int i = 0; i < stat.length; ++i) {
            if (stat[i] != null) {
                switch (stat[i]) {
                    case 2:
                        stat[i] = 3000;
                        break;
                    case 3:
                        stat[i] = 3002;
                        break;
                    case 11:
                        stat[i] = 3001;
                        break;
                    case 12:
                        stat[i] = 3003;
                        break;
                }
            }
        }
        return stat;
    }

    /**
     * Sets the global Global.ignoreCase from myCaseDiff as a side effect, then builds the
     * mean-type query or the plain select query with the BG settings of the evaluation row.
     */
    protected ViewQuery getQuery(final Integer mwTyp, final double factorNg, final double factorBg) {
        Global.ignoreCase = !this.myCaseDiff;
        return mwTyp != null ? AuswGuete.getSeenQuery(this.myMesswertModel, this.getValidBg(), this.getValidBgNr(),
            factorNg, factorBg, mwTyp) : AuswGuete.getSelectQuery(this.myMesswertModel, this.isMenge, this.getValidBg(),
            this.getValidBgNr());
    }

    /**
     * Creates a new analyzer for the selection of GEW_MESSWERT_GUETE; subclasses may override but
     * must set the same fields, which mFrame and makeZeitraeume read.
     */
    protected void makeEmptyMesswertModel() throws Exception {
        this.myBdoAnalyzer = new SelectBdoAnalyzer();
        this.myMesswertModel = this.myBdoAnalyzer.init(this.getViewContext(), this.mySelNr, "GEW_MESSWERT_GUETE");
        // Any limit other than -1 is raised to Integer.MAX_VALUE, and a notice goes to the
        // progress output.
        if (this.myMesswertModel.getViewDesc().getSelectMax() != -1) {
            this.println("Achtung: Vorgegebene Beschränkung max. Anzahl Datensätze der " +
                    "Selektion wird für die Auswertung aufgehoben.");
            this.myMesswertModel.getViewDesc().setSelectMax(Integer.MAX_VALUE);
        }
        this.myCaseDiff = this.myBdoAnalyzer.isCaseDiff();
        this.myStartDate = this.myBdoAnalyzer.getSelStartDate();
        this.myEndDate = this.myBdoAnalyzer.getSelEndDate();
    }

    private final int getReiheTyp() {
        final Number reiheTypNr = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "REIHE_TYP_NR",
            Number.class);
        return reiheTypNr != null ? reiheTypNr.intValue() : -1;
    }

    /**
     * Adds the tokens of ZEITRAEUME into a mask and stores them in myZeitraumTypen; "1 4" gives
     * mask 5 and types [1, 4]. Missing ZEITRAEUME gives mask 0 and no types.
     */
    private final Integer getZeitraeume() {
        final String zeitraeume = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "ZEITRAEUME", String.class);
        if (zeitraeume == null) {
            this.myZeitraumTypen  = new Integer[] { };
            return 0;
        }
        int count = 0;
        int zri = 0;
        StringTokenizer tokenizer = new StringTokenizer(zeitraeume);
        while (tokenizer.hasMoreTokens()) {
            zri += Integer.parseInt(tokenizer.nextToken());
            ++count;
        }
        // Only the returned mask gets bit 1 here; myZeitraumTypen keeps just the listed tokens.
        if (this.myStartDate == null || this.myEndDate == null) {
            zri |= 1;
        }
        this.myZeitraumTypen = new Integer[count];
        // The string is tokenized a second time because the array size is known only after the
        // first pass.
        count = 0;
        tokenizer = new StringTokenizer(zeitraeume);
        while (tokenizer.hasMoreTokens()) {
            this.myZeitraumTypen[count++] = Integer.parseInt(tokenizer.nextToken());
        }
        return zri;
    }

    /**
     * True when VALID_BG is true or VALID_BG_NR holds any value.
     */
    private boolean getValidBg() {
        final Boolean vbg = ViewModels.getValueAtQuietly(this.myAuswModel, this.myAuswRow, "VALID_BG", Boolean.class);
        if (vbg != null && vbg) {
            return true;
        }
        final Object validBg = this.getValidBgNr();
        return validBg != null;
    }

    private Object getValidBgNr() {
        return ViewModels.getValueAtQuietly(this.myAuswModel, this.myAuswRow, "VALID_BG_NR");
    }

    private Object getBdoName() {
        return ViewModels.getValueAtQuietly(this.myAuswModel, this.myAuswRow, "BDO_NAME");
    }

    /**
     * Any series type other than 2, 4 and 8, including -1, uses the KR template;
     * makeStatisticDescs and fillGuiModel add no columns and rows for such types.
     */
    private void setViewName() {
        switch (this.reiheTyp) {
            case 1: {
                this.myViewName = "GEW_AUSW_GSTAT_TPL_KR";
                break;
            }
            case 2: {
                this.myViewName = "GEW_AUSW_GSTAT_TPL_ZR";
                break;
            }
            case 4: {
                this.myViewName = "GEW_AUSW_GSTAT_TPL_MR";
                break;
            }
            case 8: {
                this.myViewName = "GEW_AUSW_GSTAT_TPL_PR";
                break;
            }
            default: {
                this.myViewName = "GEW_AUSW_GSTAT_TPL_KR";
                break;
            }
        }
    }

    /**
     * Empty by default; see mFrame for when it runs.
     */
    protected void makeOthers() {
    }

    /**
     * Generates the model from the template without loading data, appends the statistic columns,
     * wires the sorter to the period, medium, sample type and statistic lists, then builds panel
     * and frame.
     */
    private void createViewFrame(final String tplView, final Long bdoNr) throws InterruptedException {
        final ViewFrameGenerator vfg = ViewFrameGenerator.generator(this.viewContext);
        vfg.viewName(tplView);
        vfg.noData(true);
        if (this.isMenge) {
            vfg.layoutContext("menge");
            // Quantity evaluations use the menge layout context and replace Güte with Menge in the
            // view title.
            vfg.viewModifier((ViewContext viewContext, ViewDesc viewDesc) ->
                viewDesc.setViewTitle(
                        viewDesc.getViewTitle().replace(
                                "Güte",
                                "Menge"))
            );
            // Marks the BG column dependent for quantity evaluations when the template has one.
            vfg.columnModifier((String viewName, AbstractColumnDesc[] columnDescs) -> {
                final int index = ColumnDescs.findColumnByName(columnDescs, "BG");
                if (index != -1) {
                    columnDescs[index].dependent = true;
                }
            });
        }
        this.myViewModel = (SimpleFilterModel) vfg.generateViewModel();
        final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
        final AbstractColumnDesc[] stCds = this.makeStatisticDescs();
        // Template columns first, then the generated ones; every columnIndex is renumbered so it
        // equals the array position.
        final AbstractColumnDesc[] newCds = new AbstractColumnDesc[cds.length + stCds.length];
        System.arraycopy(cds, 0, newCds, 0, cds.length);
        System.arraycopy(stCds, 0, newCds, cds.length, stCds.length);
        for (int i = 0; i < newCds.length; i++) {
            newCds[i].columnIndex = i;
        }
        this.myViewModel.setColumnDesc(this.viewContext, newCds);
        this.myViewModel.init(0);
        this.myViewModel.configure();
        // With 20 template columns, Statistik sits at index 20 and the first value column at 21.
        this.stStartIndex = cds.length + 1;
        // Sorter settings are applied only when the base model is a SorterViewModel; the list
        // setters need an AbstractCtrlSort.
        if (this.myViewModel.getBaseModel() instanceof SorterViewModel) {
            final SorterViewModel svm = (SorterViewModel) this.myViewModel.getBaseModel();
            svm.parseParams();
            final Sortable sorter = svm.getSorter();
            sorter.setSrcModel(this.myMesswertModel);
            if (sorter instanceof AbstractCtrlSort) {
                final AbstractCtrlSort mwSort = (AbstractCtrlSort) sorter;
                mwSort.setZeitraumListe(this.myZrLabel);
                mwSort.setMediumListe(this.myMediumList);
                mwSort.setArtProbeListe(this.myArtProbeList);
                mwSort.setBerechnungListe(this.myStatistic);
            }
        }
        vfg.setViewModel(this.myViewModel);
        final ViewPanel viewPanel = vfg.generateViewPanel();
        // Only an AuswViewPanel receives the BDO number.
        if (viewPanel instanceof AuswViewPanel) {
            ((AuswViewPanel) viewPanel).setBdoNr(bdoNr);
        }
        AuswStat.checkInterrupted();
        viewPanel.init();
        vfg.setViewPanel(viewPanel);
        final Object bdoName = this.getBdoName();
        if (bdoName != null) {
            // A non-null BDO_NAME is appended to the title as " - name".
            viewPanel.getViewDesc().setViewTitle(viewPanel.getViewDesc().getViewTitle() + " - " + bdoName);
        }
        this.myViewFrame = vfg.generateViewFrame();
        // The command panel is cast to AuswCmdPanel and given this evaluation.
        final AuswCmdPanel cmd = (AuswCmdPanel) viewPanel.getCmdPanel();
        cmd.setAusw(this);
    }

    /**
     * isInterrupted leaves the flag set, so later checks fail too.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Interrupted.");
        }
    }

    /**
     * makeZeitraeume runs first because the ZR columns, the sorter and all fill loops read the
     * period arrays it sets.
     */
    protected final AbstractColumnDesc[] makeStatisticDescs() {
        this.makeZeitraeume();
        switch (this.reiheTyp) {
            case 1: {
                return this.makeStatisticDescsKr();
            }
            case 2: {
                return this.makeStatisticDescsZr();
            }
            case 4: {
                return this.makeStatisticDescsMr();
            }
            case 8: {
                return this.makeStatisticDescsPr();
            }
            default: {
                return new AbstractColumnDesc[0];
            }
        }
    }

    /**
     * Missing selection dates come from the overall range of the analysis, else from 1.1.1900 and
     * 1.1.2100; the chosen dates are stored back into myStartDate and myEndDate.
     */
    private void makeZeitraeume() {
        if (this.myStartDate == null || this.myEndDate == null) {
            final Range<Date> range = this.myAnalysis.getRange(null, null, null, null, null, null);
            if (this.myStartDate == null) {
                this.myStartDate = Objects.requireNonNullElseGet(range != null ? range.lowerEndpoint() : null,
                    () -> (Date) ColumnDescDate.parseDateValue("1.1.1900"));
            }
            if (this.myEndDate == null) {
                this.myEndDate = Objects.requireNonNullElseGet(range != null ? range.upperEndpoint() : null,
                    () -> (Date) ColumnDescDate.parseDateValue("1.1.2100"));
            }
        }
        // Every period type is built over this closed range, both dates included.
        final Range<Date> wholePeriodCovered = Range.closed(this.myStartDate, this.myEndDate);
        final ArrayList<Zeitraum.Section> allSections = new ArrayList<>();
        for (final Integer typ : this.myZeitraumTypen) {
            final ZeitraumBuilder zeitraumBuilder = ZeitraumBuilder.newBuilder(typ, wholePeriodCovered);
            switch (typ) {
                // Type 1 labels its section with the format from ZEITRAUM_FORMAT_NR; 32768 and
                // 16384 take the user-defined period and range that mFrame put into the context.
                case 1: {
                   Integer formatType  = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow,
                            "ZEITRAUM_FORMAT_NR", Integer.class);
                    final Function<Range<Date>, String> formatter = DefaultGesamtZeitraumFormatter
                            .newDefaultGesamtZeitraumFormatter(formatType);
                    zeitraumBuilder.withCustomSectionLabelFormatter(formatter);
                    break;
                }
                case 32768: {
                    zeitraumBuilder.withCustomPeriod(this.myCtx.getUserDefinedPeriod());
                    break;
                }
                case 16384: {
                    zeitraumBuilder.withCustomRange(this.myCtx.getUserDefinedTimeframe());
                    break;
                }
            }
            final Zeitraum zeitraum = zeitraumBuilder.build();
            // Each Zeitraum is iterable over its sections, which are appended in type order, then
            // section order.
            Iterables.addAll(allSections, zeitraum);
        }
        final int sectionCount = allSections.size();
        this.myZrTyp = new Integer[sectionCount];
        this.myZrLabel = new String[sectionCount];
        this.myZrStartDate = new Date[sectionCount];
        this.myZrEndDate = new Date[sectionCount];
        // With no sections the arrays stay empty: the KR, MR and PR loops then add no rows, and ZR
        // rows get no value columns.
        if (sectionCount == 0) {
            return;
        }
        int index = 0;
        for (final Zeitraum.Section section : allSections) {
            this.myZrTyp[index] = section.getType();
            this.myZrLabel[index] = section.getLabel();
            this.myZrStartDate[index] = section.getRange().lowerEndpoint();
            this.myZrEndDate[index] = section.getRange().upperEndpoint();
            ++index;
        }
    }

    /**
     * One value column per period section, named after its label; like every generated value
     * column it is dependent, not present for display, export or sort, and shares the Statistik
     * column's widths.
     */
    private AbstractColumnDesc[] makeStatisticDescsZr() {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[1 + this.myZrLabel.length];
        cds[0] = ColumnDescVirtual.makeColumnDescVirtual(1, "Statistik");
        cds[0].columnLabel = "[Statistik]";
        cds[0].maskLabel = cds[0].columnLabel;
        cds[0].columnWidth = AuswGuete.getSpaltenBreite(this.myAuswModel, this.myAuswRow);
        // Uses the default export width, where the other series types use 50.
        cds[0].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
        int current = 1;
        for (final String label : this.myZrLabel) {
            cds[current] = new ColumnDescAusw(label);
            cds[current].columnLabel = cds[current].columnName;
            cds[current].maskLabel = cds[current].columnLabel;
            cds[current].dependent = true;
            cds[current].columnPresent = false;
            cds[current].exportPresent = false;
            cds[current].sortPresent = false;
            cds[current].columnWidth = cds[0].columnWidth;
            cds[current].columnExportWidth = cds[0].columnExportWidth;
            ++current;
        }
        return cds;
    }

    /**
     * One value column per station, named M1, M2 and so on, with a label built from the
     * MR_UEBERSCHRIFT choices.
     */
    private AbstractColumnDesc[] makeStatisticDescsMr() {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[1 + this.myMstList.length];
        cds[0] = ColumnDescVirtual.makeColumnDescVirtual(1, "Statistik");
        cds[0].columnLabel = "[Statistik]";
        cds[0].maskLabel = cds[0].columnLabel;
        cds[0].columnWidth = AuswGuete.getSpaltenBreite(this.myAuswModel, this.myAuswRow);
        cds[0].columnExportWidth = 50;
        final Integer[] mstLabel = AuswGuete.getOrderedChoice(this.myAuswModel, this.myAuswRow, "MR_UEBERSCHRIFT",
            "GEW_SL_MR_UEBERSCHRIFT");
        int current = 1;
        for (final MstDesc md : this.myMstList) {
            final String label = this.makeMstLabel(md, mstLabel);
            cds[current] = new ColumnDescAusw("M" + current);
            cds[current].columnLabel = label;
            cds[current].maskLabel = cds[current].columnLabel;
            cds[current].dependent = true;
            cds[current].columnPresent = false;
            cds[current].exportPresent = false;
            cds[current].sortPresent = false;
            cds[current].columnWidth = cds[0].columnWidth;
            cds[current].columnExportWidth = cds[0].columnExportWidth;
            ++current;
        }
        return cds;
    }

    /**
     * Joins one line per heading code; codes [2, 4] give the station number, a newline and the
     * name. An unknown code adds nothing but still adds its newline separator.
     */
    private String makeMstLabel(final MstDesc mstDesc, final Integer[] mstLabel) {
        final StringBuilder label = new StringBuilder();
        for (int i = 0; i < mstLabel.length; i++) {
            if (i > 0) {
                label.append('\n');
            }
            switch (mstLabel[i]) {
                case 1: {
                    label.append(this.getGew(mstDesc.gewNr));
                    break;
                }
                case 2: {
                    label.append(mstDesc.mstNr);
                    break;
                }
                case 4: {
                    label.append(mstDesc.name);
                    break;
                }
                case 8: {
                    label.append(mstDesc.gcode);
                    break;
                }
                case 16: {
                    label.append(mstDesc.zn);
                    break;
                }
                case 32: {
                    label.append(mstDesc.pnstNr);
                    break;
                }
                case 64: {
                    label.append(mstDesc.pnst);
                    break;
                }
            }
        }
        return label.toString();
    }

    /**
     * Loads the keylist once; on NoSuchElementException the field stays null, so the next call
     * tries again.
     */
    private Object getGew(final Integer gewNr) {
        if (this.myGewKl == null) {
            final String klName = "GEW_SL_GEWAESSER";
            try {
                this.myGewKl = this.viewContext.getInstance(KeylistManager.class).getKeylist(klName);
            } catch (NoSuchElementException exc) {
                LOGGER.debug("can't get keylist " + klName, exc);
                return "<unknown>";
            }
        }
        return this.myGewKl.getValue(gewNr);
    }

    /**
     * One column per parameter and medium, parameters outer: 3 parameters and 2 media give 7
     * descriptors including Statistik.
     */
    private AbstractColumnDesc[] makeStatisticDescsPr() {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[1 + this.myMediumList.length * this.myParList.size()];
        cds[0] = ColumnDescVirtual.makeColumnDescVirtual(1, "Statistik");
        cds[0].columnLabel = "[Statistik]";
        cds[0].maskLabel = cds[0].columnLabel;
        cds[0].columnWidth = AuswGuete.getSpaltenBreite(this.myAuswModel, this.myAuswRow);
        cds[0].columnExportWidth = 50;
        // Missing PR_MEDIUM or PR_PAR_LANG values fail when unboxed.
        final boolean hasMedium = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "PR_MEDIUM",
            Boolean.class);
        final boolean hasParLang = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow, "PR_PAR_LANG",
            Boolean.class);
        int current = 1;
        for (final ParDesc pd : this.myParList) {
            for (final Integer medium : this.myMediumList) {
                final String label = this.makeParLabel(pd, medium, hasMedium, hasParLang);
                cds[current] = new ColumnDescAusw("P" + current);
                cds[current].columnLabel = label;
                cds[current].maskLabel = cds[current].columnLabel;
                cds[current].dependent = true;
                cds[current].columnPresent = false;
                cds[current].exportPresent = false;
                cds[current].sortPresent = false;
                cds[current].columnWidth = cds[0].columnWidth;
                cds[current].columnExportWidth = cds[0].columnExportWidth;
                ++current;
            }
        }
        return cds;
    }

    /**
     * Optional medium line, then long or short parameter name, then the dimension text, or
     * "<unknown dim>" when that lookup throws.
     */
    private String makeParLabel(final ParDesc parDesc, final Integer medium, final boolean hasMedium, final boolean
            hasParLang) {
        final StringBuilder label = new StringBuilder();
        if (hasMedium) {
            label.append(AuswGuete.getMediumValue(this.myViewModel.getViewContext(), medium)).append('\n');
        }
        label.append(hasParLang ? parDesc.langname : parDesc.kurzname).append('\n');
        try {
            label.append(AuswGuete.getDimText(this.viewContext, medium, parDesc.parNr));
        } catch (Exception exc) {
            LOGGER.debug("", exc);
            label.append("<unknown dim>");
        }
        return label.toString();
    }

    /**
     * One value column per statistic, named S1, S2 and so on, labelled with the statistic's
     * display value.
     */
    private AbstractColumnDesc[] makeStatisticDescsKr() {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[1 + this.myStatistic.length];
        cds[0] = ColumnDescVirtual.makeColumnDescVirtual(1, "Statistik");
        cds[0].columnLabel = "[Statistik]";
        cds[0].maskLabel = cds[0].columnLabel;
        cds[0].columnWidth = AuswGuete.getSpaltenBreite(this.myAuswModel, this.myAuswRow);
        cds[0].columnExportWidth = 50;
        int current = 1;
        for (final Integer stat : this.myStatistic) {
            final String label = (String) AuswGuete.getStatisticValue(this.getViewContext(), stat);
            cds[current] = new ColumnDescAusw("S" + current);
            cds[current].columnLabel = label;
            cds[current].maskLabel = cds[current].columnLabel;
            cds[current].dependent = true;
            cds[current].columnPresent = false;
            cds[current].exportPresent = false;
            cds[current].sortPresent = false;
            cds[current].columnWidth = cds[0].columnWidth;
            cds[current].columnExportWidth = cds[0].columnExportWidth;
            ++current;
        }
        return cds;
    }

    /**
     * Listeners are off during the bulk insert and on again afterwards; a series type outside 1,
     * 2, 4 and 8 adds no rows.
     */
    private void fillGuiModel() {
        this.myViewModel.setListenersDisabled(true);
        switch (this.reiheTyp) {
            case 1: {
                this.fillGuiModelKr();
                break;
            }
            case 2: {
                this.fillGuiModelZr();
                break;
            }
            case 4: {
                this.fillGuiModelMr();
                break;
            }
            case 8: {
                this.fillGuiModelPr();
                break;
            }
        }
        this.myViewModel.setListenersDisabled(false);
    }

    /**
     * One row per station, parameter, medium, sample type and statistic; the value columns run
     * over the period sections.
     */
    private void fillGuiModelZr() {
        for (final MstDesc mstDesc : this.myMstList) {
            for (final ParDesc parDesc : this.myParList) {
                for (final Integer medium : this.myMediumList) {
                    for (final Integer artProbe : this.myArtProbeList) {
                        for (final Integer statistic : this.myStatistic) {
                            // The blank test does not depend on the statistic, so it gives the
                            // same result for every statistic of a combination.
                            if (this.hideBlank && IntStream.range(0, this.myZrLabel.length).mapToObj(zri ->
                                    this.hasStat(this.myZrTyp[zri], this.myZrStartDate[zri], mstDesc,
                                    parDesc, medium, artProbe)).filter(Boolean.TRUE::equals).count() == 0L) {
                                continue;
                            }
                            final int row = this.myViewModel.insertRow();
                            for (int zrIdx = 0; zrIdx < this.myZrLabel.length; ++zrIdx) {
                                this.fillStat(row, this.stStartIndex + zrIdx, this.myZrTyp[zrIdx],
                                        this.myZrStartDate[zrIdx], mstDesc, parDesc, medium, artProbe,
                                        statistic);
                            }
                            this.fillInfoZr(row, mstDesc, parDesc, medium, artProbe, statistic);
                        }
                    }
                }
            }
        }
    }

    /**
     * One row per section, parameter, medium, sample type and statistic; the value columns run
     * over the stations in myMstList order, matching the M columns.
     */
    private void fillGuiModelMr() {
        for (int zrIdx = 0; zrIdx < this.myZrLabel.length; ++zrIdx) {
            final int zrTyp = this.myZrTyp[zrIdx];
            final String zrLabel = this.myZrLabel[zrIdx];
            final Date zrStartDate = this.myZrStartDate[zrIdx];
            final Date zrEndDate = this.myZrEndDate[zrIdx];
            for (final ParDesc parDesc : this.myParList) {
                for (final Integer medium : this.myMediumList) {
                    for (final Integer artProbe : this.myArtProbeList) {
                        for (final Integer statistic : this.myStatistic) {
                            if (this.hideBlank && IntStream.range(0, this.myMstList.length).mapToObj(mstIdx ->
                                    this.hasStat(zrTyp, zrStartDate, this.myMstList[mstIdx], parDesc,
                                    medium, artProbe)).filter(Boolean.TRUE::equals).count() == 0L) {
                                continue;
                            }
                            final int row = this.myViewModel.insertRow();
                            for (int mstIdx = 0; mstIdx < this.myMstList.length; ++mstIdx) {
                                this.fillStat(row, this.stStartIndex + mstIdx, zrTyp, zrStartDate, this.myMstList[mstIdx],
                                        parDesc, medium, artProbe, statistic);
                            }
                            this.fillInfoMr(row, zrLabel, zrStartDate, zrEndDate, parDesc, medium, artProbe,
                                statistic);
                        }
                    }
                }
            }
        }
    }

    /**
     * One row per section, station, sample type and statistic; the value columns run over
     * parameter and medium pairs.
     */
    private void fillGuiModelPr() {
        for (int zrIdx = 0; zrIdx < this.myZrLabel.length; ++zrIdx) {
            final int zrTyp = this.myZrTyp[zrIdx];
            final String zrLabel = this.myZrLabel[zrIdx];
            final Date zrStartDate = this.myZrStartDate[zrIdx];
            final Date zrEndDate = this.myZrEndDate[zrIdx];
            for (final MstDesc mstDesc : this.myMstList) {
                for (final Integer artProbe : this.myArtProbeList) {
                    for (final Integer statistic : this.myStatistic) {
                        // The search stops at the first parameter with any medium that has
                        // statistic 1 above zero.
                        if (this.hideBlank) {
                            boolean hasStat = false;
                            for (final ParDesc parDesc : this.myParList) {
                                hasStat = Arrays.stream(this.myMediumList).map(medium ->
                            this.hasStat(zrTyp, zrStartDate, mstDesc, parDesc, medium, artProbe)).filter(Boolean.TRUE
                                    ::equals).count() != 0L;
                                if (hasStat) {
                                    break;
                                }
                            }
                            if (!hasStat) {
                                continue;
                            }
                        }
                        final int row = this.myViewModel.insertRow();
                        // col advances parameter-outer and medium-inner, the same order
                        // makeStatisticDescsPr used to create the P columns.
                        int col = 0;
                        for (final ParDesc parDesc : this.myParList) {
                            for (final Integer medium : this.myMediumList) {
                                this.fillStat(row, this.stStartIndex + col, zrTyp, zrStartDate, mstDesc,
                                        parDesc, medium, artProbe, statistic);
                                ++col;
                            }
                        }
                        this.fillInfoPr(row, zrLabel, zrStartDate, zrEndDate, mstDesc, artProbe, statistic);
                    }
                }
            }
        }
    }

    /**
     * One row per section, station, parameter, medium and sample type; the value columns are the
     * statistics in myStatistic order.
     */
    private void fillGuiModelKr() {
        for (int zrIdx = 0; zrIdx < this.myZrLabel.length; ++zrIdx) {
            final int zrTyp = this.myZrTyp[zrIdx];
            final String zrLabel = this.myZrLabel[zrIdx];
            final Date zrStartDate = this.myZrStartDate[zrIdx];
            final Date zrEndDate = this.myZrEndDate[zrIdx];
            for (final MstDesc mstDesc : this.myMstList) {
                for (final ParDesc parDesc : this.myParList) {
                    for (final Integer medium : this.myMediumList) {
                        for (final Integer artProbe : this.myArtProbeList) {
                            if (this.hideBlank && !this.hasStat(zrTyp, zrStartDate, mstDesc, parDesc, medium
                                    , artProbe)) {
                                continue;
                            }
                            final int row = this.myViewModel.insertRow();
                            for (int statIdx = 0; statIdx < this.myStatistic.length; ++statIdx) {
                                this.fillStat(row, this.stStartIndex + statIdx, zrTyp, zrStartDate, mstDesc, parDesc,
                                        medium, artProbe, this.myStatistic[statIdx]);
                            }
                            this.fillInfoKr(row, zrTyp, zrLabel, zrStartDate, zrEndDate, mstDesc, parDesc, medium,
                                artProbe);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the descriptive columns of a ZR row; when no default dimension is found, DIMENSION_NR
     * gets null and the row gets a remark.
     */
    private void fillInfoZr(final int row, final MstDesc mstDesc, final ParDesc parDesc, final Integer medium,
                            final Integer artProbe, final Integer statistic) {
        ViewModels.setValueAt(this.myViewModel, mstDesc.mstNr, row, "MST_NR");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.pnstNr, row, "PNST_NR");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.pnst, row, "PNST");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.gcode, row, "GCODE");
        ViewModels.setValueAt(this.myViewModel, mstDesc.name, row, "MST_NAME");
        ViewModels.setValueAt(this.myViewModel, mstDesc.gewNr, row, "GEW_NR");
        ViewModels.setValueAt(this.myViewModel, parDesc.parNr, row, "PARAMETER_NR");
        ViewModels.setValueAt(this.myViewModel, parDesc.kurzname, row, "KURZNAME");
        ViewModels.setValueAt(this.myViewModel, medium, row, "MEDIUM_NR");
        Object dim = null;
        try {
            dim = AuswGuete.getDim(this.viewContext, medium, parDesc.parNr);
        } catch (Exception handled) {
            Loggers.logHandledThrowable(LOGGER, handled);
            this.logMsg(row, "keine Default-Dimension für " +
                AuswGuete.getMediumValue(this.myViewModel.getViewContext(), medium) + " und " + AuswGuete
                    .getParameterValue(this.myViewModel.getViewContext(), parDesc.parNr));
        }
        ViewModels.setValueAt(this.myViewModel, dim, row, "DIMENSION_NR");
        ViewModels.setValueAt(this.myViewModel, artProbe, row, "ART_PROBE_NR");
        ViewModels.setValueAt(this.myViewModel, statistic, row, "BERECHNUNG_NR");
    }

    /**
     * Same pattern for an MR row, with the section's label and dates instead of station columns.
     */
    private void fillInfoMr(final int row, final String zrLabel, final Date zrStartDate, final Date zrEndDate, final
                            ParDesc parDesc, final Integer medium, final Integer artProbe, final Integer statistic) {
        ViewModels.setValueAt(this.myViewModel, zrLabel, row, "ZEITRAUM");
        ViewModels.setValueAtQuietly(this.myViewModel, zrStartDate, row, "START_DATE");
        ViewModels.setValueAtQuietly(this.myViewModel, zrEndDate, row, "END_DATE");
        ViewModels.setValueAt(this.myViewModel, parDesc.parNr, row, "PARAMETER_NR");
        ViewModels.setValueAt(this.myViewModel, parDesc.kurzname, row, "KURZNAME");
        ViewModels.setValueAt(this.myViewModel, medium, row, "MEDIUM_NR");
        Object dim = null;
        try {
            dim = AuswGuete.getDim(this.viewContext, medium, parDesc.parNr);
        } catch (Exception handled) {
            Loggers.logHandledThrowable(LOGGER, handled);
            this.logMsg(row, "keine Default-Dimension für " +
                AuswGuete.getMediumValue(this.myViewModel.getViewContext(), medium) + " und " + AuswGuete
                    .getParameterValue(this.myViewModel.getViewContext(), parDesc.parNr));
        }
        ViewModels.setValueAt(this.myViewModel, dim, row, "DIMENSION_NR");
        ViewModels.setValueAt(this.myViewModel, artProbe, row, "ART_PROBE_NR");
        ViewModels.setValueAt(this.myViewModel, statistic, row, "BERECHNUNG_NR");
    }

    /**
     * PR rows describe section, station, sample type and statistic; parameter and medium live in
     * the column headers.
     */
    private void fillInfoPr(final int row, final String zrLabel, final Date zrStartDate, final Date zrEndDate, final
                            MstDesc mstDesc, final Integer artProbe, final Integer statistic) {
        ViewModels.setValueAt(this.myViewModel, zrLabel, row, "ZEITRAUM");
        ViewModels.setValueAtQuietly(this.myViewModel, zrStartDate, row, "START_DATE");
        ViewModels.setValueAtQuietly(this.myViewModel, zrEndDate, row, "END_DATE");
        ViewModels.setValueAt(this.myViewModel, mstDesc.mstNr, row, "MST_NR");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.pnstNr, row, "PNST_NR");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.pnst, row, "PNST");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.gcode, row, "GCODE");
        ViewModels.setValueAt(this.myViewModel, mstDesc.name, row, "MST_NAME");
        ViewModels.setValueAt(this.myViewModel, mstDesc.gewNr, row, "GEW_NR");
        ViewModels.setValueAt(this.myViewModel, artProbe, row, "ART_PROBE_NR");
        ViewModels.setValueAt(this.myViewModel, statistic, row, "BERECHNUNG_NR");
    }

    /**
     * KR rows describe section, station, parameter, medium and sample type, and also get BG and
     * actual-period columns.
     */
    private void fillInfoKr(final int row, final Integer zrTyp, final String zrLabel, final Date zrStartDate, final
                            Date zrEndDate, final MstDesc mstDesc, final ParDesc parDesc, final Integer medium, final
                            Integer artProbe) {
        ViewModels.setValueAt(this.myViewModel, zrLabel, row, "ZEITRAUM");
        ViewModels.setValueAtQuietly(this.myViewModel, zrStartDate, row, "START_DATE");
        ViewModels.setValueAtQuietly(this.myViewModel, zrEndDate, row, "END_DATE");
        ViewModels.setValueAt(this.myViewModel, mstDesc.mstNr, row, "MST_NR");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.pnstNr, row, "PNST_NR");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.pnst, row, "PNST");
        ViewModels.setValueAtQuietly(this.myViewModel, mstDesc.gcode, row, "GCODE");
        ViewModels.setValueAt(this.myViewModel, mstDesc.name, row, "MST_NAME");
        ViewModels.setValueAt(this.myViewModel, mstDesc.gewNr, row, "GEW_NR");
        ViewModels.setValueAt(this.myViewModel, parDesc.parNr, row, "PARAMETER_NR");
        ViewModels.setValueAt(this.myViewModel, parDesc.kurzname, row, "KURZNAME");
        // The CAS, EU, priority and flag substance columns are written only on FAQHYD.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
            ViewModels.setValueAt(this.myViewModel, parDesc.casNr, row, "CAS_NR");
            ViewModels.setValueAt(this.myViewModel, parDesc.euId, row, "EU_ID");
            ViewModels.setValueAt(this.myViewModel, parDesc.prioStoff, row, "PRIO_STOFF");
            ViewModels.setValueAt(this.myViewModel, parDesc.flgebStoff, row, "FLGEB_STOFF");
        }
        ViewModels.setValueAt(this.myViewModel, medium, row, "MEDIUM_NR");
        Object dim = null;
        try {
            dim = AuswGuete.getDim(this.viewContext, medium, parDesc.parNr);
        } catch (Exception handled) {
            Loggers.logHandledThrowable(LOGGER, handled);
            this.logMsg(row, "keine Default-Dimension für " +
                AuswGuete.getMediumValue(this.myViewModel.getViewContext(), medium) + " und " + AuswGuete
                    .getParameterValue(this.myViewModel.getViewContext(), parDesc.parNr));
        }
        ViewModels.setValueAt(this.myViewModel, dim, row, "DIMENSION_NR");
        ViewModels.setValueAt(this.myViewModel, artProbe, row, "ART_PROBE_NR");
        // BG is filled only for quality evaluations without a mean type.
        if (!this.isMenge && !this.isMwTyp()) {
            this.fillBg(row, zrTyp, zrStartDate, mstDesc, parDesc, medium, artProbe);
        }
        this.fillIstZeitraum(row, zrTyp, zrStartDate, mstDesc, parDesc, medium, artProbe);
    }

    /**
     * Reads statistic 1 for the combination, treating null as 0, and reports whether it is above
     * zero; for type 1 the date key is null, as in fillStat.
     */
    private boolean hasStat(final int zrTyp, final Date zrDate, final MstDesc mstDesc, final ParDesc parDesc,
                            final Integer medium, final Integer artProbe) {
        return ((Number) Objects.requireNonNullElse(this.myAnalysis.getStatistic(mstDesc.pnstNr, medium,
                parDesc.parNr, AuswGuete.mapToNullIfAnyArtProbe(artProbe), zrTyp, zrTyp == 1 ? null : zrDate,
            1), 0)).intValue() > 0;
    }

    /**
     * Stores one cell. An Exception returned as value becomes a row remark and leaves the cell
     * unset; min, max and mean codes may afterwards be overwritten by "<BG".
     */
    private void fillStat(final int row, final int column, final int zrTyp, final Date zrDate, final MstDesc mstDesc,
            final ParDesc parDesc, final Integer medium, final Integer artProbe, final Integer statistic) {
        // The whole-period type 1 is looked up with a null date; every other type uses the section
        // start.
        final Date zrDateOrNullOnInfiniteRange = zrTyp == 1 ? null : zrDate;
        Object value = this.myAnalysis.getStatistic(mstDesc.pnstNr, medium, parDesc.parNr,
                AuswGuete.mapToNullIfAnyArtProbe(artProbe), zrTyp, zrDateOrNullOnInfiniteRange, statistic);
        // 3000 and 3002 come back as some Number and are stored as double.
        if (value != null && !(value instanceof Exception)) {
            switch (statistic) {
                case 3000:
                case 3002: {
                    value = ((Number) value).doubleValue();
                    break;
                }
            }
        }
        if (value instanceof Exception) {
            final String stat = (String) AuswGuete.getStatisticValue(this.myAnalysis.getViewContext(), statistic);
            this.logExc(row, stat, (Exception) value);
            return;
        }
        // Strings produced by getKlBg are wrapped without the format descriptor; numbers keep it.
        if (this.myKlBg) {
            value = this.getKlBg(value, mstDesc.pnstNr, medium, parDesc.parNr, artProbe, zrTyp,
                    zrDateOrNullOnInfiniteRange, statistic);
            this.myViewModel.setValueAt(
                    new StatisticAdapter(value, value instanceof String ? null : this.myFormatCd), row,
                    column);
        } else {
            this.myViewModel.setValueAt(new StatisticAdapter(value, this.myFormatCd), row, column);
        }
        // silentMw decides for 2, 3, 4, 3000 and 3002 whether the cell is replaced by "<BG"; the
        // switch below adds the matching remark.
        boolean silent = false;
        switch (statistic) {
            case 2:
            case 3:
            case 4:
            case 3000:
            case 3002: {
                silent = this.silentMw(zrTyp, zrDateOrNullOnInfiniteRange, mstDesc, parDesc, medium, artProbe);
                if (silent) {
                    this.myViewModel.setValueAt(new StatisticAdapter("<BG"), row, column);
                }
                break;
            }
        }
        switch (statistic) {
            case 2:
            case 3000: {
                if (silent) {
                    this.logMsg(row, "alle Messwerte <BG ==> kein Minimum");
                }
                break;
            }
            case 3:
            case 3002: {
                if (silent) {
                    this.logMsg(row, "alle Messwerte <BG ==> kein Maximum");
                }
                break;
            }
            case 4: {
                if (silent) {
                    this.logMsg(row, "alle Messwerte <BG ==> kein Mittelwert");
                    break;
                }
                break;
            }
        }
    }

    /**
     * Only on FAQHYD: true when statistic 1 is non-zero and equals statistic 100 for the same key.
     */
    private boolean silentMw(final int zrTyp, Date zrDate, final MstDesc mstDesc, final ParDesc parDesc,
            final Integer medium, final Integer artProbe) {
        if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD) {
            return false;
        }
        if (zrTyp == 1) {
            zrDate = null;
        }
        // For type 32768 the section date moves to 1 January of its year, keeping the time of day.
        if (zrTyp == 32768) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(zrDate);
            final int year = cal.get(Calendar.YEAR);
            cal.set(year, Calendar.JANUARY, 1);
            zrDate = cal.getTime();
        }
        final Integer nVal = (Integer) this.myAnalysis.getStatistic(mstDesc.pnstNr, medium, parDesc.parNr,
                AuswGuete.mapToNullIfAnyArtProbe(artProbe), zrTyp, zrDate, 1);
        if (nVal != null && nVal != 0) {
            final Object klBgVal = this.myAnalysis.getStatistic(mstDesc.pnstNr, medium, parDesc.parNr,
                    AuswGuete.mapToNullIfAnyArtProbe(artProbe), zrTyp, zrDate, 100);
            return Objects.equals(nVal, klBgVal);
        }
        return false;
    }

    /**
     * Returns the value unchanged for the listed codes; other codes with a Double value are
     * compared with the smallest BG. GEQUA's list lacks 2 and 3, so there min and max are compared
     * as well.
     */
    private Object getKlBg(final Object value, final Long pnstNr, final Integer medium, final Integer parNr,
            final Integer artProbe, final int zrTyp, final Date zrDate, final Integer statistic) {
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            switch (statistic) {
                case 0:
                case 1:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 100:
                case 101:
                case 102:
                case 103:
                case 1000:
                case 2000:
                case 2001:
                case 3000:
                case 3001:
                case 3002:
                case 3003: {
                    return value;
                }
            }
        } else {
            switch (statistic) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 100:
                case 101:
                case 102:
                case 103:
                case 1000:
                case 2000:
                case 2001:
                case 3000:
                case 3001:
                case 3002:
                case 3003: {
                    return value;
                }
            }
        }
        // With value 0.03 and smallest BG 0.05 the result is "<0,05"; no BG at all gives "<BG";
        // non-Double values pass through.
        if (value instanceof Double) {
            final Double bg = this.getBg(pnstNr, medium, parNr, artProbe, zrTyp, zrDate);
            if (bg == null) {
                return "<BG";
            }
            final Double v = (Double) value;
            if (v < bg) {
                return "<" + bg.toString().replace('.', ',');
            }
        }
        return value;
    }

    /**
     * The smallest BG of the sorted set, or null when the set is empty.
     */
    private Double getBg(final Long pnstNr, final Integer medium, final Integer parNr, final Integer artProbe, final
                         int zrTyp, final Date zrDate) {
        final SortedSet<Double> bgs = this.myAnalysis.getBg(pnstNr, medium, parNr, artProbe, zrTyp, zrDate);
        switch (bgs.size()) {
            case 0: {
                return null;
            }
            default: {
                return bgs.first();
            }
        }
    }

    /**
     * Built from FORMAT_NR and ANZAHL of the evaluation row; every StatisticAdapter with a
     * descriptor uses it.
     */
    protected void getFormatCd(final ViewModel viewModel, final int row) {
        final Integer formatNr = ViewModels.getValueAt(viewModel, row, "FORMAT_NR", Integer.class);
        final Integer anzahl = ViewModels.getValueAt(viewModel, row, "ANZAHL", Integer.class);
        this.myFormatCd = StatisticAdapter.makeCd(formatNr, anzahl);
    }

    /**
     * Writes the smallest BG; none found adds a remark, several add the BG and a remark listing
     * them all.
     */
    private void fillBg(final int row, final int zrTyp, final Date zrStartDate, final MstDesc mstDesc, final
                        ParDesc parDesc, final Integer medium,
                        final Integer artProbe) {
        final Date startDate = zrTyp == 1 ? null : zrStartDate;
        final SortedSet<Double> bgs = this.myAnalysis.getBg(mstDesc.pnstNr, medium, parDesc.parNr, artProbe, zrTyp,
            startDate);
        switch (bgs.size()) {
            case 0: {
                this.logMsg(row, "keine BG gefunden");
                break;
            }
            case 1: {
                ViewModels.setValueAt(this.myViewModel, bgs.first(), row, "BG");
                break;
            }
            default: {
                ViewModels.setValueAt(this.myViewModel, bgs.first(), row, "BG");
                this.logMsg(row, "mehrere BGs gefunden: " + AuswGuete.printBg(bgs));
                break;
            }
        }
    }

    private boolean isMwTyp() {
        return this.myMwTyp != null;
    }

    /**
     * Formats the range actually covered by the data with IST_ZEITRAUM_FORMAT_NR; no covered range
     * writes null.
     */
    private void fillIstZeitraum(final int row, final int zrTyp, final Date zrDate, final MstDesc mstDesc, final
                                 ParDesc parDesc, final Integer medium, final Integer artProbe) {
        final Range<Date> coveredRange = this.myAnalysis.getRange(mstDesc.pnstNr, medium, parDesc.parNr,
                AuswGuete.mapToNullIfAnyArtProbe(artProbe), zrTyp, zrTyp == 1 ? null :
                        zrDate);
        String zeitraumLabel = null;
        if (coveredRange != null) {
            final Integer format = ViewModels.getValueAt(this.myAuswModel, this.myAuswRow,
                "IST_ZEITRAUM_FORMAT_NR", Integer.class);
            final Function<Range<Date>, String> formatter = DefaultGesamtZeitraumFormatter
                    .newDefaultGesamtZeitraumFormatter(
                    format);
            zeitraumLabel = formatter.apply(coveredRange);
        }
        ViewModels.setValueAt(this.myViewModel, zeitraumLabel, row, "IST_ZEITRAUM");
    }

    @Override
    public final void sortViewModel() {
        this.myViewFrame.getViewPanel().sortOnLoad();
    }

    /**
     * Builds a single-value model for the selected rows. With a mean type the query is swapped in
     * temporarily, the model refreshed and prepared, and the saved query text restored in finally;
     * without one the copy is refreshed with the where term.
     */
    @Override
    public final ViewModel getEwModel() {
        if (this.myMwTyp != null) {
            final ViewPanel parent = this.myViewModel.getViewPanel();
            final int[] selected = JTables.selectedModelRowsOf(parent.getJTable());
            // The mean-type query gets two terms: one with the original parameter term plus
            // PNST.TIEFE_BEREICH >= -1, one with the alternate parameter term.
            final String whereTerm1 = this.getWhereTerm(selected, true, true) + "\nand PNST.TIEFE_BEREICH>=-1";
            final String whereTerm2 = this.getWhereTerm(selected, true, false);
            // Copies the measured-value model without rows, to be filled by the new query.
            final ViewModel viewModel = this.myMesswertModel.copy(new int[0], true, false);
            this.loadLayout(viewModel.getViewDesc());
            String save = null;
            try {
                final ViewQuery mwQuery = AuswGuete.getSeenMwQuery(viewModel, this.getValidBg(),
                        this.getValidBgNr(), this
                                .myCtx.factorNG, this.myCtx.factorBG, this.myMwTyp, whereTerm1, whereTerm2);
                viewModel.getViewDesc().setSelectFirst(false);
                viewModel.getViewDesc().setRefreshButton(false);
                viewModel.getViewDesc().setViewOrder(null);

                final ViewQuery query = mwQuery;
                save = viewModel.getViewDesc().getQuery();
                viewModel.getDbi().setQuery(query, true);
                AuswStat.disableSelectsRefresh(viewModel);
                AuswStat.prepareEwModel(viewModel);
            } catch (IOException exc) {
                Global.err(this.getViewContext(), "can't make Einzelwert-Modell", exc);
                return null;
            } finally {
                viewModel.getDbi().setQuery(new SimpleViewQuery(save), true);
            }
            return viewModel;
        }
        final ViewPanel parent = this.myViewModel.getViewPanel();
        final int[] selected = JTables.selectedModelRowsOf(parent.getJTable());
        final String whereTerm = this.getWhereTerm(selected, false, true);
        final ViewModel viewModel = this.myMesswertModel.copy(new int[0], true, false);
        viewModel.getViewDesc().setSelectFirst(false);
        this.loadLayout(viewModel.getViewDesc());
        try {
            viewModel.refresh(whereTerm);
        } catch (Exception exc) {
            Global.err(this.getViewContext(), "can't make Einzelwert-Modell", exc);
            return null;
        }
        return viewModel;
    }

    /**
     * Clears sorting, sorts by PNST, DATUM, PAR_NR and MST_NR in turn, then fills missing TIEFE
     * with 0.0 and missing PROB_NR with a synthetic negative number per station and date.
     */
    public static void prepareEwModel(final ViewModel viewModel) {
        viewModel.getViewDesc().setSortLayout(null);
        final int cols = viewModel.getColumnCount();
        for (int k = 0; k < cols; ++k) {
            viewModel.getColumnDesc(k).setSortPresent(false);
        }
        ViewModels.sort(viewModel, "PNST", true);
        ViewModels.sort(viewModel, "DATUM", true);
        ViewModels.sort(viewModel, "PAR_NR", true);
        ViewModels.sort(viewModel, "MST_NR", true);
        final Double defaultDepth = 0.0;
        int count = 0;
        final Map<String, Long> probNrMap = new HashMap<>();
        final int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Object datum = ViewModels.getValueAt(viewModel, i, "DATUM");
            final Object mstNr = ViewModels.getValueAt(viewModel, i, "MST_NR");
            // Key is the station number text plus the formatted date and time, so rows measured at
            // one station at the same moment share a key.
            final String key = Objects.toString(mstNr) + XCNFSettings.getDateTimeFormat().format((Date) datum);
            Long probNr = probNrMap.get(key);
            if (probNr == null) {
                // Numbers count down from -1: keys A, A, B give -1, -1, -2.
                probNr = (long) --count;
                probNrMap.put(key, probNr);
            }
            final Object tiefe = ViewModels.getValueAt(viewModel, i, "TIEFE");
            if (tiefe == null) {
                ViewModels.setValueAt(viewModel, defaultDepth, i, "TIEFE");
            }
            final Object pNr = ViewModels.getValueAt(viewModel, i, "PROB_NR");
            if (pNr == null) {
                ViewModels.setValueAt(viewModel, probNr, i, "PROB_NR");
            }
        }
        viewModel.confirm();
    }

    /**
     * With a mean type, the same mean-type query as getEwModel but without extra terms; otherwise
     * the copy's select query.
     */
    public final ViewQuery getHistQuery() throws SQLException {
        final ViewModel viewModel = this.myMesswertModel.copy(new int[0], true, false);
        return this.myMwTyp != null ? AuswGuete.getSeenMwQuery(viewModel, this.getValidBg(), this.getValidBgNr(),
            this.myCtx
                .factorNG, this.myCtx.factorBG, this.myMwTyp, null, null) : viewModel.getSelectQuery(null, true);
    }

    /**
     * Refreshes the model with all column and selector filters disabled and link selectors
     * removed, then restores the enabled flags and selector values; column sort presence stays
     * off.
     */
    private static void disableSelectsRefresh(final ViewModel viewModel) throws IOException {
        final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
        final boolean[] cdsEnabled = new boolean[cds.length];
        for (int k = 0; k < cds.length; ++k) {
            cdsEnabled[k] = cds[k].selectEnabled;
            cds[k].setEnabled(false);
            cds[k].sortPresent = false;
        }
        final SelectorDesc[] sds = viewModel.getAllSelectorDescs();
        final boolean[] sdsEnabled = new boolean[sds.length];
        final Object[] selectValue = new Object[sds.length];
        for (int k = 0; k < sds.length; ++k) {
            sdsEnabled[k] = sds[k].selectEnabled;
            // Each selector value is cloned before disabling, so the copy can be put back after
            // refresh.
            selectValue[k] = ((AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue) sds[k]
                    .selectValue)
                    .clone();
            sds[k].setEnabled(false);
        }
        final List<SelectorDesc> selectorDescs = viewModel.getLinkSelectorDescs();
        // Link selectors are re-added in finally even when refresh throws.
        viewModel.clearLinkSelectorDescs();
        try {
            viewModel.refresh(null);
        } finally {
            selectorDescs.stream().forEach(viewModel::addLinkSelectorDesc);
        }
        for (int k = 0; k < sds.length; ++k) {
            sds[k].setEnabled(sdsEnabled[k]);
            sds[k].selectValue = selectValue[k];
        }
        for (int k = 0; k < cds.length; ++k) {
            cds[k].setEnabled(cdsEnabled[k]);
        }
    }

    /**
     * Loads the layout stored under the $ausw context for the model's view.
     */
    private void loadLayout(final ViewDesc viewDesc) {
        viewDesc.layoutContext = "$ausw";
        ViewDesc.loadViewLayout(this.viewContext, viewDesc, viewDesc.getViewName(), ViewContexts
                .getLayoutProfileFor(this.viewContext), false);
    }

    @Override
    public final Integer getSeenTyp() {
        return this.myMwTyp;
    }

    @Override
    public final boolean hasVolLink() {
        return this.myViewFrame.getViewPanel().getLinkDesc("VOL") != null;
    }

    /**
     * ORs one term per selected row inside parentheses; two rows give "(t1 or t2)".
     */
    private String getWhereTerm(final int[] selected, final boolean mst, final boolean original) {
        final StringBuilder buf = new StringBuilder();
        buf.append('(');
        for (int i = 0; i < selected.length; i++) {
            if (i > 0) {
                buf.append(" or ");
            }
            buf.append(this.getTerm(selected[i], mst, original));
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * ANDs the period, station, parameter, medium and sample type terms of one row; mst and
     * original choose variants of the station and parameter terms.
     */
    private String getTerm(final int row, final boolean mst, final boolean original) {
        final StringBuilder buf = new StringBuilder();
        final Date[] dates = this.getZeitraumDates(row);
        buf.append(AuswGuete.getZeitraumTerm(dates, this.isMenge));
        buf.append(" and ");
        buf.append(AuswGuete.getMstTerm(this.myViewModel, row, this.isMenge, mst));
        buf.append(" and ");
        buf.append(AuswGuete.getParTerm(this.myViewModel, row, this.isMenge, original));
        buf.append(" and ");
        buf.append(AuswGuete.getMediumTerm(this.myViewModel, row, this.isMenge));
        buf.append(" and ");
        buf.append(AuswGuete.getArtProbeTerm(this.myViewModel, row, this.isMenge));
        return buf.toString();
    }

    /**
     * Finds the row's ZEITRAUM among the section labels and returns that section's start and end;
     * with duplicate labels the first wins, and no match returns an empty array.
     */
    private Date[] getZeitraumDates(final int row) {
        final String zeitraum = ViewModels.getValueAtQuietly(this.myViewModel, row, "ZEITRAUM", String.class);
        if (zeitraum == null) {
            return new Date[0];
        }
        for (int i = 0; i < this.myZrLabel.length; i++) {
            if (this.myZrLabel[i].equals(zeitraum)) {
                return new Date[] { this.myZrStartDate[i], this.myZrEndDate[i] };
            }
        }
        return new Date[0];
    }

    /**
     * Appends to BEMERKUNGEN with a newline; only the first message of a row also sets PRB to
     * true.
     */
    private void logMsg(final int row, String msg) {
        final String oldMsg = ViewModels.getValueAt(this.myViewModel, row, "BEMERKUNGEN", String.class);
        if (oldMsg != null) {
            msg = oldMsg + "\n" + msg;
        } else {
            ViewModels.setValueAt(this.myViewModel, Boolean.TRUE, row, "PRB");
        }
        ViewModels.setValueAt(this.myViewModel, msg, row, "BEMERKUNGEN");
    }

    /**
     * Prefixes the exception message with the statistic's label, as in "label: message".
     */
    private void logExc(final int row, final String label, final Exception exc) {
        this.logMsg(row, label + ": " + exc.getMessage());
    }
}
