/*
 * Tests the volume and dry mass derived from a typed count in the "Messwerte" tab of "Proben
 * Biologie". Each test inserts a taxon, a sample and a measured value that carries a factor. It
 * then reloads the taxa keylist and types a count through count. Finally it compares the stored
 * derived columns over JDBC. Only the zooplankton test sets system.type to GEQUA, and it clears
 * the property in finally.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** GEQUA, "Proben Biologie" > "Messwerte": a zooplankton count takes the value's factor (FAKTOR_ZOO_PL) into its volume
 * and dry mass, a phytoplankton count its FAKTOR_PHYTO into its volume, as "Bioproben" does. */
class ZooFactorErfTest {

    @Test
    void zooplanktonCountWithFactorGivesVolumeAndDryMassAsBioproben() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, VOLUMEN, T_GEWICHT)"
                + " values (747221, 'Eudiaptomus gracilis', 32, 1, 2e6, 0.5)");
        // The keylist is marked for reload after the taxon insert, so that the keylist is read
        // again with the new taxon.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR, AUSGANGS_VOL, ZUGVOLUMEN)"
                + " values (747201, 32, 1, 50, 40)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, BIOKOMPONENTE_NR, ZAEHL_VOL, FAKTOR_ZOO_PL)"
                + " values (747211, 747201, 747221, 1, 32, 10, 2)");
        System.setProperty("system.type", "GEQUA");
        try {
            count(747201, 20.0);
        } finally {
            System.clearProperty("system.type");
        }
        // 20 * 50/10 / 40 = 2.5 Ind/l; 2.5 * 2e6 * 2 / 1e9 = 0.01; 2.5 * 0.5 * 2 = 2.5
        assertEquals(List.of(2.5, 0.01, 2.5, 4e6), db.queryForList("select IND_L, VOLUMEN, TROCKEN_MASSE, USER_TAXA_VOLUMEN"
                + " from OFW_MESSWERT where MW_NR=747211").get(0).values().stream().toList());
    }

    @Test
    void phytoplanktonCountWithFactorGivesVolumeAsBioproben() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, VOLUMEN)"
                + " values (747621, 'Asterionella formosa', 16, 1, 2e6)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (747601, 16, 1)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, BIOKOMPONENTE_NR, FAKTOR_PHYTO)"
                + " values (747611, 747601, 747621, 12, 16, 2)");
        // This count runs with system.type unset.
        count(747601, 3.0);
        // 3 Zellen/ml * 2e6 * 2 / 1e6 = 12
        assertEquals(List.of(3.0, 12.0, 4e6), db.queryForList("select INDIVIDUEN, VOLUMEN, USER_TAXA_VOLUMEN"
                + " from OFW_MESSWERT where MW_NR=747611").get(0).values().stream().toList());
    }

    /** "Proben Biologie" of the sample, tab "Messwerte": the value typed in its first row, "Speichern". */
    private static void count(long sample, double value) throws Exception {
        TestHost.onEdt(() -> {
            ViewPanel samples = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_PROBE")
                    .andWhere("P.PROB_NR=" + sample).generateViewFrame().getViewPanel();
            // andWhere limits the view to the one sample, so row 0 is that sample, and selecting
            // it fills the "Messwerte" detail panel.
            samples.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel values = samples.getDetailPanel("Messwerte");
            ViewModel m = values.getViewModel();
            // Row 0 of the detail holds the only measured value inserted for the sample, and the
            // count is set on the model as if typed.
            m.setValueAt(value, 0, m.findColumn("MESSWERT"));
            TestHost.button(values, "Speichern").doClick();
        });
    }
}
