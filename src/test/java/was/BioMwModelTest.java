package was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** J1: bio measured values edited in OFW_MESSWERT_BIO (model was.BioMwModel) and saved. */
class BioMwModelTest {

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
            model.setValueAt(40.0, 0, model.findColumn("MESSWERT"));
            assertEquals(4, model.getValueAt(0, model.findColumn("ABUNDANZ")));
            TestHost.button(panel, "Speichern").doClick();
        });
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
            assertNull(model.getValueAt(0, model.findColumn("MESSWERT")));
            model.setValueAt(5.0, 1, model.findColumn("MESSWERT"));
            TestHost.button(panel, "Speichern").doClick();
        });
        try {
            assertEquals(List.of(2.0), TestHost.jdbc().queryForList(
                    "select MESSWERT from OFW_MESSWERT where MW_NR=95012", Double.class));
        } finally {
            TestHost.jdbc().update("delete from OFW_MESSWERT where PROB_NR=95010"); // views of all rows must stay savable
        }
    }
}
