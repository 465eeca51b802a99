/*
 * Edits bio values in view models and saves them, then checks the stored rows. An abundance value
 * gives its class and individuals, a value outside its dimension's range is cleared, and a save
 * with two rows of one taxon, form and sex keeps the old values. The zooplankton tests go through
 * a sample view's detail tab "Messwerte". They set the system property system.type between two
 * rows, so one run covers the default computation and one other system type. The property is
 * cleared in finally blocks.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** Bio measured values edited in OFW_MESSWERT_BIO (model was.BioMwModel) and saved. */
class BioMwModelTest {

    /**
     * Opens the bio values view restricted to one sample.
     */
    private static ViewPanel open(long probNr) throws Exception {
        return ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_MESSWERT_BIO")
                .andWhere("M.PROB_NR=" + probNr).generateViewFrame().getViewPanel();
    }

    @Test
    void editedIndividualCountIsSavedWithDerivedIndividuals() throws Exception {
        TestHost.jdbc().update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR,"
                + " FORM_NR, GESCHLECHT_NR) values (95001, 95000, 95001, 3, 8, 1, 1, 1)");
        TestHost.onEdt(() -> {
            ViewPanel panel = open(95000);
            ViewModel model = panel.getViewModel();
            // Setting 40 is expected to give class 4 in ABUNDANZ at once, before saving.
            model.setValueAt(40.0, 0, model.findColumn("MESSWERT"));
            assertEquals(4, model.getValueAt(0, model.findColumn("ABUNDANZ")));
            TestHost.button(panel, "Speichern").doClick();
        });
        // The query also filters on MESSWERT 40, so one row proves both the new value and
        // INDIVIDUEN 40 were stored.
        assertEquals(List.of(40.0), TestHost.jdbc().queryForList(
                "select INDIVIDUEN from OFW_MESSWERT where MW_NR=95001 and MESSWERT=40", Double.class));
    }

    @Test
    void valueOutsideDimensionIsClearedAndDuplicateTaxaAreNotSaved() throws Exception {
        // two rows of one taxon with the same form and sex in one sample
        TestHost.jdbc().update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR,"
                + " FORM_NR, GESCHLECHT_NR) values (95011, 95010, 95011, 3, 2, 1, 1, 1), (95012, 95010, 95011, 2, 2, 1, 1, 1)");
        TestHost.onEdt(() -> {
            ViewPanel panel = open(95010);
            ViewModel model = panel.getViewModel();
            model.setValueAt(9.0, 0, model.findColumn("MESSWERT")); // frequency class 0..7
            // A value out of range is expected to be cleared to null right away.
            assertNull(model.getValueAt(0, model.findColumn("MESSWERT")));
            // Row 1 gets a valid change so the save has something to write.
            model.setValueAt(5.0, 1, model.findColumn("MESSWERT"));
            TestHost.button(panel, "Speichern").doClick();
        });
        try {
            // MW_NR 95012 still holds 2, so the save with the duplicate rows is expected to write
            // nothing.
            assertEquals(List.of(2.0), TestHost.jdbc().queryForList(
                    "select MESSWERT from OFW_MESSWERT where MW_NR=95012", Double.class));
        } finally {
            TestHost.jdbc().update("delete from OFW_MESSWERT where PROB_NR=95010"); // views of all rows must stay savable
        }
    }

    /** A zooplankton count typed on a sample's tab "Messwerte" (menu view, detail link): FISGEW takes Ind/l from the net
     * (radius, the value's depth range) and the counted share of the sample, the other system types from the hauled
     * volume, and from the taxon's volume and dry weight the value's volume and dry mass. */
    private static List<Object> typeZooCounts(String view, long probNr, double fisgew, double limno, String limnoType)
            throws Exception {
        var db = TestHost.jdbc();
        // merge keyed on DV_NR lets both zooplankton tests insert the same taxa into one database.
        db.update("merge into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, VOLUMEN, T_GEWICHT) key (DV_NR) values"
                + " (43101, 'Daphnia cucullata', 32, 1, 1e6, 0.2), (43102, 'Bosmina longirostris', 32, 1, 2e6, 0.5)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        try {
            TestHost.onEdt(() -> {
                ViewPanel samples = ViewFrameGenerator.generator(TestHost.start()).viewName(view)
                        .andWhere("P.PROB_NR=" + probNr).generateViewFrame().getViewPanel();
                samples.getJTable().setRowSelectionInterval(0, 0);
                ViewPanel values = samples.getDetailPanel("Messwerte");
                ViewModel m = values.getViewModel();
                // Row 0 is set before system.type is set, so it takes the default computation.
                m.setValueAt(fisgew, 0, m.findColumn("MESSWERT"));
                // Set only now, so row 1 alone is computed under the other system type.
                System.setProperty("system.type", limnoType);
                m.setValueAt(limno, 1, m.findColumn("MESSWERT"));
                TestHost.button(values, "Speichern").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // Four columns per row are flattened in DV_NR order: the first four values belong to taxon
        // 43101, the next four to 43102.
        return db.queryForList("select IND_L, VOLUMEN, TROCKEN_MASSE, USER_TAXA_VOLUMEN from OFW_MESSWERT where PROB_NR="
                + probNr + " order by DV_NR").stream().flatMap(r -> r.values().stream()).toList();
    }

    /**
     * 25000000/π ≈ 7957747.15, expected rounded to 7957747.2. The FISGEW row keeps VOLUMEN and
     * TROCKEN_MASSE null, while USER_TAXA_VOLUMEN holds the taxon's volume.
     */
    @Test
    void zooplanktonCountOfBioSampleGivesIndPerLitreVolumeAndDryMass() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR, AUSGANGS_VOL, RADIUS, ZUGVOLUMEN)"
                + " values (43100, 32, 1, 50, 0.1, 40)");
        // Only the first value has a depth range, '3'. The second has none and is computed under
        // the other system type.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, BIOKOMPONENTE_NR, ZAEHL_VOL, TIEFE_BEREICH)"
                + " values (43101, 43100, 43101, 1, 32, 1, '3'), (43102, 43100, 43102, 1, 32, 10, NULL)");
        // FISGEW: 10 / (pi * 0.1² * (4 - 2) * 1/50) * 1000 = 25000000/pi; GEQUA: 24 * 50/10 / 40 = 3 Ind/l,
        // 3 * 2e6 / 1e9 = 0.006, 3 * 0.5 = 1.5
        assertEquals(Arrays.asList(7957747.2, null, null, 1e6, 3.0, 0.006, 1.5, 2e6),
                typeZooCounts("OFW_PROBE_BIO", 43100, 10, 24, "GEQUA"));
    }

    /**
     * 1e8/π ≈ 31830988.62, expected as 31830988.6. The second row uses FAQHYD instead of GEQUA.
     */
    @Test
    void zooplanktonCountOfSampleGivesIndPerLitreVolumeAndDryMass() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR, AUSGANGS_VOL, RADIUS, ZUGVOLUMEN)"
                + " values (43200, 32, 1, 100, 0.05, 20)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, BIOKOMPONENTE_NR, ZAEHL_VOL, TIEFE_BEREICH)"
                + " values (43201, 43200, 43101, 1, 32, 2, '1'), (43202, 43200, 43102, 1, 32, 5, NULL)");
        // FISGEW: 5 / (pi * 0.05² * (1 - 0) * 2/100) * 1000 = 1e8/pi; FAQHYD: 4 * 100/5 / 20 = 4 Ind/l,
        // 4 * 2e6 / 1e9 = 0.008, 4 * 0.5 = 2
        assertEquals(Arrays.asList(31830988.6, null, null, 1e6, 4.0, 0.008, 2.0, 2e6),
                typeZooCounts("OFW_PROBE", 43200, 5, 4, "FAQHYD"));
    }

    @Test
    void zooplanktonCountsOfTwoSelectedSamplesTakeEachSamplesVolumes() throws Exception {
        var db = TestHost.jdbc();
        // No RADIUS is given, since every value here is computed under GEQUA.
        db.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR, AUSGANGS_VOL, ZUGVOLUMEN)"
                + " values (43300, 32, 1, 50, 40), (43301, 32, 1, 100, 20)");
        // Sample 43300 has two values and 43301 one, so the detail tab is expected to show three
        // rows.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, BIOKOMPONENTE_NR, ZAEHL_VOL)"
                + " values (43301, 43300, 43101, 1, 32, 10), (43302, 43300, 43102, 1, 32, 10), (43303, 43301, 43101, 1, 32, 10)");
        System.setProperty("system.type", "GEQUA");
        try {
            TestHost.onEdt(() -> {
                ViewPanel samples = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_PROBE_BIO")
                        .andWhere("P.PROB_NR in (43300, 43301)").generateViewFrame().getViewPanel();
                // With both samples selected, the detail tab shows the values of both.
                samples.getJTable().setRowSelectionInterval(0, 1);
                ViewPanel values = samples.getDetailPanel("Messwerte");
                ViewModel m = values.getViewModel();
                // Sets 24 on each of the three rows, relying on exactly that many being shown.
                for (int r = 0; r < 3; r++) {
                    m.setValueAt(24.0, r, m.findColumn("MESSWERT"));
                }
                TestHost.button(values, "Speichern").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // 24 * 50/10 / 40 = 3 and 24 * 100/10 / 20 = 12 Ind/l
        assertEquals(List.of(3.0, 3.0, 12.0), db.queryForList(
                "select IND_L from OFW_MESSWERT where PROB_NR in (43300, 43301) order by MW_NR", Double.class));
    }
}
