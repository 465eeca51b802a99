package ofw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A value made in Ansicht B of "Messwerte Probestellen" starts with Vertrauensklasse and Prüfvermerk 1, so that
 * "Messwerte Gewässergüte" (ofw.MwGueteValidator) saves an edit of it. */
class NewValueVkPvTest {

    @Test
    void valueMadeInAnsichtBIsEditedInMesswerteGewaesserguete() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (747301, 747300, 'P47')");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (747311, 747301, DATE '1947-05-04'),"
                + " (747312, 747301, DATE '1947-06-04')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, DIMENSION_NR, MESSWERT) values"
                + " (747321, 747311, 747331, 1, 1.5), (747322, 747312, 747332, 3, 2.5)");
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "GEW_MESSWERT");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_MESSWERT".equals(p.getViewName()) && !before.contains(p)).get(0);
            panel.refresh();
            TestHost.inNextDialog(pivot -> {
                ViewModel m = pivot.getViewModel();
                m.setValueAt(7.5, ViewModels.findRowByValue(m, "PROB_NR", 747311L), m.findColumn("747332"));
            });
            TestHost.button(panel, "Ansicht B").doClick();
            TestHost.button(panel, "Speichern").doClick();
            ViewPanel guete = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_MESSWERT_GUETE")
                    .andWhere("M.PROB_NR=747311 and M.PARAMETER_NR=747332").generateViewFrame().getViewPanel();
            guete.getViewModel().setValueAt(8.5, 0, guete.getViewModel().findColumn("MESSWERT"));
            TestHost.button(guete, "Speichern").doClick();
        });
        assertEquals(List.of(Map.of("MESSWERT", 8.5, "VERTRAUENSKLASSE_NR", 1, "PRUEFVERMERK_NR", 1)), db.queryForList(
                "select MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR from GEW_MESSWERT_GUETE where PROB_NR=747311"
                        + " and PARAMETER_NR=747332"));
    }
}
