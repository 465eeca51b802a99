/*
 * Checks the "Mittelwerte für Metrik berechnen" button of GEW_PROBE_FM. With the first sample row
 * selected, the button fills the shell count, the mean length, width and height, and their
 * relative standard deviations into the view model. The test asserts these values on the event
 * thread without saving.
 */
package was.fm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The shell measurements up to the first gap give count, means and relative standard deviations (%). */
class CmdPanelProbeMwBerTest {

    @Test
    void meansOfShellMeasurementsGoIntoSelectedSample() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_PROBE_FM (PROB_NR) values (5601)");
        TestHost.jdbc().update("insert into GEW_PROBE_FM_MW_BER (MW_BER_NR, LAENGE_1, BREITE_1, HOEHE_1, LAENGE_2, BREITE_2,"
                + " HOEHE_2, LAENGE_3, BREITE_3, HOEHE_3, LAENGE_4, HOEHE_4) values (1, 80, 40, 30, 90, 40, 33, 100, 40, 36, 500, 500)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_PROBE_FM");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_PROBE_FM".equals(p.getViewName())).get(0);
            panel.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(panel, "Mittelwerte f\u00fcr Metrik berechnen").doClick();
            ViewModel m = panel.getViewModel();
            assertEquals(3, m.getValueAt(0, m.findColumn("ANZ_MUSCHELN_METRIK")));
            assertEquals(90.0, m.getValueAt(0, m.findColumn("MITTL_LAENGE")));
            assertEquals(40.0, m.getValueAt(0, m.findColumn("MITTL_BREITE")));
            assertEquals(33.0, m.getValueAt(0, m.findColumn("MITTL_HOEHE")));
            // 9.1 is the population standard deviation of 80, 90 and 100, sqrt(200/3) ≈ 8.165, as
            // a percentage of the mean 90, rounded to one decimal. The heights 30, 33 and 36 give
            // 2.449 / 33 ≈ 7.4 %, and the equal widths give 0.0.
            assertEquals(9.1, m.getValueAt(0, m.findColumn("SA_MITTL_LAENGE")));
            assertEquals(0.0, m.getValueAt(0, m.findColumn("SA_MITTL_BREITE")));
            assertEquals(7.4, m.getValueAt(0, m.findColumn("SA_MITTL_HOEHE")));
        });
    }
}
