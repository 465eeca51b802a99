/*
 * Checks a load evaluation under system type GEQUA, where sample kind 5161 has MESS_DAUER 2. The
 * test inserts a selection limited to that kind, two samples of one site with concentrations 2 and
 * 4, and daily flows 1, 2 and 3. It runs "Ausführen..." through AuswFrachtTest.ausfuehren on the
 * event thread. For each result row it reads WERT, MW and FRACHT1 rounded to two decimals, and
 * compares these with flows averaged over each sample's two-day duration. The class is enabled
 * only when the system property system.type is GEQUA.
 */
package gew.ausw.fracht;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * GEQUA: "Ausführen..." of a load evaluation takes the gauges from OFW_RALTANOR_MST and a site's daily flows averaged
 * over its kind of sample's duration (MESS_DAUER). AuswFracht reads the system type when it is loaded, so this class
 * runs in a JVM of its own started with -Dsystem.type=GEQUA (pom.xml, execution "gequa").
 */
@EnabledIfSystemProperty(named = "system.type", matches = "GEQUA")
class AuswFrachtGequaTest {

    @Test
    void ausfuehrenComputesLoadsFromMeanFlows() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // 516101 is the selection and 516102 the load evaluation that refers to it through
        // SEL_GUETE_NR below.
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (516101, 'G Sel', 6), (516102, 'G Ausw', 12)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED, CONTEXT_NR,"
                + " CRITERIA_MODIFIER) values ('GEW_MESSWERT_GUETE', 'start.datumVon', '2021-05-01', 1, 516101, null),"
                + " ('GEW_MESSWERT_GUETE', 'start.datumBis', '2021-05-03', 1, 516101, null),"
                + " ('GEW_MESSWERT_GUETE', 'MEDIUM_NR', '2', 1, 516101, null),"
                + " ('GEW_MESSWERT_GUETE', 'ART_PROBE_NR', '5161', 1, 516101, '=')");
        db.update("insert into GEW_SL_ART_PROBE (ART_NR, NAME, MESS_DAUER) values (5161, '2-Tage-Mischprobe', 2)");
        db.update("merge into UIS_SL_MEDIUM (MEDIUM_NR, NAME) key (MEDIUM_NR) values (2, 'Wasser')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (2, 516111, 138)");
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (516111, 'NO3-G')");
        // After the parameter and medium rows are inserted, the cached key lists of both are
        // marked for reload.
        ViewContexts.getKeylist(TestHost.start(), "GEW_SL_PARAMETER").setReload(true);
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_MEDIUM").setReload(true);
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (516131, 'Pegel echt', 7)");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR, ART_PROBE_NR) values"
                + " (516121, 516131, DATE '2021-05-01', 2, 5161), (516122, 516131, DATE '2021-05-03', 2, 5161)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT, MW_KNZ_NR, DIMENSION_NR, PRUEFVERMERK_NR)"
                + " values (516141, 516121, 516111, 2.0, 0, 138, 1), (516142, 516122, 516111, 4.0, 0, 138, 1)");
        // The site gets an OFW_MST_FPF row with a null ABFLUSS_FORMEL.
        db.update("insert into OFW_MST_FPF (MST_NR, ABFLUSS_FORMEL) values (516131, null)");
        // The site has the daily flows 1, 2 and 3 on 05-01 to 05-03. These are the values averaged
        // over two days in the expected results.
        db.update("insert into OFW_RALTANOR_WERTE (MST_NR, DATUM, MESSWERT) values"
                + " (516131, DATE '2021-05-01', 1.0), (516131, DATE '2021-05-02', 2.0), (516131, DATE '2021-05-03', 3.0)");
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (516102, 516101, 'G Sel', 0)");
        List<Object> loads = new ArrayList<>();
        TestHost.onEdt(() -> {
            // AuswFrachtTest.ausfuehren builds and clicks Swing components, so it is called inside
            // onEdt.
            ViewModel result = AuswFrachtTest.ausfuehren(516102);
            for (int row = 0; row < result.getRowCount(); row++) {
                // Each entry is WERT, then MW and FRACHT1 as rounded strings, with "-" for a null
                // value.
                loads.add(Arrays.asList(ViewModels.getValueAt(result, row, "WERT"), round(result, row, "MW"),
                        round(result, row, "FRACHT1")));
            }
        });
        // flows averaged over 2 days: 1.5, 2.5, 3 (on the sample days: mean 2.25); daily loads 2*1.5*86.4 = 259.2 and 4*3*86.4 = 1036.8 kg/d:
        // mean 648, over 3 days 1944 kg
        assertEquals(List.of(Arrays.asList(1, "3.0", "-"), Arrays.asList(2, "2.25", "-"), Arrays.asList(3, "648.0", "1944.0")),
                loads);
    }

    private static String round(ViewModel m, int row, String column) {
        Double d = ViewModels.getValueAt(m, row, column, Double.class);
        // The value is rounded to two decimals, for example 2.25 stays 2.25 and 648.0 stays 648.0.
        // A null value becomes "-". This differs from the one-decimal round in AuswFrachtTest.
        return d == null ? "-" : String.valueOf(Math.round(d * 100) / 100.0);
    }
}
