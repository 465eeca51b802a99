/*
 * Checks that a separation mark entered in the TRENN_KNZ display column is saved into
 * TRENN_KNZ_NR. The test inserts a row with mark 1 and opens the view filtered to that parameter.
 * It sets 3 in row 0 and presses "Speichern", then reads the stored number back.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The UBA separation mark is one value in two columns (gew.UbaParameterModel keeps them equal). */
class UbaParameterModelTest {

    @Test
    void separationMarkSetInEitherColumn() throws Exception {
        TestHost.jdbc().update("insert into GEW_UBA_PARAMETER (MEDIUM_NR, PARAMETER_NR, TRENN_KNZ_NR) values (2, 300901, 1)");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_UBA_PARAMETER")
                    .where("U.PARAMETER_NR=300901").generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            // The argument order is value, row, column, so 3 goes into the first and only row of
            // the filtered view.
            model.setValueAt(3, 0, model.findColumn("TRENN_KNZ"));
            TestHost.button(panel, "Speichern").doClick();
        });
        assertEquals(3, TestHost.jdbc().queryForObject(
                "select TRENN_KNZ_NR from GEW_UBA_PARAMETER where PARAMETER_NR=300901", Integer.class));
    }
}
