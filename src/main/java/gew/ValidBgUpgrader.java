/*
 * Rebuilds, for one NR and the half-open date range from von to bis, the BG rows of the GEW_BG
 * view. In one transaction, upgradeEntries merges the distinct combinations of sampling point,
 * medium, sample type and parameter from the probe data into the view, saves it and maps each
 * combination key to its row. Then upgradeBgCount stores how many distinct determination limits
 * each key has, and upgradeBgs clears rows with none and writes a BGS text summary for rows with
 * several. The fields nr, von, bis, myModel and myTable are set in that order and read by the
 * later steps, so upgrade must drive them. Errors are reported through Global.err and not thrown.
 */
package gew;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ModelUpgrader;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

final class ValidBgUpgrader {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The sampling-point column is named mst_nr on FISGEW systems and pnst_nr otherwise.
     */
    private static final String PNST = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW
            ? "mst_nr" : "pnst_nr";

    /**
     * GEQUA systems count only measurements with a negative priority id, and all other systems add
     * no condition.
     */
    private static final String MESS_PRIO_ID = XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA
            ? " and m.mess_prio_id < 0\n" : "";

    /**
     * Column positions 1 to 4 follow PK, where position 0 is NR.
     */
    private static final int PNST_INDEX = 1;

    private static final int MEDIUM_INDEX = 2;

    private static final int ART_PROBE_INDEX = 3;

    private static final int PARAMETER_INDEX = 4;

    /**
     * The select list in upgradeEntries returns its columns in this same order, from the NR
     * constant to dimension_nr.
     */
    private static final String[] PK = { "NR", "PNST_NR", "MEDIUM_NR", "ART_PROBE_NR", "PARAMETER_NR", "DIMENSION_NR" };

    private final ViewContext context;

    private Long nr;

    private Date von;

    private Date bis;

    private ViewModel myModel;

    private Map<String, Integer> myTable;

    private final ColumnDescDate cdd = new ColumnDescDate();

    private final ColumnDescDouble cdz = new ColumnDescDouble();

    /**
     * @param ctx Der View-Context.
     */
    public ValidBgUpgrader(final ViewContext ctx) {
        this.context = ctx;
    }

    void upgrade(final Long nr, final Date von, final Date bis) {
        this.nr = nr;
        this.von = von;
        this.bis = bis;
        try {
            // The lambda cannot declare checked exceptions, so sneakyThrow passes them out
            // unchanged and the catch below still sees the original message.
            ViewContexts.applyInTransaction(context, dataSource -> {
                try {
                    return upgradeEntries();
                } catch (final Throwable e) {
                    throw sneakyThrow(e);
                }
            });
        } catch (final Exception exc) {
            logger.debug("", exc);
            // "consumed" means that upgradeEntries has already shown the missing default
            // dimensions, so no second error is reported.
            if ("consumed".equals(exc.getMessage())) {
                return;
            }
            Global.err(context, "can't upgrade WKA", exc);
            return;
        }
        // These steps run only after the transaction succeeded, because they need myModel and
        // myTable.
        upgradeBgCount();
        upgradeBgs();
        try {
            myModel.save(true);
        } catch (final Exception exc) {
            Global.err(context, "can't save " + myModel.getViewDesc().getViewName(), exc);
        }
    }

    /**
     * Laden der Probennahmestellen und Messgrößen.
     *
     * @return null
     * @throws Exception Ausnahme bei Fehler.
     */
    private Void upgradeEntries() throws Exception {
        myModel = makeModel("GEW_BG", "BG");
        // Each row's dimension_nr comes from gew_default_dimension for its medium and parameter;
        // pairs without an entry yield null there.
        final String query = "select distinct " + nr + ", p." + PNST + ", p.medium_nr,"
                + "\n       p.art_probe_nr, m.parameter_nr,"
                + "\n(select dimension_nr from gew_default_dimension src"
                + "\n where src.medium_nr = p.medium_nr and src.parameter_nr = m.parameter_nr) as dimension_nr"
                + "\nfrom gew_probe p, gew_messwert_guete m" + "\nwhere p.prob_nr = m.prob_nr\n" + MESS_PRIO_ID
                + "  and" + "\n" + cdd.storeValue(von) + " <= p.datum" + "\n  and p.datum < " + cdd.storeValue(bis);
        new ModelUpgrader().upgrade(myModel, PK, query);
        // A save failure is taken as a sign of missing default dimensions, which the check query
        // then lists for the user.
        try {
            myModel.save(false);
        } catch (final Exception exc) {
            // Untersuchen, welche Dimension fehlt
            final String check = "select distinct p.medium_nr,m.parameter_nr"
                    + " from gew_probe p,gew_messwert_guete m,gew_default_dimension dd where p.prob_nr=m.prob_nr"
                    + "\n" + MESS_PRIO_ID + "  and\n" + cdd.storeValue(von) + " <= p.datum" + "\n  and p.datum < "
                    + cdd.storeValue(bis) + " and\n"
                    + "(p.medium_nr, m.parameter_nr) not in (select medium_nr, parameter_nr from gew_default_dimension)";
            final List<Object[]> result = SqlExecutor.selectModelAsList(context, check, 2);
            if (!result.isEmpty()) {
                final StringBuilder msg = new StringBuilder();
                msg.append("Folgende Default-Dimensionen fehlen:\n");
                for (final Object[] line : result) {
                    final Number mediumNr = (Number) line[0];
                    final Number parameterNr = (Number) line[1];
                    msg.append("  Medium: ").append(mediumNr).append("  Messgröße: ").append(parameterNr).append('\n');
                }
                JOptionPane.showMessageDialog(Global.getMainFrame(), msg.toString(),
                        "Fehler beim Unterstrukturen anlegen/aktualisieren", JOptionPane.ERROR_MESSAGE);
            }
            // The marker message tells upgrade that the user has already been informed.
            throw new Exception("consumed", exc);
        }
        // The key-to-row map is built only after the save so that it covers the merged rows in
        // their current order.
        myTable = new HashMap<>();
        final int rows = myModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Object pnstNr = myModel.getValueAt(i, PNST_INDEX);
            final Object mediumNr = myModel.getValueAt(i, MEDIUM_INDEX);
            final Object artProbeNr = myModel.getValueAt(i, ART_PROBE_INDEX);
            final Object parameterNr = myModel.getValueAt(i, PARAMETER_INDEX);
            final String key = getKey(pnstNr, mediumNr, artProbeNr, parameterNr);
            myTable.put(key, i);
        }
        return null;
    }

    private void upgradeBgCount() {
        final boolean[] touched = new boolean[myModel.getRowCount()];
        for (int i = 0; i < touched.length; i++) {
            touched[i] = false;
        }
        // Counts per key the distinct non-null limits in the range and their minimum. For limits
        // 0.5 and 1.0 it returns anzahl 2, while a single limit 0.5 returns anzahl 1 with min 0.5.
        final String cmd = "select " + PNST + ",medium_nr,art_probe_nr,parameter_nr"
                + ",count(*) as anzahl,min(bestimmungs_grenze) from"
                + " (select distinct mv." + PNST + ",mv.medium_nr,mv.art_probe_nr,mv.parameter_nr"
                + ",mv.bestimmungs_grenze from gew_messwert_v mv where ?<=mv.datum and mv.datum<?"
                + " and mv.bestimmungs_grenze is not null) group by " + PNST + ",medium_nr,art_probe_nr,parameter_nr";
        final List<Object[]> res;
        try {
            res = SqlExecutor.selectModelAsList(context, cmd, 6, von, bis);
        } catch (final SQLException exc) {
            Global.err(context, "can't execute " + cmd, exc);
            return;
        }
        for (final Object[] values : res) {
            final Number pnstNr = (Number) values[0];
            final Number mediumNr = (Number) values[1];
            final Number artProbeNr = (Number) values[2];
            final Number parameterNr = (Number) values[3];
            final Number anzahl = (Number) values[4];
            final Number bg = (Number) values[5];
            final String key = getKey(pnstNr, mediumNr, artProbeNr, parameterNr);
            // Matching depends on the model values and the query numbers printing alike, e.g. key
            // 12/3/1/456. Result keys without a BG row are ignored.
            final Integer row = myTable.get(key);
            if (row != null) {
                final int r = row;
                final int bgs = anzahl.intValue();
                ViewModels.setValueAt(myModel, bgs, r, "ANZAHL_BGS");
                // With exactly one limit, that value becomes VALIDE_BG and any user-entered USR_BG
                // is cleared, so upgradeBgs skips these rows.
                if (bgs == 1) {
                    ViewModels.setValueAt(myModel, null, r, "USR_BG");
                    ViewModels.setValueAt(myModel, bg.doubleValue(), r, "VALIDE_BG");
                }
                touched[r] = true;
            }
        }
        // Update alle restlichen Zeilen auf ANZAHL_BGS=0
        final Integer n = 0;
        final int rows = myModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            if (!touched[i]) {
                ViewModels.setValueAt(myModel, n, i, "ANZAHL_BGS");
            }
        }
    }

    private void upgradeBgs() {
        final int rows = myModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Integer anzahl = (Integer) ViewModels.getValueAt(myModel, i, "ANZAHL_BGS", Integer.class);
            // Rows with a null count are left unchanged.
            if (anzahl != null) {
                final int anz = anzahl;
                if (anz == 1) {
                    continue;
                }
                final Object pnstNr = ViewModels.getValueAt(myModel, i, "PNST_NR");
                final Object mediumNr = ViewModels.getValueAt(myModel, i, "MEDIUM_NR");
                final Object artProbeNr = ViewModels.getValueAt(myModel, i, "ART_PROBE_NR");
                final Object parameterNr = ViewModels.getValueAt(myModel, i, "PARAMETER_NR");
                if (anz == 0) {
                    ViewModels.setValueAt(myModel, null, i, "USR_BG");
                    ViewModels.setValueAt(myModel, null, i, "VALIDE_BG");
                    ViewModels.setValueAt(myModel, null, i, "BGS");
                    ViewModels.setValueAt(myModel, null, i, "LAST_BGS");
                } else {
                    // Per distinct limit, it counts the measurements and how many of them have
                    // mw_knz_nr 1 or 2, with the most frequent limit first.
                    final String cmd = "select bestimmungs_grenze"
                            + ",count(*) as anzahl,sum(kl_bg) as kl_bg from"
                            + " (select distinct mv.mw_nr,mv.bestimmungs_grenze"
                            + ",(case when mv.mw_knz_nr in (1,2) then 1 else 0 end) as kl_bg from gew_messwert_v mv"
                            + " where ?<= mv.datum and mv.datum<? and mv.bestimmungs_grenze is not null"
                            + " and mv." + PNST + "=? and mv.medium_nr=? and mv.art_probe_nr=?" + " and mv.parameter_nr=?)"
                            + " group by bestimmungs_grenze order by anzahl desc";
                    final List<Object[]> res;
                    try {
                        res = SqlExecutor.selectModelAsList(context, cmd, 3, von, bis, pnstNr, mediumNr, artProbeNr,
                                parameterNr);
                    } catch (final SQLException exc) {
                        Global.err(context, "can't execute " + cmd, exc);
                        // A failed query stops the loop, so later rows keep their old BGS text,
                        // and myModel is still saved by upgrade.
                        return;
                    }
                    setBgs(res, i);
                }
            }
        }
    }

    /**
     * Writes one line per limit in the form "anzahl * limit : klBg", joined by newlines, e.g. "3 *
     * 0,5 : 1"; ValidBgUpdater.convertBgs parses this same layout. An empty result stores an empty
     * string.
     */
    private void setBgs(final List<Object[]> res, final int row) {
        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < res.size(); i++) {
            if (i > 0) {
                buf.append('\n');
            }
            final Object[] r = res.get(i);
            final Number bg = (Number) r[0];
            final Double bgz = bg.doubleValue();
            final Number anzahl = (Number) r[1];
            final Number klBg = (Number) r[2];
            buf.append(anzahl + " * " + cdz.formatValue(bgz) + " : " + klBg);
        }
        ViewModels.setValueAt(myModel, buf.toString(), row, "BGS");
    }

    private static String getKey(final Object pnstNr, final Object mediumNr, final Object artProbeNr,
            final Object parameterNr) {
        return pnstNr + "/" + mediumNr + "/" + artProbeNr + "/" + parameterNr;
    }

    private ViewModel makeModel(final String viewName, final String prefix) {
        // The prefix qualifies the column for the view, so nr 7 gives BG.NR = '7'.
        final String whereTerm = (prefix != null ? prefix + "." : "") + "NR = '" + nr + "'";
        return ViewModelGenerator.generator(context).viewName(viewName).andWhere(whereTerm).generateViewModel();
    }

    // Reicht eine geprüfte Ausnahme ungeprüft aus dem Lambda weiter.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is rethrown unchanged without a
        // ClassCastException, and the method never returns normally.
        throw (T) thrown;
    }
}
