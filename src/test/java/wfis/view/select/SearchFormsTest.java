/*
 * Tests the search forms of several views against seeded rows. Each test inserts a few rows in its
 * own number range, then calls keys(). keys() opens the named view restricted to that range, loads
 * the criteria into the view's first selector and refreshes. It returns the key column of the rows
 * left. The criteria are newline-separated key=value pairs, and each value comes with a matching
 * "...Enabled=true" entry.
 */
package wfis.view.select;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.StructSelectorDesc;

/** The search forms of samples, biological samples, combined samples, sites, sampling points, measured values and
 * their statistics limit the rows. */
class SearchFormsTest {

    @Test
    void samplesOfSiteFolderSinceDate() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Sample 9801 lies at folder site 9801 and is dated 2021, so it is kept. 9802 lies at a
        // site outside the folder, and 9803 is dated 2019, before the 2020-01-01 start, so only
        // 9801 remains.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (9801, 9801, DATE '2021-03-01'),"
                + " (9802, 9802, DATE '2021-06-01'), (9803, 9801, DATE '2019-05-01')");
        db.update("insert into GEW_ZT_MST_MAPPE_MST (BDO_NR, MST_NR) values (9801, 9801)");
        assertEquals(List.of(9801L), keys("GEW_CH_PROBE", "P.PROB_NR between 9801 and 9803", "PROB_NR",
                "mstMappeNr=9801\nmstMappe=Mappe\nmstMappeEnabled=true\ndatumVon=2020-01-01 00:00:00\ndatumVonEnabled=true\n"));
    }

    @Test
    void biologicalSamplesOfPointFolder() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Only point 9811 belongs to folder 9811, so sample 9812 is dropped.
        db.update("insert into OFW_PROBE (PROB_NR, PNST_NR) values (9811, 9811), (9812, 9812)");
        db.update("insert into GEW_ZT_PNST_MAPPE_PNST (BDO_NR, PNST_NR) values (9811, 9811)");
        assertEquals(List.of(9811L), keys("OFW_PROBE", "P.PROB_NR between 9811 and 9812", "PROB_NR",
                "pnstMappeNr=9811\npnstMappe=Mappe\npnstMappeEnabled=true\n"));
    }

    @Test
    void combinedSamplesOfWaterBody() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Only site 9821 is linked to water body 9821, so combined sample 9822 is dropped.
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR) values (9821, 9821), (9822, 9822)");
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (9821, 9821)");
        assertEquals(List.of(9821L), keys("GEW_KOMBI_PROBE", "K.KOMBI_NR between 9821 and 9822", "KOMBI_NR",
                "owkNr=9821\nowk=OWK\nowkEnabled=true\n"));
    }

    @Test
    void samplingPointsOfFolder() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Both points belong to site 9841, but the folder lists only point 9842, so the result
        // shows the folder is matched by point and not by site.
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (9841, 9841), (9842, 9841)");
        db.update("insert into GEW_ZT_PNST_MAPPE_PNST (BDO_NR, PNST_NR) values (9841, 9842)");
        assertEquals(List.of(9842L), keys("GEW_PNST", "pnst.PNST_NR between 9841 and 9842", "PNST_NR",
                "pnstMappeNr=9841\npnstMappe=Mappe\npnstMappeEnabled=true\n"));
    }

    @Test
    void measuredValuesOfPointFolderAndParameterList() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (29841, 29840), (29842, 29840)");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (29843, 29841, DATE '2021-03-01'), (29844, 29842, DATE '2021-03-01')");
        // Trace: 29845 is at folder point 29841 with listed parameter 29801, so it is kept. 29846
        // has the same sample but unlisted parameter 29802. 29847 has the listed parameter but
        // sits at point 29842, outside the folder. Both criteria must therefore hold together.
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR) values (29845, 29843, 29801), (29846, 29843, 29802),"
                + " (29847, 29844, 29801)");
        db.update("insert into GEW_ZT_PNST_MAPPE_PNST (BDO_NR, PNST_NR) values (29848, 29841)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR) values (29849, 29801)");
        assertEquals(List.of(29845L), keys("GEW_MESSWERT", "M.MW_NR between 29845 and 29847", "MW_NR",
                "pnstMappeNr=29848\npnstMappe=Mappe\npnstMappeEnabled=true\nparListeNr=29849\nparListe=Liste\nparListeEnabled=true\n"));
    }

    @Test
    void statisticsOfSiteFolderSinceDate() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Row one (site 29851, 2021) is kept. Row two is at the folder site but dated 2019, before
        // the start. Row three is at site 29852, outside the folder. The key read is PARAMETER_NR,
        // so the expected result is 29801.
        db.update("insert into APP_MW_GUETE_STATISTIKEN (MST_NR, PARAMETER_NR, DATZEIT) values (29851, 29801, DATE '2021-03-01'),"
                + " (29851, 29802, DATE '2019-03-01'), (29852, 29803, DATE '2021-03-01')");
        db.update("insert into GEW_ZT_MST_MAPPE_MST (BDO_NR, MST_NR) values (29850, 29851)");
        assertEquals(List.of(29801L), keys("APP_MW_GUETE_STATISTIKEN", "S.MST_NR between 29851 and 29852", "PARAMETER_NR",
                "mstMappeNr=29850\nmstMappe=Mappe\nmstMappeEnabled=true\ndatumVon=2020-01-01 00:00:00\ndatumVonEnabled=true\n"));
    }

    @Test
    void annualStatisticsOfParameterList() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Both rows share site 29861, and list 29860 holds only parameter 29802, so only that row
        // is kept.
        db.update("insert into APP_MW_GUETE_JAHRESSTATISTIK (MST_NR, PARAMETER_NR) values (29861, 29801), (29861, 29802)");
        db.update("insert into GEW_ZT_PARLISTE_PAR (BDO_NR, PARAMETER_NR) values (29860, 29802)");
        assertEquals(List.of(29802L), keys("APP_MW_GUETE_JAHRESSTATISTIK", "S.MST_NR = 29861", "PARAMETER_NR",
                "parListeNr=29860\nparListe=Liste\nparListeEnabled=true\n"));
    }

    @Test
    void lakeAnnualStatisticsOfAgency() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The lakes differ only in AGENT_NR (29870 against 29879), so zustDstNr=29870 should keep
        // lake 29871.
        db.update("insert into GEW_MST (MST_NR, NAME, AGENT_NR) values (29871, 'See A', 29870), (29872, 'See B', 29879)");
        db.update("insert into APP_MW_GUETE_SEE_JAHRESSTAT (MST_NR, PARAMETER_NR) values (29871, 29801), (29872, 29801)");
        assertEquals(List.of(29871L), keys("APP_MW_GUETE_SEE_JAHRESSTAT", "S.MST_NR between 29871 and 29872", "MST_NR",
                "zustDstNr=29870\nzustDstNrEnabled=true\n"));
    }

    @Test
    void faqhydMeasuredValuesOfWaterBodyInManagementPlan() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (29881, 29881), (29882, 29882)");
        db.update("insert into GEW_PROBE (PROB_NR, PNST_NR, DATUM) values (29881, 29881, DATE '2021-03-01'),"
                + " (29882, 29882, DATE '2021-03-01')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR) values (29881, 29881, 29801), (29882, 29882, 29801)");
        db.update("insert into GEW_OWK (OWK_NR, KURZNAME) values (29880, 'DEHE_2488.1')");
        // Both sites lie in water body 29880 and differ only in BWP_NR (4 against 2), so mBwpNr=4
        // keeps value 29881.
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR, BWP_NR) values (29880, 29881, 4), (29880, 29882, 2)");
        // The system property is cleared in finally, so it does not leak into later tests in the
        // same JVM even when the assertion fails.
        System.setProperty("system.type", "FAQHYD");
        try {
            assertEquals(List.of(29881L), keys("GEW_MESSWERT_SUCHE", "M.MW_NR between 29881 and 29882", "MW_NR",
                    "owkNr=29880\nowk=OWK\nowkEnabled=true\nmBwpNr=4\nmBwpNrEnabled=true\n"));
        } finally {
            System.clearProperty("system.type");
        }
    }

    /** Opens the view limited to the test's rows, puts the criteria into its search form and refreshes. */
    private static List<Long> keys(String view, String where, String key, String criteria) throws Exception {
        // Filled inside the onEdt callback and returned afterwards.
        List<Long> keys = new ArrayList<>();
        TestHost.onEdt(() -> {
            // andWhere narrows the view to the caller's number range, so other rows in the
            // database cannot appear in the result.
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).andWhere(where).generateViewFrame()
                    .getViewPanel();
            ((StructSelectorDesc) panel.getViewDesc().sd[0]).loadSelectValue(criteria);
            // The refresh must come after loadSelectValue for the criteria to take effect.
            panel.refresh();
            ViewModel model = panel.getViewModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                // Keys are converted through Number.longValue, so the result compares equal to
                // List.of(...L) whatever number type the column yields.
                keys.add(((Number) model.getValueAt(row, model.findColumn(key))).longValue());
            }
        });
        return keys;
    }
}
