package wfis.view.column.checker;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.table.TableModels;

/**
 * Base for checkers that block a WKA_STATUS change while linked samples are still in status 1 or
 * 2. Subclasses choose which sample views to search.
 */
public abstract class WKAStatusChecker implements LegacyValueChecker {
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(WKAStatusChecker.class);

    /* Links und Masken-Namen vom OFW_PROBE */
    protected static final LinkInfo OFW_PROBE_MZB_S_LINK = LinkInfo.of("OFW_PROBE_MZB_S", 16384);
    protected static final LinkInfo OFW_PROBE_MZB_D_LINK = LinkInfo.of("OFW_PROBE_MZB_D", 65536);
    protected static final LinkInfo OFW_PROBE_MZB_V_LINK = LinkInfo.of("OFW_PROBE_MZB_V", 32768);
    protected static final LinkInfo OFW_PROBE_MUP_LINK = LinkInfo.of("OFW_PROBE_MUP", 140, "PROBE_ID");
    protected static final LinkInfo OFW_PROBE_PP_LINK = LinkInfo.of("OFW_PROBE_PP", 16, "KOMBI_NR");
    protected static final LinkInfo OFW_PROBE_FISCHE_LINK = LinkInfo.of("OFW_PROBE_FISCHE", 256, "KOMBI_NR");

    /**
     * The _ST views reuse the masks and id columns of their counterparts.
     */
    protected static final LinkInfo OFW_PROBE_MUP_ST_LINK = LinkInfo.of("OFW_PROBE_MUP_ST", 140, "PROBE_ID");
    protected static final LinkInfo OFW_PROBE_PP_ST_LINK = LinkInfo.of("OFW_PROBE_PP_ST", 16, "KOMBI_NR");

    /**
     * Parameters are ignored. The links come only from the subclass.
     */
    @Override
    public void setParams(final String params) {
    }

    @Override
    public Object checkValue(final ViewContext ctx, final Object value, final IDataModel model, final int row, final int column) throws Exception {
        // Non-Integer values, null included, pass through without any check.
        if (!(value instanceof Integer)) {
            return value;
        }
        final int wkaStatus = (Integer) value;

        // Null becomes the SQL literal null, which matches no row. A non-numeric value throws
        // NumberFormatException.
        final String owkNr = toSqlNumber(TableModels.getValueAt(model, row, "OWK_NR"));
        final String bwpNr = toSqlNumber(TableModels.getValueAt(model, row, "BWP_NR"));
        // This is the value the row holds now. It is written back into the row when a sample
        // blocks the change.
        final Object statusValue = TableModels.getValueAt(model, row, "WKA_STATUS");

        // Generated once and refreshed for each sample number inside findAndCheckProbe.
        final ViewModel pModel = ViewModelGenerators.generateViewModel(ctx, "OFW_PROBE", true);
        for (final LinkInfo linkInfo : getOfwProbeLinks()) {

            final ViewModel probeModel = ViewModelGenerators.generateViewModel(ctx, linkInfo.getLinkViewName(), true);
            // OFW_PROBE rows also match on the low bits 1 and 2 (mask 3), whatever the link's own
            // mask is.
            probeModel.refresh("pnst.mst_nr in (select mst_nr from gew_zt_owk_mst where owk_nr=" + owkNr + ")" + " and bitand(p.m_bwp_nr," + bwpNr
                    + ") != 0 and (bitand(p.ausw_kat_nr," + linkInfo.getBitmask() + ") != 0" + " or bitand(p.ausw_kat_nr,3) != 0)");

            /* Da alle Masken den gleichen Aufbau besitzen, werden die Werte gleich über die viewModel Objekte verglichen */
            findAndCheckProbe(model, wkaStatus, probeModel, pModel, row, statusValue);
        }

        final ViewModel kpModel = ViewModelGenerators.generateViewModel(ctx, "GEW_KOMBI_PROBE", true);
        for (final LinkInfo linkInfo : getGewKombiProbeLinks()) {
            final ViewModel probeModel = ViewModelGenerators.generateViewModel(ctx, linkInfo.getLinkViewName(), true);
            // Combined samples match only on the link's own mask, without the mask-3 alternative.
            probeModel.refresh("k.mst_nr in (select mst_nr from gew_zt_owk_mst where owk_nr=" + owkNr + ")" + " and bitand(k.m_bwp_nr," + bwpNr
                    + ") != 0 and bitand(k.ausw_kat_nr," + linkInfo.getBitmask() + ") != 0");
            // The id column is read here, so these links need the three-argument LinkInfo.of.
            findAndCheckKombiProbe(model, wkaStatus, probeModel, kpModel, linkInfo.getProbIdColumnName(), row, statusValue);
        }

        // Reached only when no sample blocked. Unless the access profile is "1", status 2 can be
        // neither set nor left. For example, new 2 with current 3 returns 3, and new 3 with
        // current 2 returns 2.
        if ((value.equals(2) || Integer.valueOf(2).equals(statusValue))
                && !String.valueOf(1).equals(ViewContexts.getAccessProfileFor(model.getViewContext()))) {
            return statusValue;
        }
        return value;
    }

    /**
     * Liefert alle LinkInfo-Objekte, die alle OFW_PROBE Masken repräsentieren.
     * Wird in der Methode <tt>checkValue</tt> verwendet, um die entsprechenden Proben
     * zu prüfen.
     * 
     * @return alle LinkInfo-Objekte, die alle OFW_PROBE Masken repräsentieren
     */
    protected abstract LinkInfo[] getOfwProbeLinks();

    /**
     * Liefert alle LinkInfo-Objekte, die alle GEW_KOMBI_PROBE Masken repräsentieren.
     * Wird in der Methode <tt>checkValue</tt> verwendet, um die entsprechenden Proben
     * zu prüfen.
     * 
     * @return alle LinkInfo-Objekte, die alle GEW_KOMBI_PROBE Masken repräsentieren
     */
    protected abstract LinkInfo[] getGewKombiProbeLinks();

    /**
     * Erhält die nötigen ViewModel-Objekte, um genau an Hand dieser 
     * die Durchsuchung nach der Probe zu bewerkstelligen.
     * 
     * @param model
     *            Model
     * @param wkaStatus
     *            Status der WKA
     * @param probeModel
     *            ViewModel für eine Probe
     * @param pModel
     *            ViewModel der Probe
     * @param row
     *            Tabellenzeile
     * @param statusValue
     *            Ursprünglicher Wert des WKA_STATUS
     * @throws Exception
     *             Wenn die Probe nicht abgeschlossen und oder gültig ist.
     */
    private static void findAndCheckProbe(final IDataModel model, final int wkaStatus, final ViewModel probeModel, final ViewModel pModel, final int row,
            final Object statusValue) throws Exception {
        // The first blocking sample restores the row and throws, so the remaining links are never
        // searched.
        for (int i = 0; i < probeModel.getRowCount(); i++) {
            final Long probeNr = ViewModels.getValueAt(probeModel, i, "PROB_NR", Long.class);
            // A null number yields "PROB_NR=null", which selects no rows.
            pModel.refresh("PROB_NR=" + probeNr);
            for (int j = 0; j < pModel.getRowCount(); j++) {
                final Integer probeStatus = ViewModels.getValueAt(pModel, j, "PROB_STATUS_NR", Integer.class);
                if (probeStatus != null && checkValid(wkaStatus, probeStatus)) {
                    TableModels.setValueAt(model, statusValue, row, "WKA_STATUS");
                    throw new Exception("Zugrunde liegende Probe ist nicht abgeschlossen und oder gültig");
                }
                LOGGER.debug("Status der Probe: {}", probeStatus);
            }
        }
    }

    /**
     * Erhält die nötigen ViewModel-Objekte, um genau an Hand dieser 
     * die Durchsuchung nach der Probe zu bewerkstelligen.
     * 
     * @param model
     *            Model
     * @param wkaStatus
     *            Status der WKA
     * @param probeModel
     *            ViewModel für eine Probe
     * @param pModel
     *            ViewModel der Kombi-Probe
     * @param probId
     *            Proben ID
     * @param row
     *            Tabellenzeile
     * @param statusValue
     *            Ursprünglicher Wert des WKA_STATUS
     * @throws Exception
     *             Wenn die Probe nicht abgeschlossen und oder gültig ist.
     */
    private static void findAndCheckKombiProbe(final IDataModel model, final int wkaStatus, final ViewModel probeModel, final ViewModel pModel,
            final String probId, final int row, final Object statusValue) throws Exception {
        for (int i = 0; i < probeModel.getRowCount(); i++) {
            final Object probeNr = ViewModels.getValueAt(probeModel, i, probId);
            pModel.refresh("KOMBI_NR=" + toSqlNumber(probeNr));
            for (int j = 0; j < pModel.getRowCount(); j++) {
                final Integer probeStatus = ViewModels.getValueAt(pModel, j, "PROB_STATUS_NR", Integer.class);
                if (probeStatus != null && checkValid(wkaStatus, probeStatus)) {
                    TableModels.setValueAt(model, statusValue, row, "WKA_STATUS");
                    throw new Exception("Zugrunde liegende Probe ist nicht abgeschlossen und oder gültig");
                }
                LOGGER.debug("Status der Probe: {}", probeStatus);
            }
        }
    }

    /**
     * Methode überprüft die Gültigkeit des WKA_STATUS zum Status von der Probe.
     * 
     * @param wkaStatus
     *            Status der WKA
     * @param probeStatus
     *            Status der Probe
     * @return Die Probe befindet sich in einem nicht validen Status von der WKA.
     */
    private static String toSqlNumber(final Object value) {
        // Unquoted literal for string-built SQL. Comparisons against it are never true.
        if (value == null) {
            return "null";
        }
        // Trims first. toPlainString avoids exponent form: " 42 " gives "42" and 1E+3 gives
        // "1000".
        return new BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    /**
     * True means blocking. For WKA status 2 or 3, a sample in status 1 or 2 blocks, e.g. WKA 3
     * with sample 2 gives true. Any other WKA status never blocks.
     */
    private static boolean checkValid(final int wkaStatus, final Integer probeStatus) {
        switch (wkaStatus) {
        case 2:
        case 3:
            return probeStatus.equals(1) || probeStatus.equals(2);
        default:
            return false;
        }
    }

    /**
     * Enthält Informationen, welche Sicht geladen werden muss, welche
     * Kategorien vorhanden sind und noch weitere Informationen für die 
     * LinkInfo.
     */
    protected static final class LinkInfo {
        /** Sichten-Name der Probe */
        private final String linkViewName;
        /** Die Kategorien der Probe */
        private final int bitmask;
        /** Spaltenname der Probe */
        private final String probIdColumnName;

        private LinkInfo(final String linkViewName, final int bitmask, final String probIdColumnName) {
            this.linkViewName = linkViewName;
            this.bitmask = bitmask;
            this.probIdColumnName = probIdColumnName;
        }

        /**
         * Leaves the id column null. Only fit for links whose id column is never read.
         */
        public static LinkInfo of(final String linkViewName, final int bitmask) {
            return new LinkInfo(linkViewName, bitmask, null);
        }

        public static LinkInfo of(final String linkViewName, final int bitmask, final String probIdColumnName) {
            return new LinkInfo(linkViewName, bitmask, probIdColumnName);
        }

        String getLinkViewName() {
            return linkViewName;
        }

        int getBitmask() {
            return bitmask;
        }

        String getProbIdColumnName() {
            return probIdColumnName;
        }

    }

}
