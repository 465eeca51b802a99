/*
 * Evaluates parameter formulas for the samples selected in a panel and stores each result as a
 * measured-value row of that sample. doRun walks the selected samples: it reloads a sample's
 * measured values, then tries every formula row in order. shallCompute filters and parses the
 * formula, isComputable resolves the source rows, and compute evaluates value, BG and NG and
 * writes them through updateMw; each sample is saved before the next. Per-formula state (counters,
 * flags, error texts, the parsed interpreter, source rows) is reset by initForFormel and filled as
 * a side effect of getSrcRow, so these three calls must run in that order on the same formula.
 * setKontext and setViewPanel must be called before running.
 */
package gew;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import ofw.parameterPackage.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.util.Logrun;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Runs as a Logrun task: the constructor loads the formula rows once, and each run recomputes
 * results for whatever rows are selected at that moment in the panel given to setViewPanel.
 */
@Deprecated
public final class ParBer extends Logrun {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Single-bit cycle flags tested against M_ZYKLUS by getZyklus in this ascending order; bits
     * other than these five are ignored.
     */
    private static final int ZYKLUS_7 = 0x008;

    private static final int ZYKLUS_14 = 0x010;

    private static final int ZYKLUS_28 = 0x020;

    private static final int ZYKLUS_56 = 0x040;

    private static final int ZYKLUS_112 = 0x200;

    /**
     * Defaults written to a result row when no confidence class and check note are derived from
     * the sources, that is outside GEQUA or when a source lacks a BG.
     */
    private static final Integer PRUEFVERMERK_NR = 0;

    private static final Integer VERTRAUENSKLASSE_NR = 1;

    /**
     * Source number stamped on every row this class writes; shallCompute only overwrites an
     * existing destination row carrying this number, so rows from any other source are left alone.
     */
    private static final Integer QUELLE_NR = 62;

    /**
     * Written to MESS_PRIO_ID of result rows on GEQUA systems only.
     */
    private static final Integer PRIO_ID = -1;

    private final ViewContext context;

    /**
     * Bitmask of contexts; a formula applies only if its M_KONTEXT shares at least one bit with
     * it. Must be set before running whenever the formula view has an M_KONTEXT column, because
     * shallCompute unboxes it.
     */
    private Integer myKontext;

    /**
     * Panel whose selected rows give the samples to process; must be set before running.
     */
    private ViewPanel myProbeViewPanel;

    private ViewModel myFormelModel;

    /**
     * Column positions in myFormelModel, looked up once in init; mKontextIndex is -1 when the view
     * has no M_KONTEXT column, which turns the context filter off.
     */
    private int formelIndex;

    private int mediumNrIndex;

    private int mKontextIndex;

    private int dimensionNrIndex;

    private int bgFactorIndex;

    /**
     * Measured values of the current sample; created empty on first run and refreshed per sample,
     * so every row index into it is only valid for that sample.
     */
    private ViewModel myMwModel;

    /**
     * Interpreter of the formula currently being tried; replaced by shallCompute for each formula
     * and read afterwards by isComputable and compute.
     */
    private ParBerFormelInterpreter myFormelInt;

    private ParFormelRenderer myRend;

    /**
     * Destination parameters already handled for the current sample, either computed or protected
     * because their row comes from another source; later formulas for the same parameter are
     * skipped, so the first applicable formula row wins.
     */
    private Set<Integer> myParamsBerechnet;

    /**
     * Row in myMwModel of each source parameter, parallel to the interpreter's getSrcParams and
     * getDefaultSrcDims arrays.
     */
    private int[] mySrcRow;

    /**
     * Number of sources flagged 1, counted by getSrcRow only when useNg is true.
     */
    private int myKlNg;

    /**
     * Number of sources flagged 2; when useNg is false, sources flagged 1 are counted here too
     * because that case falls through.
     */
    private int myKlBg;

    /**
     * Set when any source is flagged 4; gives the result flag 4 unless one of the NG or BG cases
     * in updateMw matches first.
     */
    private boolean grMb;

    /**
     * Messages about sources missing a BG, each starting with a newline; non-empty means the BG is
     * not calculated and the result's BESTIMMUNGS_GRENZE stays null.
     */
    private final StringBuilder bgErrText = new StringBuilder();

    /**
     * Messages about sources missing an NG, collected only when useNg is true; non-empty means the
     * NG is not calculated and NACHWEIS_GRENZE stays null.
     */
    private final StringBuilder ngErrText = new StringBuilder();

    /**
     * Set when a source flagged 1 or 2 has no MESSWERT; then a result flagged 1 or 2 keeps no
     * MESSWERT either, except on GEQUA for flag 2.
     */
    private boolean mwNull;

    /**
     * True only on FISGEW systems; enables the NG checks, the NG calculation and the separate
     * handling of flag 1.
     */
    private boolean useNg;

    /**
     * BG_FAKTOR of the current formula; getMesswert multiplies a flagged source's BG by it, and a
     * factor of 0.0 sends updateMw into its zero-factor branch.
     */
    private double myBgFactor;

    /**
     * Created lazily by getSrcRow or convertMesswert for dimension checks and conversions.
     */
    private Dimension myDimension;

    /**
     * Loads the formula rows immediately; the measured-value model is only created on the first
     * run.
     */
    public ParBer(final ViewContext context, final Integer profileNr) {
        this.context = context;
        init(profileNr);
    }
    
    public void setKontext(final Integer kontext) {
        myKontext = kontext;
    }

    public void setViewPanel(final ViewPanel viewPanel) {
        myProbeViewPanel = viewPanel;
    }
    
    /**
     * Processes each selected sample in turn; a cancel request stops before the next sample, and
     * every sample that was started is saved, even if no formula applied to it.
     */
    @Override
    protected void doRun() {
        // Created once with no data; each sample then refreshes it with its own filter.
        if (myMwModel == null) {
            makeMwModel();
        }
        final ViewModel probeViewModel = myProbeViewPanel.getViewModel();
        final int probeNrIndex = probeViewModel.findColumn("PROB_NR");
        final int probeMediumNrIndex = probeViewModel.findColumn("MEDIUM_NR");
        final int[] selected = JTables.selectedModelRowsOf(myProbeViewPanel
                .getJTable());
        for (final int element : selected) {
            if (myLog.isCancelled()) {
                break;
            }
            final Long probNr = (Long) probeViewModel.getValueAt(
                    element, probeNrIndex);
            final Integer probeMediumNr = (Integer) probeViewModel
                    .getValueAt(element, probeMediumNrIndex);
            println("Probe-Nr.: " + probNr + "\n");
            println("--------------");
            // Clears the handled-parameter set and reloads this sample's measured values before
            // any formula is tried.
            initForProbe(probNr);
            boolean applied = false;
            final int rows = myFormelModel.getRowCount();
            for (int row = 0; row < rows; row++) {
                // Must run before shallCompute for every formula row, because getSrcRow
                // accumulates counters and error texts into this state.
                initForFormel();
                // A formula counts as applied once it passes the filters and parses, even if its
                // sources then fail; each failed source check prints its reason and writes
                // nothing.
                if (shallCompute(row, myKontext, probeMediumNr)) {
                    applied = true;
                    if (isComputable(row)) {
                        compute(probNr);
                    }
                    println("\n");
                }
            }
            if (!applied) {
                println("keine Anwendung\n");
            }
            // Saved after every sample, so results of samples finished before a cancellation are
            // kept.
            saveMwModel();
            println("\n\n");
        }
    }

    /**
     * Without a profile the view holds all formulas marked GUELTIG = 1; with a profile it holds
     * that profile's formulas.
     */
    private void init(final Integer profileNr) {
        final String viewName = profileNr == null ? "GEW_PAR_BER"
                : "GEW_ZT_PAR_BER_PROFILE";
        final String where = profileNr == null ? "GUELTIG = 1" : "ZT.PROFILE_NR = "
                + profileNr;
        myFormelModel = ViewModelGenerator.generator(context).viewName(viewName)
                .andWhere(where).generateViewModel();
        formelIndex = myFormelModel.findColumn("FORMEL");
        mediumNrIndex = myFormelModel.findColumn("MEDIUM_NR");
        mKontextIndex = myFormelModel.findColumn("M_KONTEXT");
        dimensionNrIndex = myFormelModel.findColumn("DIMENSION_NR");
        bgFactorIndex = myFormelModel.findColumn("BG_FAKTOR");
    }
    
    private void makeMwModel() {
        myMwModel = ViewModelGenerator.generator(context).noData().viewName("GEW_MESSWERT_GUETE")
                .generateViewModel();
    }
    
    /**
     * Replaces the model's rows with those of the given sample; a failure is reported through
     * Global.err and not rethrown.
     */
    private void refreshMwModel(final long probNr) {
        try {
            myMwModel.refresh("M.PROB_NR = " + probNr);
        } catch (Exception exc) {
            Global.err(context, "can't refresh " + myMwModel.getViewDesc().getViewName(), exc);
        }
    }
    
    /**
     * Failures are reported and not rethrown, so the next sample still runs.
     */
    private void saveMwModel() {
        try {
            myMwModel.save(true);
        } catch (Exception exc) {
            Global.err(context, "can't save " + myMwModel.getViewDesc().getViewName(), exc);
        }
    }

    private void initForProbe(final long probNr) {
        myParamsBerechnet = new HashSet<Integer>();
        refreshMwModel(probNr);
    }

    /**
     * useNg is re-read from the settings for each formula.
     */
    private void initForFormel() {
        myKlNg = 0;
        myKlBg = 0;
        grMb = false;
        bgErrText.setLength(0);
        ngErrText.setLength(0);
        mwNull = false;
        useNg = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW;
    }

    /**
     * Decides whether a formula row applies to the current sample and, as a side effect, parses it
     * into myFormelInt. Example: M_KONTEXT 5 (binary 101) with kontext 4 passes, while kontext 2
     * gives 0 and the row is skipped; a null M_KONTEXT is always skipped.
     */
    private boolean shallCompute(final int row, final Integer kontext,
            final Integer mediumNr) {
        if (mKontextIndex != -1) {
            final Integer ktx = (Integer) myFormelModel.getValueAt(row, mKontextIndex);
            if (ktx == null) {
                return false;
            } else if ((ktx.intValue() & kontext.intValue()) == 0) {
                return false;
            }
        }
        final Integer formelMediumNr = (Integer) myFormelModel.getValueAt(row,
                mediumNrIndex);
        // Objects.equals lets a formula without a medium match only a sample without a medium.
        if (!Objects.equals(mediumNr, formelMediumNr)) {
            return false;
        }
        myFormelInt = new ParBerFormelInterpreter(context);
        final String formel = (String) myFormelModel.getValueAt(row, formelIndex);
        try {
            myFormelInt.parseFormel(formel, mediumNr);
        } catch (Exception exc) {
            logger.debug("", exc);
            final AbstractColumnDesc cd = myFormelModel.getColumnDesc(formelIndex);
            println("  " + cd.getRenderedValue(myFormelModel, row, formel));
            println("    --> ### Syntax-Fehler");
            return false;
        }
        final int dstParam = myFormelInt.getDstParam();
        // Checked after parsing, because the destination parameter is only known from the formula
        // text.
        if (myParamsBerechnet.contains(dstParam)) {
            return false;
        }
        final int dstRow = getMwRow(dstParam);
        if (dstRow != -1) {
            final Integer quelleNr = (Integer) ViewModels.getValueAt(myMwModel, dstRow,
                    "DATENQUELLE_NR", Integer.class);
            // An existing row with another or a null source is protected, and its parameter is
            // marked done so no later formula overwrites it either.
            if (quelleNr == null || quelleNr.intValue() != QUELLE_NR.intValue()) {
                final Integer key = dstParam;
                myParamsBerechnet.add(key);
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search for the first row of the parameter in the current sample; -1 means none, and
     * compute then inserts one. PARAMETER_NR is unboxed, so every row needs one.
     */
    private int getMwRow(final int parNr) {
        final int rows = myMwModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Integer parameterNr = (Integer) ViewModels.getValueAt(myMwModel, i,
                    "PARAMETER_NR", Integer.class);
            if (parameterNr.intValue() == parNr) {
                return i;
            }
        }
        return -1;
    }

    /**
     * BG_FAKTOR is unboxed before the dimension check, so every applicable formula row needs a
     * factor. The formula is printed before the source checks so their messages appear under it;
     * the loop stops at the first source getSrcRow rejects.
     */
    private boolean isComputable(final int row) {
        final Integer dimensionNr = (Integer) myFormelModel.getValueAt(row, dimensionNrIndex);
        final Double bgFactor = (Double) myFormelModel.getValueAt(row, bgFactorIndex);
        myBgFactor = bgFactor.doubleValue();
        if (dimensionNr == null) {
            println("    --> ### Ausgangs-Parameter hat keine Default-Dimension");
            return false;
        }
        final String formel = (String) myFormelModel.getValueAt(row, formelIndex);
        final AbstractColumnDesc columnDesc = myFormelModel.getColumnDesc(formelIndex);
        println("  " + columnDesc.getRenderedValue(myFormelModel, row, formel));
        final int[] srcParams = myFormelInt.getSrcParams();
        final int[] defaultSrcDim = myFormelInt.getDefaultSrcDims();
        mySrcRow = new int[srcParams.length];
        for (int i = 0; i < mySrcRow.length; i++) {
            mySrcRow[i] = getSrcRow(srcParams[i], defaultSrcDim[i]);
            if (mySrcRow[i] == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Renders a parameter number in formula notation, for example 12 as the text for "[12]", for
     * use in messages; the renderer is created once.
     */
    private String getParamText(final int parNr) {
        if (myRend == null) {
            myRend = new ParFormelRenderer();
            myRend.setViewContext(context);
        }
        return myRend.getRenderedText("[" + parNr + "]");
    }

    /**
     * Evaluates the same formula up to three times, on the source values, BGs and NGs, each
     * converted to the interpreter's default source dimensions, and writes all results into one
     * destination row.
     */
    private void compute(final Long probNr) {
        final int dstParam = myFormelInt.getDstParam();
        final int dstDim = myFormelInt.getDstDim();
        int dstRow = getMwRow(dstParam);
        final int[] defaultSrcDim = myFormelInt.getDefaultSrcDims();
        final double[] params = new double[mySrcRow.length];
        // The result's cycle is the largest source cycle, and a source without one makes it -1,
        // which leaves M_ZYKLUS unset. Example: cycles 0x008 and 0x020 give 0x020, and a third
        // source with 0 gives -1.
        int zyklus = 0;
        for (int i = 0; i < params.length; i++) {
            params[i] = getMesswert(mySrcRow[i], defaultSrcDim[i]);
            if (zyklus != -1) {
                final int zyk = getZyklus(mySrcRow[i]);
                if (zyk == 0) {
                    zyklus = -1;
                } else if (zyk > zyklus) {
                    zyklus = zyk;
                }
            }
        }
        double[] bgs = null;
        // BGs are gathered only when every source had one, so getBg never meets a null; otherwise
        // bgs stays null and no BG is calculated.
        if (bgErrText.length() == 0) {
            bgs = new double[mySrcRow.length];
            for (int i = 0; i < params.length; i++) {
                bgs[i] = getBg(mySrcRow[i], defaultSrcDim[i]);
            }
        }
        double[] ngs = null;
        // NGs are gathered only on FISGEW and only when every source had an NG.
        if (ngErrText.length() == 0 && useNg) {
            ngs = new double[mySrcRow.length];
            for (int i = 0; i < params.length; i++) {
                ngs[i] = getNg(mySrcRow[i], defaultSrcDim[i]);
            }
        }
        Integer[] vks = null;
        Integer[] pvs = null;
        // Confidence classes and check notes of the sources are gathered on GEQUA; they are
        // combined only when the BG could be calculated, otherwise the defaults are kept.
        if (ngErrText.length() == 0 && XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            vks = new Integer[mySrcRow.length];
            pvs = new Integer[mySrcRow.length];
            for (int i = 0; i < params.length; i++) {
                vks[i] = getVk(mySrcRow[i]);
                pvs[i] = getPv(mySrcRow[i]);
            }
        }
        try {
            // sizeDouble is applied to every calculated value before it is stored.
            Double result = Utilities
                    .sizeDouble(Double.valueOf(myFormelInt.calculate(params)));
            Double bg = null;
            Double ng = null;
            Integer vk = VERTRAUENSKLASSE_NR;
            Integer pv = PRUEFVERMERK_NR;
            if (bgErrText.length() == 0) {
                bg = Utilities.<Double> sizeDouble(Double
                        .valueOf(myFormelInt.calculate(bgs)));
                if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
                    vk = ParBerFormelInterpreter.calculateVk(vks);
                    pv = ParBerFormelInterpreter.calculatePv(pvs);
                }
            }
            if (ngErrText.length() == 0 && useNg) {
                ng = Utilities.<Double> sizeDouble(Double
                        .valueOf(myFormelInt.calculate(ngs)));
            }
            // dRow remembers whether the row existed, because dstRow is replaced by the insert and
            // the message must tell an insert from an update.
            int dRow = dstRow;
            if (dstRow == -1) {
                // New rows get the sample number here; updateMw leaves PROB_NR and MW_NR untouched
                // when it clears the row.
                dstRow = myMwModel.insertRow();
                ViewModels.setValueAt(myMwModel, probNr, dstRow, "PROB_NR");
            }
            updateMw(mySrcRow, dstRow, result, ng, bg, dstParam, dstDim, params.length,
                    zyklus, vk, pv);
            if (dRow == -1) {
                println("    --> Ergebnis eingefügt: " + printMw(dstRow));
            } else {
                println("    --> Ergebnis: " + printMw(dstRow));
            }
            // Marked only on success, so after an exception a later formula for the same parameter
            // may still try.
            Integer key = dstParam;
            myParamsBerechnet.add(key);
        } catch (Exception exc) {
            println("    --> ### Exception: " + exc.getMessage());
            Global.err(context, "can't compute parameter", exc);
        }
    }

    /**
     * Formats the stored result by its flag in the US number format: 0 plain value, 1 NG prefixed
     * with "<<" on FISGEW, 2 BG prefixed with "<", 4 value followed by " >MB". A null flag counts
     * as 0 and a null value prints as empty text.
     */
    private String printMw(final int dstRow) {
        final Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel, dstRow,
                "MW_KNZ_NR", Integer.class);
        final int knzNr = mwKnzNr != null ? mwKnzNr.intValue() : 0;
        switch (knzNr) {
            case 0 :
                final Double mw = (Double) ViewModels.getValueAt(myMwModel, dstRow,
                        "MESSWERT", Double.class);
                return mw == null ? "" : XCNFSettings.getInstance()
                        .createUsDoubleFormat().format(mw);
            // Without useNg, flag 1 falls through and is shown like flag 2, with the BG.
            case 1 :
                if (useNg) {
                    final Double ng = (Double) ViewModels.getValueAt(myMwModel, dstRow,
                            "NACHWEIS_GRENZE", Double.class);
                    return ng == null ? "" : "<<"
                        + XCNFSettings.getInstance().createUsDoubleFormat().format(ng);
                }
            case 2 :
                final Double bg = (Double) ViewModels.getValueAt(myMwModel, dstRow,
                        "BESTIMMUNGS_GRENZE", Double.class);
                return bg == null ? "" : "<" + XCNFSettings.getInstance().createUsDoubleFormat().format(bg);
            case 4 :
                final Double gmw = (Double) ViewModels.getValueAt(myMwModel, dstRow,
                        "MESSWERT", Double.class);
                return gmw == null ? "" : XCNFSettings.getInstance()
                        .createUsDoubleFormat().format(gmw) + " >MB";
            // Flag 3 and every other unhandled value print as "ungültig".
            default :
                return "ungültig";
        }
    }

    /**
     * Clears every column of table synonym "M" except MW_NR and PROB_NR, so nothing of an earlier
     * result survives, sets the identifying fields, then chooses the flag from the source counts
     * of getSrcRow. The first matching case wins: zero BG factor, all sources flagged 1, all
     * flagged 1 or 2, any flagged 4, else a plain value.
     */
    private void updateMw(final int[] srcRows, final int dstRow,
            Double messwert, final Double nachweisgrenze,
            final Double bestimmungsgrenze, final int parNr, int dimNr, final int size,
            final int zyklus, final Integer vertrauensklasse,
            final Integer pruefvermerk) {
        final int columns = myMwModel.getColumnCount();
        for (int k = 0; k < columns; k++) {
            final AbstractColumnDesc columnDesc = myMwModel.getColumnDesc(k);
            if (columnDesc.tableSyn != null
                    && columnDesc.tableSyn.equals("M")
                    && !ViewModels.isColumnIndexAnyOf(myMwModel, k,
                            new String[]{"MW_NR", "PROB_NR"})) {
                myMwModel.setValueAt(null, dstRow, k);
            }
        }
        ViewModels.setValueAt(myMwModel, parNr, dstRow, "PARAMETER_NR");
        ViewModels.setValueAt(myMwModel, dimNr, dstRow, "DIMENSION_NR");
        ViewModels.setValueAt(myMwModel, vertrauensklasse, dstRow,
                "VERTRAUENSKLASSE_NR");
        ViewModels.setValueAt(myMwModel, pruefvermerk, dstRow, "PRUEFVERMERK_NR");
        ViewModels.setValueAt(myMwModel, 0, dstRow, "M_BEARBEITUNGSVERMERK");
        ViewModels.setValueAt(myMwModel, QUELLE_NR, dstRow, "DATENQUELLE_NR");
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            ViewModels.setValueAt(myMwModel, PRIO_ID, dstRow, "MESS_PRIO_ID");
        }
        // A zero BG factor ignores the source flags: a null or zero result is stored as 0 with
        // flag 2, any other as a value with flag 0, and NG and BG are passed as 0.0.
        if (myBgFactor == 0.0) {
            Double nn = Double.valueOf(0.0);
            if (messwert == null) {
                messwert = nn;
            }
            if (messwert.doubleValue() == 0.0) {
                ViewModels.setValueAt(myMwModel, 2, dstRow, "MW_KNZ_NR");
                ViewModels.setValueAt(myMwModel, messwert, dstRow, "MESSWERT");
            } else {
                ViewModels.setValueAt(myMwModel, 0, dstRow, "MW_KNZ_NR");
                ViewModels.setValueAt(myMwModel, messwert, dstRow, "MESSWERT");
            }
            setNgBg(dstRow, nn, nn);
        } else if (srcRows.length == myKlNg) {
            if (size == 1 && !mwNull) {
                ViewModels.setValueAt(myMwModel, messwert, dstRow, "MESSWERT");
            } else {
                ViewModels.setValueAt(myMwModel, null, dstRow, "MESSWERT");
            }
            ViewModels.setValueAt(myMwModel, 1, dstRow, "MW_KNZ_NR");
            if (size == 1) {
                setNgBg(dstRow, nachweisgrenze, bestimmungsgrenze);
            } else {
                final Double maxNg = getMaxNg(srcRows);
                final Double maxBg = getMaxBg(srcRows);
                setNgBg(dstRow, maxNg, maxBg);
            }
        } else if (srcRows.length == myKlNg + myKlBg) {
            if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA || size == 1 && !mwNull) {
                ViewModels.setValueAt(myMwModel, messwert, dstRow, "MESSWERT");
            } else {
                ViewModels.setValueAt(myMwModel, null, dstRow, "MESSWERT");
            }
            ViewModels.setValueAt(myMwModel, 2, dstRow, "MW_KNZ_NR");
            if (size == 1) {
                setNgBg(dstRow, nachweisgrenze, bestimmungsgrenze);
            } else {
                final Double maxNg = getMaxNg(srcRows);
                final Double maxBg = getMaxBg(srcRows);
                setNgBg(dstRow, maxNg, maxBg);
            }
        } else if (grMb) {
            ViewModels.setValueAt(myMwModel, messwert, dstRow, "MESSWERT");
            ViewModels.setValueAt(myMwModel, 4, dstRow, "MW_KNZ_NR");
            setNgBg(dstRow, nachweisgrenze, bestimmungsgrenze);
        } else {
            ViewModels.setValueAt(myMwModel, messwert, dstRow, "MESSWERT");
            ViewModels.setValueAt(myMwModel, 0, dstRow, "MW_KNZ_NR");
            setNgBg(dstRow, nachweisgrenze, bestimmungsgrenze);
        }
        // -1 from compute means a source had no cycle, and the column stays null from the clearing
        // above.
        if (zyklus != -1) {
            ViewModels.setValueAt(myMwModel, zyklus, dstRow, "M_ZYKLUS");
        }
    }

    /**
     * Writes the limits unless sources lacked them, in which case the collected messages are
     * printed and the column is nulled; NG is also nulled whenever useNg is false.
     */
    private void setNgBg(final int dstRow, final Double nachweisgrenze,
            final Double bestimmungsgrenze) {
        if (ngErrText.length() > 0) {
            println(ngErrText.toString());
            ViewModels.setValueAt(myMwModel, null, dstRow, "NACHWEIS_GRENZE");
        } else {
            ViewModels.setValueAt(myMwModel, useNg ? nachweisgrenze : null, dstRow, "NACHWEIS_GRENZE");
        }
        if (bgErrText.length() > 0) {
            println(bgErrText.toString());
            ViewModels.setValueAt(myMwModel, null, dstRow,
                    "BESTIMMUNGS_GRENZE");
        } else {
            ViewModels.setValueAt(myMwModel, bestimmungsgrenze, dstRow,
                    "BESTIMMUNGS_GRENZE");
        }
    }

    /**
     * Largest NG among the sources, read as stored without dimension conversion; nulls are
     * skipped, and starting at 0.0 makes all-null or negative values give 0.0.
     */
    private Double getMaxNg(final int[] srcRows) {
        double ngMax = 0.0;
        for (final int srcRow : srcRows) {
            final Double ng = (Double) ViewModels.getValueAt(myMwModel, srcRow,
                    "NACHWEIS_GRENZE", Double.class);
            if (ng != null && ng.doubleValue() > ngMax) {
                ngMax = ng.doubleValue();
            }
        }
        return Double.valueOf(ngMax);
    }

    /**
     * Same as getMaxNg for BESTIMMUNGS_GRENZE: unconverted stored values, nulls skipped, 0.0 when
     * none is positive.
     */
    private Double getMaxBg(final int[] srcRows) {
        double bgMax = 0.0;
        for (final int srcRow : srcRows) {
            final Double bg = (Double) ViewModels.getValueAt(myMwModel, srcRow,
                    "BESTIMMUNGS_GRENZE", Double.class);
            if (bg != null && bg.doubleValue() > bgMax) {
                bgMax = bg.doubleValue();
            }
        }
        return Double.valueOf(bgMax);
    }

    /**
     * Finds the sample's row for a source parameter and checks that it can feed the formula,
     * returning -1 with a printed reason otherwise. A missing BG or NG is only collected into the
     * error texts, since a value can still be calculated. The dstDim argument is the interpreter's
     * default dimension for this source, which the row's dimension must convert to.
     */
    private int getSrcRow(final int parNr, final int dstDim) {
        if (myDimension == null) {
            myDimension = new Dimension(context);
        }
        final int rows = myMwModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Integer parameterNr = (Integer) ViewModels.getValueAt(myMwModel, i,
                    "PARAMETER_NR", Integer.class);
            if (parameterNr.intValue() == parNr) {
                final Object bg = ViewModels.getValueAt(myMwModel, i, "BESTIMMUNGS_GRENZE");
                if (bg == null) {
                    final String bgErr = "    --> ### " + getParamText(parNr)
                    + ": BG fehlt";
                    bgErrText.append('\n').append(bgErr);
                }
                if (useNg) {
                    final Object ng = ViewModels.getValueAt(myMwModel, i, "NACHWEIS_GRENZE");
                    if (ng == null) {
                        final String ngErr = "    --> ### " + getParamText(parNr)
                        + ": NG fehlt";
                        ngErrText.append('\n').append(ngErr);
                    }
                }
                final Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel, i,
                        "MW_KNZ_NR", Integer.class);
                // A null flag counts as 0, a plain measured value that must be present.
                final int knzNr = mwKnzNr != null ? mwKnzNr.intValue() : 0;
                switch (knzNr) {
                    case 0 :
                        final Double messwert = (Double) ViewModels.getValueAt(myMwModel, i,
                                "MESSWERT", Double.class);
                        if (messwert == null) {
                            println("    --> ### " + getParamText(parNr)
                                    + ": null Messwert");
                            return -1;
                        }
                        break;
                    // With useNg a flag-1 source needs no MESSWERT; without useNg it falls through
                    // and is treated as flag 2.
                    case 1 :
                        if (useNg) {
                            final Object nmw = ViewModels.getValueAt(myMwModel, i, "MESSWERT");
                            if (nmw == null) {
                                mwNull = true;
                            }
                            myKlNg++;
                            break;
                        }
                    case 2 :
                        myKlBg++;
                        final Object mw = ViewModels.getValueAt(myMwModel, i, "MESSWERT");
                        if (mw == null) {
                            mwNull = true;
                        }
                        // A flag-2 source needs at least a BG or a value; for example BG 0.5
                        // without a value passes, and the missing value only sets mwNull.
                        if (bg == null && mw == null) {
                            println("    --> ### " + getParamText(parNr)
                                    + ": BG fehlt und null Messwert");
                            return -1;
                        }
                        break;
                    case 3 :
                        println("    --> ### " + getParamText(parNr)
                                + ": nicht analysiert");
                        return -1;
                    case 4 :
                        grMb = true;
                        final Object gmw = ViewModels.getValueAt(myMwModel, i, "MESSWERT");
                        if (gmw == null) {
                            println("    --> ### " + getParamText(parNr)
                                    + ": null Messwert");
                            return -1;
                        }
                        break;
                    case 6 :
                        println("    --> ### " + getParamText(parNr)
                                + ": nur vorgesehen");
                        return -1;
                    default :
                        println("    --> ### " + getParamText(parNr)
                                + ": ungültiges Messwert-Knz.");
                        return -1;
                }
                // Checked after the flag switch, so counters may already be raised for a row that
                // is then rejected; isComputable then returns false and initForFormel resets them
                // for the next formula.
                final Integer srcDim = (Integer) ViewModels.getValueAt(myMwModel, i,
                        "DIMENSION_NR", Integer.class);
                if (!myDimension.convertable(srcDim, dstDim)) {
                    println("    --> ### " + getParamText(parNr)
                            + ": ungültige Dimension");
                    return -1;
                }
                return i;
            }
        }
        // Reached when the sample has no row for the parameter at all.
        println("    --> ### " + getParamText(parNr) + ": nicht vorhanden");
        return -1;
    }

    /**
     * Picks the number fed into the formula for a source. Flagged sources use their BG scaled by
     * the formula's factor, for example BG 0.5 with factor 0.5 gives 0.25 before conversion, and a
     * missing BG gives 0.0; on FISGEW flag 1 yields 0.0. Other flags use MESSWERT, which getSrcRow
     * has checked for flags 0 and 4.
     */
    private double getMesswert(final int srcRow, final int defaultSrcDim) {
        final Integer mwKnzNr = (Integer) ViewModels.getValueAt(myMwModel, srcRow,
                "MW_KNZ_NR", Integer.class);
        final int knzNr = mwKnzNr != null ? mwKnzNr.intValue() : 0;
        Double messwert;
        switch (XCNFSettings.getInstance().getSystemType()) {
            case FISGEW:
                switch (knzNr) {
                    case 1:
                        return 0.0;
                    case 2 :
                        final Double bestimmungsGrenze = (Double) ViewModels.getValueAt(
                                myMwModel, srcRow, "BESTIMMUNGS_GRENZE",
                                Double.class);
                        if (bestimmungsGrenze == null) {
                            return 0.0;
                        }
                        return convertMesswert(srcRow, bestimmungsGrenze * myBgFactor, defaultSrcDim);
                    default:
                        messwert = (Double) ViewModels.getValueAt(myMwModel,
                                srcRow, "MESSWERT", Double.class);
                        return convertMesswert(srcRow, messwert, defaultSrcDim);
                }
            default:
                switch (knzNr) {
                    case 1 :
                    case 2 :
                        final Double bestimmungsGrenze = (Double) ViewModels.getValueAt(
                                myMwModel, srcRow, "BESTIMMUNGS_GRENZE",
                                Double.class);
                        if (bestimmungsGrenze == null) {
                            return 0.0;
                        }
                        return convertMesswert(srcRow, bestimmungsGrenze * myBgFactor, defaultSrcDim);
                    default :
                        messwert = (Double) ViewModels.getValueAt(myMwModel,
                                srcRow, "MESSWERT", Double.class);
                        return convertMesswert(srcRow, messwert, defaultSrcDim);
                }
        }
    }

    /**
     * Outside GEQUA every source has cycle 0, so compute never writes M_ZYKLUS there. On GEQUA the
     * lowest known flag set wins: M_ZYKLUS 0x018 returns 0x008, and 0x180 returns 0 because
     * neither of its bits is checked.
     */
    private int getZyklus(final int srcRow) {
        if (XCNFSettings.getInstance().getSystemType() != Global.SystemType.GEQUA) {
            return 0;
        }
        final Integer zyklus = (Integer) ViewModels.getValueAt(myMwModel, srcRow,
                "M_ZYKLUS", Integer.class);
        final int mZyklus = zyklus != null ? zyklus.intValue() : 0;
        if ((mZyklus & ZYKLUS_7) != 0) {
            return ZYKLUS_7;
        }
        if ((mZyklus & ZYKLUS_14) != 0) {
            return ZYKLUS_14;
        }
        if ((mZyklus & ZYKLUS_28) != 0) {
            return ZYKLUS_28;
        }
        if ((mZyklus & ZYKLUS_56) != 0) {
            return ZYKLUS_56;
        }
        if ((mZyklus & ZYKLUS_112) != 0) {
            return ZYKLUS_112;
        }
        return 0;
    }

    /**
     * Called only when no source lacked a BG, so the stored value is not null when it is unboxed
     * for conversion.
     */
    private double getBg(final int srcRow, final int defaultSrcDim) {
        final Double bestimmungsGrenze = (Double) ViewModels.getValueAt(myMwModel,
                srcRow, "BESTIMMUNGS_GRENZE", Double.class);
        return convertMesswert(srcRow, bestimmungsGrenze, defaultSrcDim);
    }

    /**
     * Called only on FISGEW when no source lacked an NG, so the stored value is not null when it
     * is unboxed.
     */
    private double getNg(final int srcRow, final int defaultSrcDim) {
        final Double nachweisGrenze = (Double) ViewModels.getValueAt(myMwModel, srcRow,
                "NACHWEIS_GRENZE", Double.class);
        return convertMesswert(srcRow, nachweisGrenze, defaultSrcDim);
    }

    /**
     * Returned as stored, null included, and combined with the others by the interpreter in
     * compute.
     */
    private Integer getVk(final int srcRow) {
        return (Integer) ViewModels.getValueAt(myMwModel, srcRow,
                "VERTRAUENSKLASSE_NR", Integer.class);
    }

    private Integer getPv(final int srcRow) {
        return (Integer) ViewModels.getValueAt(myMwModel, srcRow, "PRUEFVERMERK_NR",
                Integer.class);
    }

    /**
     * Converts from the row's DIMENSION_NR to the target dimension through
     * Dimension.transformValue, and returns the value unchanged when both match; the row's
     * dimension is unboxed, so it must be set.
     */
    private double convertMesswert(final int srcRow, final double messwert,
            final int dstDim) {
        final Integer srcDim = (Integer) ViewModels.getValueAt(myMwModel, srcRow,
                "DIMENSION_NR", Integer.class);
        if (srcDim.intValue() != dstDim) {
            if (myDimension == null) {
                myDimension = new Dimension(context);
            }
            final Double result = myDimension
                    .transformValue(messwert, srcDim, dstDim);
            return result.doubleValue();
        } else {
            return messwert;
        }
    }
}
