/*
 * Moves every selected combined-sample row in a view table to one target status and reports each
 * row in a log window. It does this by checking access profiles and stored results for each row.
 * switchStatus(Integer) stores the target and starts the logged run. doRun walks the selected
 * model rows, and for each row the private switchStatus calls invalidPtiStatus and then
 * switchStat, which dispatches on the current status to one switch method per state. The inaToMwp,
 * mwpToAwa and awaToFre checks query the data source and return a message or null. The status
 * chosen for each row is kept in myResult and is written into the table model only when update is
 * called afterwards.
 */
package was.bio;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.JTables;
import xcnf.core.util.LogWindow;
import xcnf.core.util.Logrun;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Runs as a Logrun, so print and println write to the log window opened by switchStatus(Integer),
 * and errors from the run are passed back through the inherited myException.
 */
public final class KombiStatus extends Logrun {
    // --------------------------- CONSTANT VARIABLES ---------------------------

    private final transient Logger logger;
    /**
     * Returned by every transition whose access-profile check fails; without a warning, the row
     * keeps its old status.
     */
    private static final String NO_RIGHTS = "unzureichende Berechtigung";
    private static final String UNKNOWN_STATE = "unbekannter Ziel-Zustand: ";

    // --------------------------- INSTANCE VARIABLES ---------------------------

    private final ViewPanel viewPanel;
    /**
     * Target status for the current run, set by switchStatus(Integer) before logging starts and
     * read by doRun for every selected row.
     */
    private Integer newStatus;
    /**
     * Maps status numbers to display texts for the log output; a number with no entry yields
     * whatever getValue returns for it.
     */
    private final Keylist statusKeylist;
    /**
     * One entry per selected row, in selection order: the status to write back, which is the old
     * status on failure and the target status on success or warning.
     */
    private Object[] myResult;
    /**
     * Set only by mwpToAwa and reset before each row and each dispatch; when true, a non-null
     * message still counts as success.
     */
    private boolean warning;

    //-------------------------- CONSTRUCTORS --------------------------

    KombiStatus(ViewPanel p) {
        // Keylist lookup happens once here, so every text printed during a run comes from the
        // keylist as loaded at construction.
        logger = LoggerFactory.getLogger(getClass());
        viewPanel = p;
        statusKeylist = p.getViewContext().getInstance(KeylistManager.class).getKeylist("OFW_SL_BIO_STATUS");
    }

    // --------------------- GETTER / SETTER METHODEN ---------------------

    private String getStatusText(Integer status) {
        // The Integer overload lets status values read from the model be passed as they are,
        // including null.
        return (String) statusKeylist.getValue(status);
    }

    private String getStatusText(int status) {
        return getStatusText(Integer.valueOf(status));
    }

    //------------------------ PUBLIC METHODEN --------------------------

    void switchStatus(Integer status) throws Exception {
        // Stored before logging starts because doRun reads it for every row.
        newStatus = status;
        LogWindow.startLogging(this, Global.getMainFrame(), viewPanel.getComponent(), "Status-Protokoll", 12, 80, true, true, true);
        // doRun catches its own exceptions and stores them in myException; if one is set when
        // startLogging returns, it is rethrown here so the caller sees the failure.
        if (myException != null) {
            throw myException;
        }
    }

    //------------------------ OVERRIDING METHODS -----------------------

    @Override
    protected void doRun() throws Exception {
        // Model row indexes are used so that sorting the table does not change which rows are
        // read; myResult gets one slot per selected row.
        final int[] selected = JTables.selectedModelRowsOf(viewPanel.getJTable());
        myResult = new Object[selected.length];
        final ViewModel viewModel = viewPanel.getViewModel();
        try {
            for (int i = 0; i < selected.length; i++) {
                Object kombiNr = ViewModels.getValueAt(viewModel, selected[i], "KOMBI_NR");
                print("Kombi-Probe-" + kombiNr + ":      ");
                switchStatus(i, selected[i], newStatus);
                // Cancellation is checked after each row, so a row already started is finished and
                // later slots in myResult stay null.
                if (isCancelled()) {
                    return;
                }
            }
        } catch (Exception e) {
            myException = e;
            print("*** Exception: " + e.getMessage());
        }
    }

    /**
     * Must run with the same selection as doRun, because slot i of myResult is written to the i-th
     * selected model row read here; a smaller selection would overrun sr.
     */
    void update() {
        if (myResult != null) {
            final int[] sr = JTables.selectedModelRowsOf(viewPanel.getJTable());
            final ViewModel model = viewPanel.getViewModel();
            final int statusIndex = model.findColumn("PROB_STATUS_NR");
            for (int i = 0; i < myResult.length; i++) {
                model.setValueAt(myResult[i], sr[i], statusIndex);
            }
        }
    }

    //---------------------- CLASS-SPECIFIC METHODS ----------------------

    private void switchStatus(int sel, int row, Integer newStatus) throws SQLException {
        // Column indexes are looked up again for each row, so the method does not depend on column
        // order.
        final ViewModel viewModel = viewPanel.getViewModel();
        final int statusIndex = viewModel.findColumn("PROB_STATUS_NR");
        final int kombiIndex = viewModel.findColumn("KOMBI_NR");
        final int kategorieIndex = viewModel.findColumn("AUSW_KAT_NR");
        String res;

        final Integer status = (Integer) viewModel.getValueAt(row, statusIndex);
        // The old status is stored first, so any failure below leaves the row showing its
        // unchanged status after update.
        myResult[sel] = status;

        print(getStatusText(status) + " --> " + getStatusText(newStatus) + " :  ");

        final Object kombiNr = viewModel.getValueAt(row, kombiIndex);
        final Integer auswKatNr = (Integer) viewModel.getValueAt(row, kategorieIndex);
        // A null category becomes 0, which skips the PTI check and every category-gated result
        // check.
        final int katNr = auswKatNr != null ? auswKatNr : 0;

        warning = false;
        // The PTI check runs before the transition checks; a message from it stops the row without
        // any access-profile check. The Integer target is unboxed here.
        res = invalidPtiStatus(newStatus, kombiNr, katNr);
        if (res == null) {
            res = switchStat(row, status, newStatus, katNr);
        }
        if (res != null) {
            // Only a mwpToAwa message can be a warning; the target is still recorded and the
            // message is printed with "OK". Example: on system type FAQHYD, a missing fish result
            // gives " Kein Fische-Ergebnis OK".
            if (warning) {
                myResult[sel] = newStatus;
                println(res + " OK");
            } else {
                println(res);
            }
        } else {
            myResult[sel] = newStatus;
            println("OK");
        }
    }

    /**
     * Returns null when the move is allowed, otherwise a message naming the lowest PTI status
     * required.
     */
    private String invalidPtiStatus(int newStatus, Object kombiNr, int katNr) throws SQLException {
        // Nur die Kategorien 0x1 und 0x2 werden gegen den Zustand der PTI-Probe geprüft.
        if ((katNr & (0x1 | 0x2)) == 0) {
            return null;
        }
        // Targets 1 and 5 never depend on the PTI sample, nor do targets other than 2, 3 and 4,
        // since the switch below has no case for them.
        if (newStatus == 1 || newStatus == 5) {
            return null;
        }

        final ViewContext cnt = viewPanel.getViewContext();
        final String checkQuery = "select prob_status_nr from ofw_probe where kombi_nr=?";
        final Integer ptiStatus = SqlExecutor.selectOptionalValue(cnt, checkQuery, Integer.class, kombiNr).orElse(null);
        // No matching ofw_probe row, or a null status there, lets the move pass.
        if (ptiStatus == null) {
            return null;
        }

        String msg = null;
        // Each target needs the PTI sample at that status or higher within 2 to 4. Example: target
        // 3 with PTI status 2 fails with the text for status 3; PTI status 4 passes.
        switch (newStatus) {
            case 2:
                if (ptiStatus != 2 && ptiStatus != 3 && ptiStatus != 4) {
                    msg = getStatusText(2);
                }
                break;
            case 3:
                if (ptiStatus != 3 && ptiStatus != 4) {
                    msg = getStatusText(3);
                }
                break;
            case 4:
                if (ptiStatus != 4) {
                    msg = getStatusText(4);
                }
                break;
        }
        return msg == null ? null : "PTI-Probe muss (mindestens) im Zustand \"" + msg + "\" sein";
    }

    /**
     * Routes on the current status 1 to 5 to the method for that state. SQL errors become a plain
     * message with warning false, so they always leave the row at its old status.
     */
    private String switchStat(int row, int status, int newStatus, int katNr) {
        warning = false;
        try {
            switch (status) {
                case 1:
                    return switchINA(row, newStatus, katNr);
                case 2:
                    return switchMWP(row, newStatus, katNr);
                case 3:
                    return switchAWA(row, newStatus, katNr);
                case 4:
                    return switchFRE(row, newStatus, katNr);
                case 5:
                    return switchINV(row, newStatus, katNr);
                default:
                    return "unbekannter Ist-Zustand: " + status;
            }
        } catch (SQLException sqe) {
            logger.debug("handled Exception", sqe);
            return "***Exception: " + sqe.getMessage();
        }
    }

    // INA
    private String switchINA(int row, int newStatus, int katNr) throws SQLException {
        // Moves from status 1 to 3 or 4 are built by chaining single steps through 2 and 3. The
        // first non-null result ends the chain, including a warning message from mwpToAwa, so
        // later checks are then not run.
        switch (newStatus) {
            case 1:
                return null;
            case 2:
                // Both the profile check and the inaToMwp check must pass; the check only runs
                // after the profile check succeeds.
                return hasAnyProfileOf(3, 106, 101, 1, 2) ? inaToMwp(row) : NO_RIGHTS;
            case 3: {
                final String result = switchINA(row, 2, katNr);
                return result != null ? result : switchMWP(row, 3, katNr);
            }
            case 4: {
                final String result = switchINA(row, 3, katNr);
                return result != null ? result : switchAWA(row, 4, katNr);
            }
            case 5:
                return hasAnyProfileOf(101, 1, 2) ? null : NO_RIGHTS;
            default:
                return UNKNOWN_STATE + newStatus;
        }
    }

    // MWP
    private String switchMWP(int row, int newStatus, int katNr) throws SQLException {
        // Moving back to status 1 needs profile 1 or 2, while the forward move to 3 also needs the
        // stored results that mwpToAwa checks.
        switch (newStatus) {
            case 1:
                return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
            case 2:
                return null;
            case 3:
                return hasAnyProfileOf(3, 101, 1, 2, 101) ? mwpToAwa(row, katNr) : NO_RIGHTS;
            case 4: {
                final String result = switchMWP(row, 3, katNr);
                return result != null ? result : switchAWA(row, 4, katNr);
            }
            case 5:
                return hasAnyProfileOf(101, 1, 2) ? null : NO_RIGHTS;
            default:
                return UNKNOWN_STATE + newStatus;
        }
    }

    // AWA
    private String switchAWA(int row, int newStatus, int katNr) throws SQLException {
        // Moving to 2 needs only a profile, without result checks. Staying at 3 reruns the
        // mwpToAwa checks, and moving to 4 runs the awaToFre expert checks.
        switch (newStatus) {
            case 1:
                return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
            case 2:
                return hasAnyProfileOf(3, 106, 101, 1, 2) ? null : NO_RIGHTS;
            case 3:
                // mwpToAwa sets warning on its own, so a missing result on system type FAQHYD can
                // still record status 3 here.
                return hasAnyProfileOf(3, 101, 1, 2, 101) ? mwpToAwa(row, katNr) : NO_RIGHTS;
            case 4:
                return hasAnyProfileOf(101, 1, 2) ? awaToFre(row, katNr) : NO_RIGHTS;
            case 5:
                return hasAnyProfileOf(101, 1, 2) ? null : NO_RIGHTS;
            default:
                return UNKNOWN_STATE + newStatus;
        }
    }

    // FRE
    private String switchFRE(int row, int newStatus, int katNr) throws SQLException {
        // Every move away from status 4 needs profile 1 or 2; the move to 3 also repeats the
        // result checks of mwpToAwa.
        switch (newStatus) {
            case 1:
                return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
            case 2:
                return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
            case 3:
                return hasAnyProfileOf(1, 2) ? mwpToAwa(row, katNr) : NO_RIGHTS;
            case 4:
                return null;
            case 5:
                return hasAnyProfileOf(1, 2) ? null : NO_RIGHTS;
            default:
                return UNKNOWN_STATE + newStatus;
        }
    }

    // INV
    private String switchINV(int row, int newStatus, int katNr) throws SQLException {
        // Status 5 can go back to 1, 2 or 3 with profile 1, 2 or 101; the move to 4 is refused for
        // everyone.
        switch (newStatus) {
            case 1:
                return hasAnyProfileOf(1, 2, 101) ? null : NO_RIGHTS;
            case 2:
                return hasAnyProfileOf(1, 2, 101) ? null : NO_RIGHTS;
            case 3:
                return hasAnyProfileOf(1, 2, 101) ? (mwpToAwa(row, katNr)) : NO_RIGHTS;
            case 4:
                return "unzulässiger Ziel-Zustand"; // prinzipiell ausgeschlossen ...
            case 5:
                return null;
            default:
                return UNKNOWN_STATE + newStatus;
        }
    }

    /**
     * Counts the samples linked through ofw_zt_kombi_probe whose status is not 2, 3 or 4. Example:
     * two linked samples at status 1 give "2 unfertige Proben".
     */
    private String inaToMwp(int row) throws SQLException {
        final ViewContext cnt = viewPanel.getViewContext();
        final Object kombiNr = ViewModels.getValueAt(viewPanel.getViewModel(), row, "KOMBI_NR");
        final String query = "select count(*) from ofw_probe p,ofw_zt_kombi_probe zt where p.prob_nr=zt.prob_nr and zt.kombi_nr=? and p.prob_status_nr not in (2,3,4)";
        final Integer res = SqlExecutor.selectSingleValue(cnt.getDataSource(), query, Integer.class, kombiNr);
        if (res > 0) {
            return res + " unfertige Proben";
        }
        return null;
    }

    /**
     * Appends to the caller's message and returns nothing; the M&P check uses bits 0x4, 0x8 and
     * 0x80 and is keyed by probe_id, while the PP check uses bit 0x10 and is keyed by kombi_nr.
     */
    private void mwpToAwaForFliessgewaesser(int katNr, Object kombiNr, StringBuilder msg) throws SQLException {
        final DataSource dataSource = viewPanel.getViewContext().getDataSource();

        String query;
        Integer res;
        if ((katNr & (0x4 | 0x8 | 0x80)) != 0) {
            query = "select count(*) from ofw_wbt_ergebnis_fl where probe_id=?";
            res = SqlExecutor.selectSingleValue(dataSource, query, Integer.class, kombiNr);
            if (res == 0) {
                msg.append(" Kein M&P-Ergebnis"); // also gar kein M&P-Ergebnis
            }
        }
        if ((katNr & 0x10) != 0) {
            query = "select count(*) from ofw_ergebnis_pp_fl where kombi_nr=?";
            res = SqlExecutor.selectSingleValue(dataSource, query, Integer.class, kombiNr);
            if (res == 0) {
                msg.append(" Kein PP-Ergebnis"); // also gar kein PP-Ergebnis
            }
        }
    }

    /**
     * Same checks as the _fl variant, against the _st result tables.
     */
    private void mwpToAwaForStandgewaesser(int katNr, Object kombiNr, StringBuilder msg) throws SQLException {
        final DataSource dataSource = viewPanel.getViewContext().getDataSource();

        String query;
        Integer res;
        if ((katNr & (0x4 | 0x8 | 0x80)) != 0) {
            query = "select count(*) from ofw_wbt_ergebnis_st where probe_id=?";
            res = SqlExecutor.selectSingleValue(dataSource, query, Integer.class, kombiNr);
            if (res == 0) {
                msg.append(" Kein M&P-Ergebnis"); // also gar kein M&P-Ergebnis
            }
        }
        if ((katNr & 0x10) != 0) {
            query = "select count(*) from ofw_ergebnis_pp_st where kombi_nr=?";
            res = SqlExecutor.selectSingleValue(dataSource, query, Integer.class, kombiNr);
            if (res == 0) {
                msg.append(" Kein PP-Ergebnis"); // also gar kein PP-Ergebnis
            }
        }
    }

    /**
     * Collects messages for every required result with no row at all; result values are not
     * inspected.
     */
    private String mwpToAwa(int row, int katNr) throws SQLException {
        final DataSource dataSource = viewPanel.getViewContext().getDataSource();
        final ViewModel viewModel = viewPanel.getViewModel();
        final Object kombiNr = ViewModels.getValueAt(viewModel, row, "KOMBI_NR");
        final StringBuilder msg = new StringBuilder();
        String query;
        Integer res;

        if ((katNr & 0x100) != 0) {
            query = "select count(*) from ofw_ergebnis_fische where kombi_nr=?";
            res = SqlExecutor.selectSingleValue(dataSource, query, Integer.class, kombiNr);
            if (res == 0) {
                msg.append(" Kein Fische-Ergebnis");
            }
        }

        // Bits 0x180 select the _fl tables and bits 0x3000 select the _st tables. Both can apply,
        // and then the messages from both are appended.
        final int mMstTyp = ViewModels.getValueAt(viewModel, row, "M_MST_TYP", Integer.class);
        if ((mMstTyp & 0x180) != 0) {
            mwpToAwaForFliessgewaesser(katNr, kombiNr, msg);
        }
        if ((mMstTyp & 0x3000) != 0) {
            mwpToAwaForStandgewaesser(katNr, kombiNr, msg);
        }

        // warning is set even when msg is empty (to false), so it always reflects this call.
        // Example: katNr 0x110 and M_MST_TYP 0x100 with no fish or PP_fl rows yields " Kein
        // Fische-Ergebnis Kein PP-Ergebnis".
        warning = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD && msg.length() != 0;
        return msg.length() == 0 ? null : msg.toString();
    }

    /**
     * Unlike mwpToAwa it never sets warning. Every path here arrives with warning false, so its
     * messages always keep the old status.
     */
    private String awaToFre(int row, int katNr) throws SQLException {
        final ViewContext cnt = viewPanel.getViewContext();
        final ViewModel viewModel = viewPanel.getViewModel();
        final Object kombiNr = ViewModels.getValueAt(viewModel, row, "KOMBI_NR");
        final StringBuilder msg = new StringBuilder();

        awaToFreFische(cnt, msg, kombiNr, katNr);

        final int mMstTyp = ViewModels.getValueAt(viewModel, row, "M_MST_TYP", Integer.class);
        if ((mMstTyp & 0x180) != 0) {
            awaToFreFlMup(cnt, msg, kombiNr, katNr);
            awaToFreFlPhytoplankton(cnt, msg, kombiNr, katNr);
        }
        if ((mMstTyp & 0x3000) != 0) {
            awaToFreStMup(cnt, msg, kombiNr, katNr);
            awaToFreStPhytoplankton(cnt, msg, kombiNr, katNr);
        }

        return msg.length() == 0 ? null : msg.toString();
    }

    /**
     * Only the first row is inspected; with no row there is nothing to compare, so no message is
     * added.
     */
    private static void awaToFreFische(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr) throws SQLException {
        if ((katNr & 0x100) == 0) {
            return;
        }

        final String query = "select bewertung_ber,bewertung_exp,bewertung_begr from ofw_ergebnis_fische where kombi_nr=?";
        final List<Object[]> result = SqlExecutor.selectModelAsList(cnt, query, 3, kombiNr);
        if (result.isEmpty()) {
            return;
        }

        final Object[] first = result.get(0);
        final Number klasse = (Number) first[0];
        final Number experte = (Number) first[1];
        final Object begr = first[2];
        // A computed rating without an expert rating is reported, and so is an expert rating that
        // differs without a reason. Example: computed 2, expert 3, no reason gives the
        // "Begründung" message; computed 2, expert 2 passes.
        if (klasse != null && experte == null) {
            msg.append(" kein Fische-Experte-Ergebnis ");
        }
        if (experte != null && begr == null && !Objects.equals(klasse, experte)) {
            msg.append(" Begründung für Fische-Experte-Ergebnis fehlt ");
        }
    }

    /**
     * Only selects the _fl M&P columns; awaToFreMup applies the category gate.
     */
    private static void awaToFreFlMup(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr) throws SQLException {
        String query;
        query = "select klasse_end, klasse_end_exp, klasse_end_begr from ofw_wbt_ergebnis_fl where probe_id=?";
        awaToFreMup(cnt, msg, kombiNr, katNr, query);
    }

    /**
     * Only selects the _fl PP columns; awaToFrePhytoplankton applies the category gate.
     */
    private static void awaToFreFlPhytoplankton(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr) throws SQLException {
        final String query = "select pp_oz, pp_oz_exp, pp_oz_begr from ofw_ergebnis_pp_fl where kombi_nr=?";
        awaToFrePhytoplankton(cnt, msg, kombiNr, katNr, query);
    }

    private static void awaToFreStMup(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr) throws SQLException {
        final String mpQuery = "select klasse_end, klasse_end_exp, klasse_end_begr from ofw_wbt_ergebnis_st where probe_id=?";
        awaToFreMup(cnt, msg, kombiNr, katNr, mpQuery);
    }

    private static void awaToFreStPhytoplankton(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr) throws SQLException {
        final String ppQuery = "select pp_oz, pp_oz_exp, pp_oz_begr from ofw_ergebnis_pp_st where kombi_nr=?";
        awaToFrePhytoplankton(cnt, msg, kombiNr, katNr, ppQuery);
    }

    /**
     * Prüft für M&P-Kategorien, ob zur berechneten Klasse ein Experten-Ergebnis gespeichert ist und ob
     * ein davon abweichendes Experten-Ergebnis eine Begründung hat.
     */
    private static void awaToFreMup(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr, String query) throws SQLException {
        // Uses the same category bits as the M&P existence check in mwpToAwa, so the expert check
        // runs exactly where a result was required.
        if ((katNr & (0x4 | 0x8 | 0x80)) == 0) {
            return;
        }
        final String mpType = "M&P";
        awatoFreTyp(cnt, msg, kombiNr, query, mpType);
    }

    /**
     * Prüft für PP-Kategorien, ob zur berechneten Klasse ein Experten-Ergebnis gespeichert ist und ob
     * ein davon abweichendes Experten-Ergebnis eine Begründung hat.
     */
    private static void awaToFrePhytoplankton(ViewContext cnt, StringBuilder msg, Object kombiNr, int katNr, String query)
            throws SQLException {
        if ((katNr & 0x10) == 0) {
            return;
        }
        final String ppType = "PP";
        awatoFreTyp(cnt, msg, kombiNr, query, ppType);
    }

    /**
     * Shared rule for the M&P and PP tables: the query must return computed class, expert class
     * and reason in that order. Objects.equals compares the two class values as they come from the
     * query.
     */
    private static void awatoFreTyp(ViewContext cnt, StringBuilder msg, Object kombiNr, String query, String typ) throws SQLException {
        final List<Object[]> result = SqlExecutor.selectModelAsList(cnt, query, 3, kombiNr);
        if (result.isEmpty()) {
            return;
        }

        final Object[] first = result.get(0);
        final Object klasse = first[0];
        final Object experte = first[1];
        final Object begr = first[2];
        if (klasse != null && experte == null) {
            msg.append(" kein ").append(typ).append("-Experte-Ergebnis ");
        }
        if (experte != null && begr == null && !Objects.equals(klasse, experte)) {
            msg.append(" Begründung für ").append(typ).append("-Experte-Ergebnis fehlt ");
        }
    }

    /**
     * Compares the view context's access profile as a string with each number's decimal text.
     * Example: profile "101" matches hasAnyProfileOf(101, 1, 2); an empty argument list is always
     * false.
     */
    private boolean hasAnyProfileOf(int... profiles) {
        return Arrays.stream(profiles).anyMatch((profile)
                -> ViewContexts.getAccessProfileFor(viewPanel.getViewContext()).equals(String.valueOf(profile)));
    }
}
