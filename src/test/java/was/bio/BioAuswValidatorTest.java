/*
 * Opens the evaluation view for one sample whose computed type class is 2 and enters expert class
 * 3. It then checks that saving stores nothing until a reason is entered as well.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** An expert class that differs from the computed one is saved only with its reason (view OFW_PROBE_AUSW). */
class BioAuswValidatorTest {

    @Test
    void differingExpertClassNeedsReason() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into OFW_PROBE_AUSW (PROB_NR, KLASSE_TYP) values (96121, 2)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE_AUSW");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PROBE_AUSW".equals(p.getViewName())).get(0);
            ViewModel m = panel.getViewModel();
            int row = ViewModels.findRowByValue(m, "PROB_NR", 96121L);
            ViewModels.setValueAt(m, 3, row, "KLASSE_EXPERT");
            CmdPanelProbeTest.own(panel, "Speichern").doClick(); // refused: no reason
            // Checked inside the event-thread task, between the two saves, so it sees the database
            // after the refused save.
            assertNull(jdbc.queryForObject("select KLASSE_EXPERT from OFW_PROBE_AUSW where PROB_NR=96121", Integer.class));
            ViewModels.setValueAt(m, "Probestelle verlegt", row, "EXPERT_BEGR");
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        // Once EXPERT_BEGR is set, the second save stores the expert class 3.
        assertEquals(3, jdbc.queryForObject("select KLASSE_EXPERT from OFW_PROBE_AUSW where PROB_NR=96121", Integer.class));
    }
}
