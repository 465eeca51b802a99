/*
 * Runs the valid formula rows against each probe selected in a probe table, inside a transaction
 * driven by a cancellable progress dialog, and stores each computed measurement value together
 * with links to its source values and formula. The constructor loads the formula rows, optionally
 * filtered by profile, into a FormelModel. setProbeViewPanel must be called before process, and
 * setKontext supplies the bitmask passed to each formula's shouldCalculate. process hands this
 * object to SwingWorkers, which calls applyInTransaction with a ProgressTracker. One LogHandler,
 * shared with the ParamDimHandler, buffers each formula's messages so handleFormel can keep or
 * discard them.
 */
package wfis.parber;

import groovy.lang.GroovyRuntimeException;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.DialogContext;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class CalculationRunner extends ViewContexts.TransactionalFunction<ProgressTracker, Void> {

    private static final String TABLE_LINK_MW_MW = "GEW_ZT_MW_MW";
    private static final String TABLE_LINK_MW_FORMEL = "GEW_ZT_MW_PAR_BER";
    private static final String COLUMN_MW_NR_BERECHNET = "MW_NR_BER";
    private static final String COLUMN_MW_NR_SOURCE = "MW_NR_SOURCE";
    private static final String COLUMN_FORMEL_NR = "PAR_BER_NR";
    private static final String COLUMN_BERECHNET_DATUM = "CALCULATED";
    private static final String COLUMN_MW_VALUE = "MW_VALUE";

    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final ViewContext context;
    private final ParamDimHandler paramDimHandler;
    /**
     * Assigned once in init; its row count fixes how many formulas each probe is tried against.
     */
    private FormelModel formelModel;
    private ViewPanel probeViewPanel;
    /**
     * Switched off for the rest of the run when more than 100 probes are selected; handleFormel
     * then discards the buffered messages of formulas that did not apply.
     */
    private boolean verbose = true;
    /**
     * Bitmask that Formel.shouldCalculate ANDs with each formula's own kontext value.
     */
    private Integer kontext;

    public CalculationRunner(ViewContext context, Integer profileNr) {
        super(context);
        this.context = context;

        paramDimHandler = new ParamDimHandler(context);
        init(profileNr);
    }

    /**
     * With no profile, every valid row of GEW_PAR_BER is loaded. With profile 7, the profile view
     * is filtered by "GUELTIG = 1 and ZT.PROFILE_NR = 7".
     */
    private void init(Integer profileNr) {

        String viewName;
        String where;
        if (profileNr == null) {
            viewName = "GEW_PAR_BER";
            where = "GUELTIG = 1";
        } else {
            viewName = "GEW_ZT_PAR_BER_PROFILE";
            where = "GUELTIG = 1 and ZT.PROFILE_NR = " + profileNr;
        }

        ViewModel fViewModel = ViewModelGenerator.generator(context).viewName(viewName).andWhere(where).generateViewModel();
        formelModel = new FormelModel(fViewModel);

        // Runs in the constructor, so it always precedes the script compilation in
        // Formel.getBerechner.
        GroovyCheckerParBer.initialiseForView(context.getDataSource(), "GEW_PAR_BER");
    }

    public void setKontext(Integer kontext) {
        this.kontext = kontext;
    }

    public void setProbeViewPanel(ViewPanel probeViewPanel) {
        this.probeViewPanel = probeViewPanel;
    }

    /**
     * Neither cancellation nor an ExecutionException reaches the caller. Both are only logged, and
     * "Calculation Finished." is logged in either case.
     */
    public void process() {

        JDialogs.Factory<SwingWorker<Void, String>, AbstractVerboseProgressDialog> dialog = JDialogs
                .newVerboseCancellableProgressDialogFactory(context,
                        "Messwert-Berechnungs-Protokoll", new DialogContext.DialogOption[0]);

        try {
            SwingWorkers.doInBackgroundVerboseCancellable(this, dialog);
        } catch (CancellationException cancelledOrInterrupted) {
            logger.debug("Cancelled or interrupted.", cancelledOrInterrupted);
        } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
            Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
        }

        logger.debug("Calculation Finished.");
    }

    @Override
    public Void applyInTransaction(ProgressTracker tracker) throws SQLException {

        LogHandler logHandler = new LogHandler();
        logHandler.setTracker(tracker);
        paramDimHandler.setLogHandler(logHandler);

        // The selected rows are used as indices into this view model, so PROB_NR is read from the
        // model and not from the displayed table.
        ViewModel probeViewModel = probeViewPanel.getViewModel();
        int probeNrIndex = probeViewModel.findColumn("PROB_NR");

        int[] selected = JTables.selectedModelRowsOf(probeViewPanel.getJTable());

        tracker.info("Berechnen f\u00fcr " + selected.length + " Proben.");
        // For example, 101 selected probes switch to reduced messages, while 100 keep full output.
        if (selected.length > 100) {
            verbose = false;
            tracker.info("Reduzierte Meldungen.");
        }
        tracker.info("\n");
        // The maximum equals the probe count and the value rises by one after each stored probe,
        // so the bar fills as the last probe finishes.
        tracker.setMaximum(selected.length);
        tracker.setIndeterminate(false);

        MesswertModelColumns mwColumns = new MesswertModelColumns();
        mwColumns.setNameBemerkung("M_BEMERKUNG");

        MesswertModelColumns probeColumns = new MesswertModelColumns();
        ProbeLoader probeLoader = new ProbeLoader(context, "GEW_MESSWERT_GUETE", "GEW_PAR_BER_PROBE", mwColumns, probeColumns);

        int counter = 0;
        for (int element : selected) {
            // Checked once per probe, so a cancel takes effect only between probes and never in
            // the middle of one.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            // The PROB_NR cell must hold a Long; any other type fails this cast.
            Long probeNr = (Long) probeViewModel.getValueAt(element, probeNrIndex);
            logHandler.log("Probe-Nr.: " + probeNr);
            logHandler.indentInc();
            ProbeData probeData = probeLoader.getProbeData(probeNr);
            // One date per probe, shared by all of its formulas.
            probeData.setBerechnungDate(new Date());

            // Every formula that did not apply counts as a fail, including those skipped by
            // shouldCalculate. For example, 5 formulas with 2 applied gives failCount 3 and
            // applied true.
            int failCount = 0;
            boolean applied = false;
            int formelCount = formelModel.getViewModel().getRowCount();
            for (int formelRow = 0; formelRow < formelCount; ++formelRow) {
                boolean result = handleFormel(formelRow, probeData, logHandler, probeLoader);
                if (result) {
                    applied = true;
                } else {
                    ++failCount;
                }
            }

            probeData.setBerechnungFail(failCount);
            // The probe is stored even when no formula applied.
            probeLoader.storeProbe(probeData);

            if (!applied) {
                tracker.info("keine Anwendung\n");
            }

            logHandler.indentReset();
            tracker.info("--------------");
            tracker.info("\n");

            ++counter;
            tracker.setValue(counter);
        }

        return null;
    }

    /**
     * Returns true only when the calculator set a measurement value and that value and its links
     * were stored. Script and class-loading errors are logged and swallowed, so the result is
     * false and the loop moves to the next formula. An SQLException is flushed to the log and
     * rethrown, which ends the whole run. Other runtime exceptions, such as IllegalStateException
     * from Formel's getters, propagate as well, and the finally block still runs for all of them.
     */
    private boolean handleFormel(int row, ProbeData probeData, LogHandler logHandler, ProbeLoader probeLoader) throws SQLException {
        boolean applied = false;
        Formel formel = new Formel(context, paramDimHandler, formelModel, row, probeData);
        try {
            // Messages are buffered from this point and are either kept or dropped in the finally
            // block.
            logHandler.hold();
            formel.setLogHandler(logHandler);
            logHandler.log(formel.toString());
            logHandler.indentInc();
            if (formel.shouldCalculate(kontext)) {

                // shouldCalculate has already built and cached the calculator, so this returns the
                // same instance.
                MesswertBerechner berechner = formel.getBerechner();
                berechner.doCalculate();
                if (!berechner.isMesswertSet()) {
                    logHandler.log("Script hat kein Messwert berechnet.");
                } else {
                    MesswertData messwert = berechner.getMesswertData();
                    // The links are written after the value is stored and are keyed by its MW
                    // number.
                    probeLoader.storeMesswert(messwert);
                    linkUsedMesswertData(messwert, berechner.getUsedMesswertData());
                    linkUsedFormel(messwert, formel);
                    applied = true;
                }
            }

        } catch (IOException | InstantiationException | IllegalAccessException | GroovyRuntimeException exc) {
            logHandler.log("Skriptfehler. Class loading problem: " + exc.getLocalizedMessage() + "; " + exc.getClass().getName());
            logger.error("Skriptfehler", exc);
            logHandler.apply();
        } catch (SQLException exc) {
            logHandler.log("Datenbankfehler: " + exc.getLocalizedMessage() + "; " + exc.getClass().getName());
            logHandler.apply();
            throw exc;
        } finally {
            // Releases the compiled script class, even when calculation failed.
            formel.destroy();
            logHandler.indentDec();
            logHandler.log("");

            // Output is dropped only for a formula that did not apply while verbose is off. With
            // 100 probes or fewer, every formula's messages are kept.
            if (!applied && !verbose) {
                logHandler.rewind();
            } else {
                logHandler.apply();
            }
        }
        return applied;
    }

    /**
     * Deleting before inserting makes a recalculation replace the earlier source links instead of
     * adding duplicates. An empty set leaves no link rows.
     */
    private void linkUsedMesswertData(MesswertData messwert, Set<MesswertData> usedMesswerte) throws SQLException {
        String deleteQueryMwMw = "delete from GEW_ZT_MW_MW where MW_NR_BER = ?";
        SqlExecutor.executeCmd(context, deleteQueryMwMw, messwert.getMwNr());
        for (MesswertData usedMesswert : usedMesswerte) {
            String insertQuery = "insert into GEW_ZT_MW_MW (MW_NR_BER,MW_NR_SOURCE,MW_VALUE) values (?,?,?)";
            SqlExecutor.executeCmd(context, insertQuery, messwert.getMwNr(), usedMesswert.getMwNr(), usedMesswert.getMesswert());
        }
    }

    /**
     * Uses the same delete-then-insert, so each computed MW number ends with exactly one formula
     * row, stamped with the current time.
     */
    private void linkUsedFormel(MesswertData messwert, Formel formel) throws SQLException {
        String deleteQueryMwFormel = "delete from GEW_ZT_MW_PAR_BER where MW_NR_BER = ?";
        SqlExecutor.executeCmd(context, deleteQueryMwFormel, messwert.getMwNr());
        String insertQuery = "insert into GEW_ZT_MW_PAR_BER (MW_NR_BER,PAR_BER_NR,CALCULATED) values (?,?,?)";
        SqlExecutor.executeCmd(context, insertQuery, messwert.getMwNr(), formel.getFormelNr(), new Timestamp(System.currentTimeMillis()));
    }
}
