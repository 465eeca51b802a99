package ofw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** Messwerte: the selector's Par-Liste selects the rows; a changed Schicht goes to the sample, a value to the row. */
class MwModelTest {

    @Test
    void selectByParListeAndSaveSchichtAndValue() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (7001, 'PL7', 4)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR, SORTIERUNG) values (7001, 7101, 1)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, SCHICHT_NR) values (7201, 7301, DATE '2020-05-04', 1),"
                + " (7202, 7301, DATE '2020-06-04', 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR)"
                + " values (7401, 7201, 7101, 1.5, 1, 1), (7402, 7201, 7102, 2.5, 1, 1), (7403, 7202, 7101, 3.5, 1, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('OFW_MESSWERT_GUETE', 'start.parListe', 'PL7', 1),"
                + " ('OFW_MESSWERT_GUETE', 'start.parListeNr', '7001', null)");
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                    i -> "Messwerte Gewässergüte".equals(i.getText())).get(0).doClick();
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_MESSWERT_GUETE".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            TestHost.button(panel, "Auswahl...").doClick();
            ViewModel model = panel.getViewModel();
            assertEquals(2, model.getRowCount());
            assertEquals(List.of(7401L, 7403L), List.of(model.getValueAt(0, 0), model.getValueAt(1, 0)));
            model.setValueAt(3, 1, model.findColumn("SCHICHT_NR"));
            model.setValueAt(4.25, 0, model.findColumn("MESSWERT"));
            TestHost.button(panel, "Speichern").doClick();
        });
        assertEquals(3, db.queryForObject("select SCHICHT_NR from GEW_PROBE where PROB_NR=7202", Integer.class));
        assertEquals(1, db.queryForObject("select SCHICHT_NR from GEW_PROBE where PROB_NR=7201", Integer.class));
        assertEquals(4.25, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where MW_NR=7401", Double.class));
    }

    @Test
    void periodeSelectsDaysOfTheYear() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (7211, 7311, DATE '1931-04-30'),"
                + " (7212, 7311, DATE '1931-05-02'), (7213, 7311, DATE '1931-06-15'), (7214, 7311, DATE '1931-06-16')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values (7411, 7211, 7105, 1),"
                + " (7412, 7212, 7105, 2), (7413, 7213, 7105, 3), (7414, 7214, 7105, 4)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR) values"
                + " ('OFW_MESSWERT_GUETE', 'start.intervallVon', '01.05.', 1, 7311),"
                + " ('OFW_MESSWERT_GUETE', 'start.intervallBis', '15.06.', 1, 7311),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumVon', '1931-01-01', 1, 7311),"
                + " ('OFW_MESSWERT_GUETE', 'start.datumBis', '1931-12-31', 1, 7311)");
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "OFW_MESSWERT_GUETE");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_MESSWERT_GUETE".equals(p.getViewDesc().getViewName()) && !before.contains(p)).get(0);
            panel.setContext(7311L);
            panel.silentSelection();
            ViewModel model = panel.getViewModel();
            assertEquals(2, model.getRowCount());
            assertEquals(List.of(7412L, 7413L), List.of(model.getValueAt(0, 0), model.getValueAt(1, 0)));
        });
    }
}
