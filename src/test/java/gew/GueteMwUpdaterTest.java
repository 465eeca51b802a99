/*
 * Saves two quality values for one sample through the GEW_MESSWERT_GUETE view and checks that only
 * the one with a measured value reaches the table.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** Entering quality values: a value needs a measured value or a sign (MW_KNZ_NR), else saving is refused. */
class GueteMwUpdaterTest {

    @Test
    void refusesValueWithoutValueAndSign() throws Exception {
        TestHost.jdbc().update("insert into GEW_PROBE (PROB_NR, MEDIUM_NR) values (92081, 1)");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_GUETE")
                    .andWhere("M.PROB_NR=92081").generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            // The first pass saves 4.5. The second pass leaves MESSWERT null and never sets
            // MW_KNZ_NR, so that save must be refused.
            for (Object messwert : new Object[] {4.5, null}) {
                int row = model.insertRow();
                model.setValueAt(92081L, row, model.findColumn("PROB_NR"));
                model.setValueAt(9281, row, model.findColumn("PARAMETER_NR"));
                model.setValueAt(messwert, row, model.findColumn("MESSWERT"));
                TestHost.button(panel, "Speichern").doClick();
            }
        });
        // A single row holding 4.5 shows that the refused second row was not written.
        assertEquals(List.of(4.5), TestHost.jdbc().queryForList(
                "select MESSWERT from GEW_MESSWERT_GUETE where PROB_NR=92081", Double.class));
    }
}
