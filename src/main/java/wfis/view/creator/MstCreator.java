package wfis.view.creator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.creator.SimpleCreator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * MstCreator
 * 
 * Initialisiert nach einem Insert die Spalte TOP_M_MST_TYP je nach
 * uebergebenem Objekt.
 */
public final class MstCreator extends SimpleCreator {

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(MstCreator.class);

    /**
     * Gibt an, ob Rechts- und Hochwert bereits geladen wurden.
     */
    private boolean loaded;

    /**
     * These stay null unless a FAQHYD system finds a matching office row. Both must be set before
     * they are applied.
     */
    private Double rechtswert;
    private Double hochwert;

    /**
     * Erzeugt einen leeren MstCreator.
     */
    public MstCreator() {
        // Empty by intention.
    }

    /**
     * Gibt an, ob ein Fehler ignoriert werden kann.
     * 
     * @return Standard ist nein.
     */
    @Override
    public boolean mayIgnore() {
        return false;
    }

    /**
     * Setzt Rechts- und Hochwert der Dienststelle, sofern vorhanden.<br />
     * 
     * @param sat
     *            Zustandsobjekt mit allen aenderbaren Informationen
     */
    @Override
    public void initValues(final ViewSatellite sat) {
        // loaded is set even after a failed or skipped lookup, so the query runs at most once per
        // creator.
        if (!loaded) {
            loadRwHw(sat.getMasterBaseModel().getViewContext());
        }

        // Both values are null or both are set. A found row with null columns yields 0, which is
        // still applied.
        if (rechtswert != null && hochwert != null) {
            sat.setValueAt(rechtswert, sat.findColumn("TOP_RW4"));
            sat.setValueAt(hochwert, sat.findColumn("TOP_HW4"));
        }
    }

    /**
     * Fuehrt das Insert der Basisklasse durch und setzt danach je nach
     * XXX_TYP_NR die Spalte TOP_M_MST_TYP.<br />
     * 
     * @param panel
     *            View-Panel
     * @param sat
     *            Zustandsobjekt mit allen aenderbaren Informationen
     * @return Zeile des eingefuegten Datensatzes
     */
    @Override
    protected int doInsert(final ViewPanel panel, final ViewSatellite sat) {
        LOGGER.debug("Do insert with view panel '{}' and satellite {}.", panel, sat);
        // The base insert runs first because the new row index is needed below.
        final int newRow = super.doInsert(panel, sat);

        // XXX_TYP_NR must not be null, because the switch unboxes it and would throw
        // NullPointerException.
        final Integer gewTyp = (Integer) sat.getValueAt(sat.findColumn("XXX_TYP_NR"));
        final ViewModel viewModel = panel.getViewModel();
        switch (gewTyp) {
        // Only 0x0180 (384) and 0x3000 (12288) are copied into TOP_M_MST_TYP. Other types leave it
        // unchanged.
        case 0x0180:
        case 0x3000:
            ViewModels.setValueAt(viewModel, gewTyp, newRow, "TOP_M_MST_TYP");
            break;
        default:
            break;
        }
        return newRow;
    }

    /**
     * Liest Rechts- und Hochwert der Dienststelle (nur fuer FAQHYD).
     */
    private void loadRwHw(final ViewContext ctx) {
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
            try {
                final String sql = "select rw4,hw4 from uis_dienststelle where dienststelle_nr=?";
                final List<Object[]> result = SqlExecutor.selectModelAsList(ctx, sql, 2,
                        new Object[] { ViewContexts.getDienststelleNrFor(ctx) });
                // With no row the values stay null and initValues sets no coordinates.
                if (!result.isEmpty()) {
                    final Object[] first = result.get(0);
                    final Number rw = (Number) first[0];
                    rechtswert = rw != null ? rw.doubleValue() : 0d;
                    final Number hw = (Number) first[1];
                    hochwert = hw != null ? hw.doubleValue() : 0d;
                }
            } catch (final Exception exc) {
                // A failed query is logged and reported, but insertion goes on without
                // coordinates.
                LOGGER.error("", exc);
                Global.err(ctx, "can't get rw, hw from uis_diensstelle");
            }
        }
        loaded = true;
    }
}
