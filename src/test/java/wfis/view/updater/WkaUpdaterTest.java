/*
 * Adds an assessment in view OFW_WKA for OWK 8901 and plan 2, then saves it. The test checks that
 * the stored KURZNAME joins the OWK's short name with the plan's text and that WKA_STATUS is 1.
 * button() finds the panel's own button by caption.
 */
package wfis.view.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A new assessment is named after its OWK and management plan. */
class WkaUpdaterTest {

    @Test
    void newAssessmentGetsOwkAndPlanAsShortName() throws Exception {
        TestHost.jdbc().update("insert into GEW_OWK (OWK_NR, KURZNAME) values (8901, 'Ilm-Unterlauf')");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_WKA").generateViewFrame()
                    .getViewPanel();
            button(panel, "Neu").doClick();
            ViewModel model = panel.getViewModel();
            int row = model.getRowCount() - 1;
            model.setValueAt(8901L, row, model.findColumn("OWK_NR")); // as the OWK list of values copies it
            // O_KURZNAME holds the OWK short name that the expected KURZNAME starts with.
            model.setValueAt("Ilm-Unterlauf", row, model.findColumn("O_KURZNAME"));
            model.setValueAt(2, row, model.findColumn("BWP_NR"));
            button(panel, "Speichern").doClick();
        });
        // The expected name is the OWK short name, then "  :  ", then the text for BWP_NR 2. No
        // status is entered, yet 1 is expected.
        assertEquals(Map.of("KURZNAME", "Ilm-Unterlauf  :  2. BWP 2015", "WKA_STATUS", 1),
                TestHost.jdbc().queryForMap("select KURZNAME, WKA_STATUS from OFW_WKA where OWK_NR=8901"));
    }

    private static AbstractButton button(ViewPanel panel, String text) {
        // Nested ViewPanels are excluded, because getAncestorOfClass returns the nearest enclosing
        // panel. get(0) throws if nothing matches.
        return TestHost.find(panel, AbstractButton.class, b -> text.equals(b.getText())
                && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }
}
