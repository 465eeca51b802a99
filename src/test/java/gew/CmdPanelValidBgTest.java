package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Valid BGs: "Unterstrukturen anlegen/aktualisieren" lists the period's BGs per site, medium, sample type and
 * parameter; the user chooses a BG only where there are several.
 */
class CmdPanelValidBgTest {

    @Test
    void createsBgRowsWithCountsOfTheDistinctBgs() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_VALID_BG values (9211, 'BG 1903', date '1903-01-01', date '1904-01-01')");
        db.update("insert into GEW_DEFAULT_DIMENSION values (92, 9212, 9211), (92, 9213, 9211)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, MEDIUM_NR, ART_PROBE_NR, DATUM) values "
                + "(92011, 9211, 92, 1, date '1903-03-01'), (92012, 9211, 92, 1, date '1903-06-01'), "
                + "(92013, 9211, 92, 1, date '1904-03-01')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, BESTIMMUNGS_GRENZE, MW_KNZ_NR) values "
                + "(92011, 92011, 9212, 0.5, 1), (92012, 92012, 9212, 0.5, null), (92013, 92012, 9212, 1, null), "
                + "(92014, 92011, 9213, 2, null), (92015, 92013, 9213, 7, null)");
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_VALID_BG");
            CmdPanelDefaultDimTest.select(panel, "NR", 9211L);
            TestHost.button(panel, "Unterstrukturen anlegen/aktualisieren").doClick();
        });
        Map<String, Object> two = db.queryForMap("select * from GEW_BG where NR=9211 and PARAMETER_NR=9212");
        assertEquals(9211L, ((Number) two.get("PNST_NR")).longValue());
        assertEquals(9211, two.get("DIMENSION_NR"));
        assertEquals(2, two.get("ANZAHL_BGS"));
        assertEquals("2 * 0,5 : 1\n1 * 1 : 0", two.get("BGS"));
        Map<String, Object> one = db.queryForMap("select * from GEW_BG where NR=9211 and PARAMETER_NR=9213");
        assertEquals(1, one.get("ANZAHL_BGS"));
        assertEquals(2.0, one.get("VALIDE_BG"));
    }

    @Test
    void userChoosesBgOnlyWhereSeveralExist() throws Exception {
        TestHost.jdbc().update("insert into GEW_BG (NR, PNST_NR, MEDIUM_NR, ART_PROBE_NR, PARAMETER_NR, ANZAHL_BGS, "
                + "VALIDE_BG, BGS) values (9291, 1, 1, 1, 1, 1, 0.5, null), (9291, 1, 1, 1, 2, 2, null, '2 * 1 : 0')");
        boolean[] editable = new boolean[2];
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_BG").andWhere("BG.NR=9291")
                    .generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            int usrBg = model.findColumn("USR_BG");
            editable[0] = model.isCellEditable(0, usrBg);
            editable[1] = model.isCellEditable(1, usrBg);
            model.setValueAt(1.0, 1, usrBg);
            TestHost.button(panel, "Speichern").doClick();
        });
        assertEquals(false, editable[0]);
        assertEquals(true, editable[1]);
        assertEquals(Map.of("VALIDE_BG", 1.0, "LAST_BGS", "2 * 1 : 0", "BG_SET", true, "DIFF", false),
                TestHost.jdbc().queryForMap(
                        "select VALIDE_BG, LAST_BGS, BG_SET, DIFF from GEW_BG where NR=9291 and PARAMETER_NR=2"));
    }
}
