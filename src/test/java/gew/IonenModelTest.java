/*
 * Sets up one sample's measured values in mixed units and reads the ion columns derived from them.
 * A second test shows that an ion without a default unit for the sample's medium makes a refresh
 * fail with a message naming the medium and the parameter. Test data is written straight into the
 * database through JDBC, while the view is driven on the event thread. The rows the second test
 * changes are restored afterwards, so the shared database stays as the other tests expect it.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The ion balance of a sample: values in the default unit (BG/2 for "< BG"), equivalents, sums and balance. */
class IonenModelTest {

    @Test
    void computesIonBalanceOfSample() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_SL_DIMENSION (DIMENSION_NR, KURZNAME, UMRECHNUNGSFAKTOR, GRUNDDIMENSION_NR) values "
                + "(1012, 'mg/l', 1, 9240), (9242, 'µg/l', 0.001, 9240)"); // mg/l: the ions' shipped default unit
        // The unit keylist caches its rows, so it is reloaded to make the two rows just inserted
        // visible to the view's conversion.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("GEW_SL_DIMENSION").setReload(true);
        db.update("insert into GEW_PROBE (PROB_NR, MEDIUM_NR) values (92041, 1)");
        // Row 92042 holds 40000 µg/l, which times the factor 0.001 gives the 40 mg/l expected in
        // CA_PP. Row 92043 has no value but a limit of 70.9 with sign 1, so half of that limit,
        // 35.45, is expected in CL_M.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, BESTIMMUNGS_GRENZE, "
                + "MW_KNZ_NR, DIMENSION_NR) values (92041, 92041, 1297, 23, null, null, 1012), "
                + "(92042, 92041, 1078, 40000, null, null, 9242), (92043, 92041, 1094, null, 70.9, 1, 1012), "
                + "(92044, 92041, 1417, 96, null, null, 1012)");
        Object[] values = new Object[6];
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_IONEN");
            CmdPanelDefaultDimTest.select(panel, "PROB_NR", 92041L);
            ViewModel model = panel.getViewModel();
            // The selected row is given in view order, so it is mapped to the model row before the
            // values are read.
            int row = panel.getJTable().convertRowIndexToModel(panel.getJTable().getSelectedRow());
            String[] names = {"CA_PP", "CL_M", "KAT_MEQ_SUM", "AN_MEQ_SUM", "BILANZ", "BEMERKUNGEN"};
            for (int i = 0; i < names.length; i++) {
                values[i] = ViewModels.getValueAt(model, row, names[i]);
            }
        });
        assertEquals(40, (Double) values[0], 1e-9);
        assertEquals(35.45, (Double) values[1], 1e-9);
        assertEquals(2.9964528, (Double) values[2], 1e-9);
        assertEquals(2.99875208, (Double) values[3], 1e-9);
        // The expected balance matches (cation sum − anion sum) divided by their mean, times 100:
        // −0.00229928 / 2.99760244 × 100 ≈ −0.076704.
        assertEquals(-0.076704, (Double) values[4], 1e-6);
        // Each ion with no value row for the sample gets its own line in the remarks.
        assertTrue(((String) values[5]).startsWith("K+: kein Messwert vorhanden\nNH4+: kein Messwert vorhanden"));
    }

    @Test
    void ionWithoutDefaultUnitIsNamed() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        ViewPanel[] panel = new ViewPanel[1];
        // The panel is built before the default unit is removed, so only the later refresh runs
        // into the missing unit.
        TestHost.onEdt(() -> panel[0] = CmdPanelDefaultDimTest.open("GEW_IONEN"));
        db.update("insert into GEW_PROBE (PROB_NR, MEDIUM_NR) values (28101, 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, DIMENSION_NR) values"
                + " (28101, 28101, 1256, 12, 9241)");
        db.update("delete from GEW_DEFAULT_DIMENSION where MEDIUM_NR=1 and PARAMETER_NR=1256"); // Mg++ without default unit
        try {
            Exception e = assertThrows(IllegalStateException.class, () -> panel[0].getViewModel().refresh("P.PROB_NR=28101"));
            assertEquals("*** keine Default-Dimension für Medium: Wasser  und  Parameter: 1256", e.getMessage());
        } finally {
            db.update("delete from GEW_MESSWERT_GUETE where MW_NR=28101"); // GEW_IONEN shows all samples
            // Puts the default unit row back so later tests still find it.
            db.update("insert into GEW_DEFAULT_DIMENSION values (1, 1256, 1012)");
        }
    }
}
