package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.panel.ViewPanel;

/**
 * FAQHYD: "Messwerte umrechnen" takes the factors from its own unit table. gew.MwConv reads the system type when it is
 * loaded, so this class runs in a JVM of its own started with -Dsystem.type=FAQHYD (pom.xml, execution "faqhyd").
 */
@EnabledIfSystemProperty(named = "system.type", matches = "FAQHYD")
class CmdPanelDefaultDimFaqhydTest {

    @Test
    void convertsValuesWithFactorsOfParDimension() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Here the factors come from PAR_DIMENSION: 9211 has factor 1 and 9212 has factor 0.001,
        // both on base 9210.
        db.update("insert into PAR_DIMENSION values (9211, 9210, 1), (9212, 9210, 0.001)");
        db.update("insert into GEW_PROBE (PROB_NR, MEDIUM_NR) values (92011, 92)");
        db.update("insert into GEW_DEFAULT_DIMENSION values (92, 9211, 9211)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, DIMENSION_NR) values "
                + "(92011, 92011, 9211, 4200, 9212)");
        TestHost.onEdt(() -> {
            ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_DEFAULT_DIMENSION");
            CmdPanelDefaultDimTest.select(panel, "DIMENSION_NR", 9211);
            TestHost.button(panel, "Messwerte umrechnen").doClick();
        });
        Map<String, Object> mw = db.queryForMap("select MESSWERT, DIMENSION_NR from GEW_MESSWERT_GUETE where MW_NR=92011");
        // 4200 * 0.001 / 1 = 4.2, now in the default unit 9211.
        assertEquals(4.2, (Double) mw.get("MESSWERT"), 1e-9);
        assertEquals(9211, mw.get("DIMENSION_NR"));
    }
}
