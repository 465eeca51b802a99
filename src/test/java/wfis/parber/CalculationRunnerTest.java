/*
 * Drives the calculation of derived measured values through the UI. Rows go into the chemistry
 * tables by JDBC, and calculate selects samples in GEW_CH_PROBE, sets the dialog row property to
 * the profile's position and presses the button on the event thread. The tests then read the
 * stored results, flags and link tables. Parameters, dimensions and profile 8001 are set up once
 * and shared through the static db, so each test uses its own sample, parameter and profile
 * numbers to keep rows apart. sample writes A in mg/l and B in µg/l, so every formula over both
 * goes through unit conversion.
 */
package wfis.parber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import was.bio.CmdPanelProbeTest;
import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Messgrößen berechnen" on the chemistry samples: profile 8001 holds the formula [8003]=[8001]+[8002] (of context 2;
 * the profile names the formulas, a run from a profile has no context), 8002 scripts. */
class CalculationRunnerTest {

    /**
     * Template for one source value. Bind order is MW_NR, PROB_NR, PARAMETER_NR, MESSWERT,
     * BESTIMMUNGS_GRENZE, MW_KNZ_NR, VERTRAUENSKLASSE_NR, DIMENSION_NR, with PRUEFVERMERK_NR and
     * DATENQUELLE_NR fixed at 1.
     */
    private static final String MW = "insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT,"
            + " BESTIMMUNGS_GRENZE, MW_KNZ_NR, PRUEFVERMERK_NR, VERTRAUENSKLASSE_NR, DIMENSION_NR, DATENQUELLE_NR)"
            + " values (?, ?, ?, ?, ?, ?, 1, ?, ?, 1)";

    private static JdbcTemplate db;

    /**
     * Runs once before all tests. µg/l (8002) converts with factor 0.001 to its base mg/l (8001),
     * so 500 µg/l becomes 0.5 mg/l, and all three parameters default to mg/l in medium 1. Formula
     * 8001 has BG and NG factor 0.5 and context 2, and profile 8001 holds it.
     */
    @BeforeAll
    static void formulaInProfile() throws Exception {
        db = TestHost.jdbc();
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (8001,'A8'),(8002,'B8'),(8003,'SUM8')");
        db.update("insert into GEW_SL_DIMENSION (DIMENSION_NR, KURZNAME, UMRECHNUNGSFAKTOR, GRUNDDIMENSION_NR)"
                + " values (8001,'mg/l',1.0,8001),(8002,'µg/l',0.001,8001)");
        // Set to reload so that a list loaded earlier in this context does not miss the two
        // dimensions inserted just above.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("GEW_SL_DIMENSION").setReload(true); // cached per context
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR)"
                + " values (1,8001,8001),(1,8002,8001),(1,8003,8001)");
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, M_KONTEXT, DIMENSION_NR, BG_ALLOWED, BG_FAKTOR,"
                + " NG_ALLOWED, NG_FAKTOR, GUELTIG) values (8001, '[8003]=[8001]+[8002]', 1, 2, 8001, true, 0.5, true, 0.5, 1)");
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (8001, 'Summen')");
        db.update("insert into GEW_ZT_PAR_BER_PROFILE (PROFILE_NR, PAR_BER_NR) values (8001, 8001)");
    }

    @Test
    void formulaOfProfileWritesDerivedValueWithLineage() throws Exception {
        // A = 2 mg/l with BG 0.1, and B = 500 µg/l with BG 50 µg/l; both have flag 0 and
        // Vertrauensklasse 1.
        sample(8001, 2.0, 0.1, 0, 1, 500.0, 50.0, 0, 1);
        calculate(8001, 8001);

        Map<String, Object> mw = db.queryForMap("select * from GEW_MESSWERT_GUETE where PROB_NR=8001 and PARAMETER_NR=8003");
        assertEquals(2.5, ((Number) mw.get("MESSWERT")).doubleValue(), 1e-9); // 2 mg/l + 500 µg/l
        // 0.1 mg/l plus B's 50 µg/l as 0.05 mg/l.
        assertEquals(0.15, ((Number) mw.get("BESTIMMUNGS_GRENZE")).doubleValue(), 1e-9);
        // The derived row is stored with data source 62 in the formula's dimension, while the
        // sources were written with data source 1.
        assertEquals(62, ((Number) mw.get("DATENQUELLE_NR")).intValue());
        assertEquals(8001, ((Number) mw.get("DIMENSION_NR")).intValue());
        // The calculation log records the conversion of B.
        assertTrue(((String) mw.get("BERECHNUNG_LOG")).contains("[8002] 500.0 µg/l -> 0.5 mg/l"), (String) mw.get("BERECHNUNG_LOG"));
        // One lineage row per source value, two here, and one row linking the result to formula
        // 8001.
        assertEquals(2, db.queryForObject("select count(*) from GEW_ZT_MW_MW where MW_NR_BER=?", Integer.class, mw.get("MW_NR")));
        assertEquals(8001, db.queryForObject("select PAR_BER_NR from GEW_ZT_MW_PAR_BER where MW_NR_BER=?", Integer.class,
                mw.get("MW_NR")));
        // A successful run leaves the sample's failure mark at 0.
        assertEquals(0, db.queryForObject("select BERECHNUNG_FAIL from GEW_PROBE where PROB_NR=8001", Integer.class));
    }

    @Test
    void valueBelowBgCountsWithFactorAndLargestBgAndUnplausibleValueBlocksFormula() throws Exception {
        sample(8011, null, 0.2, 2, 1, 500.0, 400.0, 0, 1); // A < BG 0.2 -> 0.5 * 0.2; B's BG 400 µg/l
        sample(8012, 2.0, 0.1, 0, 4, 500.0, 50.0, 0, 1); // A unplausible
        sample(8013, 1.0, null, 0, 1, null, 500.0, 2, 1); // A without BG, B < BG 500 µg/l
        calculate(8001, 8011, 8012, 8013);

        Map<String, Object> mw = db.queryForMap("select * from GEW_MESSWERT_GUETE where PROB_NR=8011 and PARAMETER_NR=8003");
        // A is below its BG and counts as 0.5 * 0.2 = 0.1, and B's 500 µg/l adds 0.5, giving 0.6.
        // The result carries flag 2, like its below-BG source.
        assertEquals(0.6, ((Number) mw.get("MESSWERT")).doubleValue(), 1e-9);
        assertEquals(2, ((Number) mw.get("MW_KNZ_NR")).intValue());
        assertEquals(0.4, ((Number) mw.get("BESTIMMUNGS_GRENZE")).doubleValue(), 1e-9); // the largest BG in mg/l
        // Sample 8012 has Vertrauensklasse 4 on A and gets no result row, so max yields null and
        // its failure mark is 1.
        assertNull(db.queryForObject("select max(MW_NR) from GEW_MESSWERT_GUETE where PROB_NR=8012 and PARAMETER_NR=8003",
                Long.class));
        assertEquals(1, db.queryForObject("select BERECHNUNG_FAIL from GEW_PROBE where PROB_NR=8012", Integer.class));
        mw = db.queryForMap("select * from GEW_MESSWERT_GUETE where PROB_NR=8013 and PARAMETER_NR=8003");
        // 1.0 + 0.5 * 0.5 mg/l = 1.25, and the BG 0.5 is B's 500 µg/l, as A has none.
        assertEquals(Arrays.asList(1.25, 2, 0.5), Arrays.asList(mw.get("MESSWERT"), mw.get("MW_KNZ_NR"),
                mw.get("BESTIMMUNGS_GRENZE"))); // the largest BG of the values that have one
    }

    @Test
    void groovyScriptFormulaComputesButSandboxRefusesOtherCalls() throws Exception {
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (8004,'PROD8'),(8005,'BAD8')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (1,8004,8001),(1,8005,8001)");
        // Script formula for parameter 8004 that writes A times B only when both values exist.
        String product = "class P extends MesswertBerechnerAbstract {\n void init() { setParamNr(8004) }\n"
                + " void calculate() { Double a = getMw(8001); Double b = getMw(8002)\n"
                + "  if (a != null && b != null) { setMw(a * b) } }\n}";
        // This script reads a system property, and the test expects no stored value for it, while
        // the first script in the same profile still yields its result.
        String escape = "class Q extends MesswertBerechnerAbstract {\n void init() { setParamNr(8005) }\n"
                + " void calculate() { setMw(Double.valueOf(System.getProperty('user.dir').length())) }\n}";
        // SCRIPT takes the place of FORMEL and no M_KONTEXT is given. The two placeholders bind
        // product and escape in that order.
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, SCRIPT, MEDIUM_NR, DIMENSION_NR, BG_ALLOWED, BG_FAKTOR, NG_ALLOWED,"
                + " NG_FAKTOR, GUELTIG) values (8004, ?, 1, 8001, true, 0.5, true, 0.5, 1), (8005, ?, 1, 8001, true, 0.5, true, 0.5, 1)",
                product, escape);
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (8002, 'Skripte')");
        db.update("insert into GEW_ZT_PAR_BER_PROFILE (PROFILE_NR, PAR_BER_NR) values (8002, 8004), (8002, 8005)");
        sample(8021, 2.0, 0.1, 0, 1, 500.0, 50.0, 0, 1);
        calculate(8002, 8021);

        assertEquals(1.0, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where PROB_NR=8021 and PARAMETER_NR=8004",
                Double.class), 1e-9); // 2 mg/l * 0.5 mg/l
        assertNull(db.queryForObject("select max(MW_NR) from GEW_MESSWERT_GUETE where PROB_NR=8021 and PARAMETER_NR=8005",
                Long.class));
    }

    @Test
    void contextOfTheIonViewChoosesFormulasAndProfileTakesThemAll() throws Exception {
        // Formula 29501 (times 2) has context 1, formula 29502 (times 3) has context 2, and
        // profile 29501 holds both.
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (29501, 'K1'), (29502, 'K2')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (1,29501,8001),(1,29502,8001)");
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, M_KONTEXT, DIMENSION_NR, BG_ALLOWED, BG_FAKTOR,"
                + " NG_ALLOWED, NG_FAKTOR, GUELTIG) values (29501, '[29501]=[8001]*2', 1, 1, 8001, true, 0.5, true, 0.5, 1),"
                + " (29502, '[29502]=[8001]*3', 1, 2, 8001, true, 0.5, true, 0.5, 1)");
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (29501, 'Kontexte 1 und 2')");
        db.update("insert into GEW_ZT_PAR_BER_PROFILE (PROFILE_NR, PAR_BER_NR) values (29501, 29501), (29501, 29502)");
        db.update("insert into GEW_PROBE (PROB_NR, DATUM, MEDIUM_NR) values (29501, current_timestamp, 1), (29502, current_timestamp, 1)");
        db.update(MW, 29501, 29501, 8001, 2.0, 0.1, 0, 1, 8001);
        db.update(MW, 29502, 29502, 8001, 2.0, 0.1, 0, 1, 8001);
        TestHost.onEdt(() -> { // the dialog's context: 1 when none is stored for the profile
            // Sample 29501 is calculated from the ion view, whose dialog chooses formulas by
            // context, while sample 29502 goes through calculate with the profile.
            ViewPanel ionen = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_IONEN").where("P.PROB_NR = 29501")
                    .generateViewFrame().getViewPanel();
            ionen.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(ionen, "Messgrößen berechnen").doClick();
        });
        calculate(29501, 29502);

        // Only parameters above 29500 are counted, so results of other formulas on these samples
        // are left out.
        String computed = "select PARAMETER_NR from GEW_MESSWERT_GUETE where PROB_NR=? and PARAMETER_NR>29500 order by 1";
        // From the ion view only formula 29501 of context 1 runs, while the profile runs both.
        assertEquals(List.of(29501), db.queryForList(computed, Integer.class, 29501));
        assertEquals(List.of(29501, 29502), db.queryForList(computed, Integer.class, 29502));
        assertEquals(List.of("1"), db.queryForList("select VALUE from XCNF_PARAMETER where VIEW_NAME='GEW_PAR_BER_DIALOG'"
                + " and NAME='KONTEXT_NR' and CONTEXT='ionen'", String.class)); // kept for the profile
    }

    /** A formula put into a profile in its tab "Formeln" ("Neu", the formula's number, "Speichern") is computed with it. */
    @Test
    void formulaPutIntoProfileIsComputedWithIt() throws Exception {
        // Formula 592441 has no M_KONTEXT and is linked to its profile only through the UI in
        // putIntoProfile.
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (592441, 'D59')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (1, 592441, 8001)");
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, DIMENSION_NR, BG_ALLOWED, BG_FAKTOR, NG_ALLOWED,"
                + " NG_FAKTOR, GUELTIG) values (592441, '[592441]=[8001]*4', 1, 8001, true, 0.5, true, 0.5, 1)");
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (592441, 'Vierfach')");
        putIntoProfile(592441);
        sample(592441, 2.0, 0.1, 0, 1, 500.0, 50.0, 0, 1);
        sample(592442, 2.0, 0.1, 0, 1, 500.0, 50.0, 0, 1);
        // The first run uses the default system type and the second uses system.type GEQUA, which
        // is cleared in finally so later tests do not inherit it.
        calculate(592441, 592441);
        System.setProperty("system.type", "GEQUA");
        try {
            calculate(592441, 592442);
        } finally {
            System.clearProperty("system.type");
        }

        assertEquals(List.of(8.0, 8.0), db.queryForList("select MESSWERT from GEW_MESSWERT_GUETE where PARAMETER_NR=592441"
                + " order by PROB_NR", Double.class)); // 4 * 2 mg/l, on FISGEW and GEQUA
    }

    /** A formula that the profile holds already, put in again in the tab "Formeln", is not stored twice. */
    @Test
    void formulaPutIntoProfileTwiceIsStoredOnce() throws Exception {
        // Formula 64301 is already linked to profile 64301 by SQL before putIntoProfile adds it
        // again through the UI.
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, GUELTIG) values (64301, '[64301]=[8001]*2', 1, 1)");
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (64301, 'Doppelt')");
        db.update("insert into GEW_ZT_PAR_BER_PROFILE (PROFILE_NR, PAR_BER_NR) values (64301, 64301)");
        putIntoProfile(64301);
        assertEquals(1, db.queryForObject("select count(*) from GEW_ZT_PAR_BER_PROFILE where PROFILE_NR=64301", Integer.class));
    }

    /** The terms of a formula are taken from left to right: 10-A+12/A/2*3 with A = 2 mg/l gives 17. */
    @Test
    void formulaTermsAreTakenFromLeftToRight() throws Exception {
        db.update("insert into GEW_PARAMETER (PARAMETER_NR, KURZNAME) values (67701, 'L67')");
        db.update("insert into GEW_DEFAULT_DIMENSION (MEDIUM_NR, PARAMETER_NR, DIMENSION_NR) values (1, 67701, 8001)");
        db.update("insert into GEW_PAR_BER (PAR_BER_NR, FORMEL, MEDIUM_NR, DIMENSION_NR, BG_ALLOWED, BG_FAKTOR, NG_ALLOWED,"
                + " NG_FAKTOR, GUELTIG) values (67701, '[67701]=10-[8001]+12/[8001]/2*3', 1, 8001, true, 0.5, true, 0.5, 1)");
        db.update("insert into GEW_PAR_BER_PROFILE (NR, NAME) values (67701, 'Links nach rechts')");
        db.update("insert into GEW_ZT_PAR_BER_PROFILE (PROFILE_NR, PAR_BER_NR) values (67701, 67701)");
        sample(67701, 2.0, 0.1, 0, 1, 500.0, 50.0, 0, 1);
        // Division and multiplication bind before the additions and go left to right among
        // themselves: 12/2 = 6, 6/2 = 3, 3*3 = 9, then 10 - 2 + 9 = 17.
        calculate(67701, 67701);

        assertEquals(17.0, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where PROB_NR=67701 and PARAMETER_NR=67701",
                Double.class), 1e-9);
    }

    /** A source value without Vertrauensklasse still takes part in the formula. */
    @Test
    void valueWithoutVertrauensklasseIsComputed() throws Exception {
        sample(67901, 2.0, 0.1, 0, 1, 500.0, 50.0, 0, 1);
        // MW_NR 679010 is A's row, because sample numbers the values of sample p as p * 10 and p *
        // 10 + 1.
        db.update("update GEW_MESSWERT_GUETE set VERTRAUENSKLASSE_NR = null where MW_NR = 679010");
        // Profile 8001 gives 2 + 0.5 = 2.5, as in the first test.
        calculate(8001, 67901);

        assertEquals(2.5, db.queryForObject("select MESSWERT from GEW_MESSWERT_GUETE where PROB_NR=67901 and PARAMETER_NR=8003",
                Double.class), 1e-9);
    }

    /** In the profile nr's tab "Formeln": "Neu", the formula's number nr, "Speichern". */
    private static void putIntoProfile(int nr) throws Exception {
        TestHost.onEdt(() -> {
            // The view is filtered to the one profile, so its row is row 0.
            ViewPanel profile = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PAR_BER_PROFILE")
                    .where("R.NR = " + nr).generateViewFrame().getViewPanel();
            profile.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel formulas = profile.getDetailPanel("Formeln");
            CmdPanelProbeTest.own(formulas, "Neu").doClick();
            ViewModel m = formulas.getViewModel();
            // Neu appends the new row last, and its PAR_BER_NR is set there before Speichern
            // stores the link.
            m.setValueAt(nr, m.getRowCount() - 1, m.findColumn("PAR_BER_NR"));
            CmdPanelProbeTest.own(formulas, "Speichern").doClick();
        });
    }

    /** A sample of medium 1 with A in mg/l and B in µg/l: value, BG, Kennzeichen, Vertrauensklasse each. */
    private static void sample(long probNr, Double a, Double bgA, int knzA, int vkA, Double b, double bgB, int knzB, int vkB) {
        // Each sample is its own GEW_PROBE of medium 1. A is stored in dimension 8001 and B in
        // 8002, with MW_NR p * 10 and p * 10 + 1, which differ for different sample numbers p.
        db.update("insert into GEW_PROBE (PROB_NR, DATUM, MEDIUM_NR) values (?, current_timestamp, 1)", probNr);
        db.update(MW, probNr * 10, probNr, 8001, a, bgA, knzA, vkA, 8001);
        db.update(MW, probNr * 10 + 1, probNr, 8002, b, bgB, knzB, vkB, 8002);
    }

    /** Selects the samples in the view GEW_CH_PROBE, presses the button and picks the profile. */
    private static void calculate(int profileNr, long... probNrs) throws Exception {
        // The count of profiles with a smaller NR equals the profile's zero-based position among
        // all profiles ordered by NR. The property is cleared again after the run.
        System.setProperty("xcnf.dialogs.row", String.valueOf(
                db.queryForObject("select count(*) from GEW_PAR_BER_PROFILE where NR < ?", Integer.class, profileNr)));
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_CH_PROBE")
                    .generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            // Model rows are scanned for the wanted PROB_NR values. Each hit is converted to its
            // view row, since the table may be sorted, and added to the selection so that several
            // samples run together.
            for (int row = 0; row < model.getRowCount(); row++) {
                long nr = ((Number) model.getValueAt(row, model.findColumn("PROB_NR"))).longValue();
                for (long p : probNrs) {
                    if (nr == p) {
                        int view = panel.getJTable().convertRowIndexToView(row);
                        panel.getJTable().addRowSelectionInterval(view, view);
                    }
                }
            }
            TestHost.button(panel, "Messgrößen berechnen").doClick();
        });
        System.clearProperty("xcnf.dialogs.row");
    }
}
