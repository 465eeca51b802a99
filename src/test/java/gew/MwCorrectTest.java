/*
 * Fills in plan rows, samples and values for two years, selects all four samples in GEW_CH_PROBE
 * and presses the correction button. It then checks each value's cycle bits in M_ZYKLUS and its
 * rows in GEW_ZT_USTYP_MW. The button only exists when the system property system.type is GEQUA,
 * so the property is set before the view is built and cleared after each test.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * GEQUA: "Untersuchungstypen/Zyklen korrigieren" on the samples gives each value the investigation types and
 * cycle bits whose plan (gew_get_us_typ) reaches the sample's week; types no plan row reaches are removed.
 */
class MwCorrectTest {

    @AfterEach
    void resetSystemType() {
        // Cleared so that later tests build their views without the GEQUA button.
        System.clearProperty("system.type");
    }

    @Test
    void correctsInvestigationTypesAndCycles() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_SL_ZYKLUS values (1, '7 wöchentlich'), (2, '28 vierwöchentlich')");
        // 2020: weekly from week 2 (type 300511), every 4 weeks from week 10 (type 300512)
        db.update("insert into GEW_GET_US_TYP values (2020, 300531, 1, 2, 300541, 2, 1, 300511, 1),"
                + " (2020, 300531, 1, 2, 300541, 10, 1, 300512, 2)");
        // 2020-03-02 falls in week 10 and 2020-03-09 falls in week 11.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, ART_PROBE_NR) values"
                + " (300521, 300531, DATE '2020-03-02', 2, 1), (300522, 300531, DATE '2020-03-09', 2, 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values"
                + " (300551, 300521, 300541, 0.5), (300552, 300522, 300541, 1.5), (300553, 300521, 300542, 2.0)");
        // Both must be removed: type 99 on value 300553, whose parameter 300542 has no plan row,
        // and type 300512 on value 300552.
        db.update("insert into GEW_ZT_USTYP_MW values (300553, 99), (300552, 300512)");
        // 2021 in German calendar weeks: weekly from week 3, every 2 weeks from week 5 (1.2.21 is in week 5, 8.2.21 in 6)
        db.update("insert into GEW_SL_ZYKLUS values (29104, '14 zweiwöchentlich')");
        db.update("insert into GEW_GET_US_TYP values (2021, 29101, 1, 2, 29141, 3, 1, 29111, 1),"
                + " (2021, 29101, 1, 2, 29141, 5, 1, 29112, 29104)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, ART_PROBE_NR) values"
                + " (29121, 29101, DATE '2021-02-01', 2, 1), (29122, 29101, DATE '2021-02-08', 2, 1)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values"
                + " (29151, 29121, 29141, 0.5), (29152, 29122, 29141, 1.5)");
        System.setProperty("system.type", "GEQUA"); // the button is offered in GEQUA only
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_CH_PROBE")
                    .where("P.PROB_NR in (300521, 300522, 29121, 29122)").generateViewFrame().getViewPanel();
            panel.getJTable().setRowSelectionInterval(0, 3);
            TestHost.button(panel, "Untersuchungstypen/Zyklen korrigieren").doClick();
        });
        // Week 10 is reached by both plan rows, giving cycle 1 | 2 = 3. Week 11 is reached only by
        // the weekly row, giving 1.
        assertEquals(List.of(Map.of("MW_NR", 300551L, "M_ZYKLUS", 3), Map.of("MW_NR", 300552L, "M_ZYKLUS", 1)),
                db.queryForList("select MW_NR, M_ZYKLUS from GEW_MESSWERT_GUETE where MW_NR in (300551, 300552) order by 1"));
        // Value 300553 is left with no type at all.
        assertEquals(List.of(Map.of("MW_NR", 300551L, "US_TYP_NR", 300511), Map.of("MW_NR", 300551L, "US_TYP_NR", 300512),
                Map.of("MW_NR", 300552L, "US_TYP_NR", 300511)), db.queryForList(
                        "select * from GEW_ZT_USTYP_MW where MW_NR between 300551 and 300553 order by 1, 2"));
        // Week 5 meets both rows, so 1 | 29104 = 29105. Week 6 is one week past the two-weekly
        // start, so only cycle 1 remains.
        assertEquals(List.of(29105, 1), db.queryForList(
                "select M_ZYKLUS from GEW_MESSWERT_GUETE where MW_NR in (29151, 29152) order by MW_NR", Integer.class));
    }
}
