/*
 * Opens the formula view, selects formula 9221 and presses "Messgrößen". It then finds the
 * GEW_PARAMETER panel that appeared, by comparing the open panels before and after the click, and
 * reads its PARAMETER_NR values.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Messgrößen" of a formula opens the parameters it computes and reads. */
class CmdPanelParBerTest {

    @Test
    void showsTargetAndSourceParametersOfTheFormula() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (9221, 'Summe'), (9222, 'Ca'), "
                + "(9223, 'Mg'), (9224, 'Na')");
        db.update("insert into GEW_DEFAULT_DIMENSION values (92, 9221, 1), (92, 9222, 1), (92, 9223, 1), "
                + "(92, 9224, 1)");
        // The formula computes 9221 from 9222 and 9223; 9222 appears twice and 9224 not at all, so
        // the expected list holds 9221, 9222 and 9223 once each.
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, GUELTIG) values "
                + "(9221, '[9221]=[9222]+[9223]*2.5/([9222]-1)', 92, 1)");
        List<Object> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_PAR_BER");
            CmdPanelDefaultDimTest.select(panel, "PAR_BER_NR", 9221);
            List<ViewPanel> before = CmdPanelDefaultDimTest.panels("GEW_PARAMETER");
            TestHost.button(panel, "Messgrößen").doClick();
            List<ViewPanel> after = CmdPanelDefaultDimTest.panels("GEW_PARAMETER");
            after.removeAll(before);
            ViewModel parameters = after.get(0).getViewModel();
            for (int r = 0; r < parameters.getRowCount(); r++) {
                shown.add(parameters.getValueAt(r, parameters.findColumn("PARAMETER_NR")));
            }
        });
        assertEquals(List.of(9221, 9222, 9223), shown);
    }
}
