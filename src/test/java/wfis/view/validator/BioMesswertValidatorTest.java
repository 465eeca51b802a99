/*
 * Checks that the biological values view OFW_MESSWERT saves two rows for sample 8801 that differ
 * only in CF. It then checks that a third row equal to the second is refused, so the stored count
 * stays at two. The panel is kept in a one-element array so the second event-thread block adds its
 * row to the same view.
 */
package wfis.view.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The biological values of a sample are saved only while no two rows name the same taxon in the same way. */
class BioMesswertValidatorTest {

    @Test
    void secondEqualTaxonRowIsNotSaved() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (8801, 'Gammarus fossarum')");
        // An array, so both lambdas can share the panel that the first one creates.
        ViewPanel[] panel = new ViewPanel[1];
        TestHost.onEdt(() -> {
            panel[0] = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_MESSWERT").generateViewFrame()
                    .getViewPanel();
            newRow(panel[0], false);
            newRow(panel[0], true); // differs in "cf."
            TestHost.button(panel[0], "Speichern").doClick();
        });
        String count = "select count(*) from OFW_MESSWERT where PROB_NR=8801";
        assertEquals(2, db.queryForObject(count, Integer.class));

        TestHost.onEdt(() -> {
            newRow(panel[0], true); // equal to the second one
            TestHost.button(panel[0], "Speichern").doClick();
        });
        // The count is still 2, so the third, duplicate row was not stored.
        assertEquals(2, db.queryForObject(count, Integer.class));
    }

    private static void newRow(ViewPanel panel, boolean cf) {
        TestHost.button(panel, "Neu").doClick();
        ViewModel model = panel.getViewModel();
        int row = model.getRowCount() - 1;
        model.setValueAt(8801L, row, model.findColumn("PROB_NR"));
        // DV_NR and TAXON_NAME both refer to taxon 8801, seeded above.
        model.setValueAt(8801, row, model.findColumn("DV_NR"));
        model.setValueAt(8801, row, model.findColumn("TAXON_NAME"));
        // CF is the only field that differs between calls, so it decides whether two rows count as
        // equal.
        model.setValueAt(cf, row, model.findColumn("CF"));
        model.setValueAt(3.0, row, model.findColumn("MESSWERT"));
    }
}
