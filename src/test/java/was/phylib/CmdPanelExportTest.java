/*
 * Tests the command buttons of the combined-sample views GEW_KOMBI_PROBE_BIO and
 * GEW_KOMBI_PROBE_BIO_ST. These are the M&P assignment check, the M&P export as XLSX or CSV, the
 * takeover of event physiography into the combination and, under GEQUA, the join of component
 * results. Each test inserts sites, combinations, samples and link rows over JDBC, opens the
 * combinations through CmdPanelProbeTest.open and clicks on the event thread. It then reads back
 * tables or the written files. The export tests preset the file dialog path with xcnf.dialogs.file
 * and answer the confirmation from a helper thread, and both are undone in finally.
 */
package was.phylib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import was.bio.CmdPanelProbeTest;
import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.panel.ViewPanel;

/** "M&P-Zuordnungen prüfen" of the combined samples: a hint on a combination without exactly one MP/PB/DM sample;
 * "M&P-Export" in the columns of its export profile, as Excel or CSV files. */
class CmdPanelExportTest {

    @Test
    void checkMarksIncompleteCombinations() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96091, 'Vils Rottersdorf', 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96091, 96091, 1), (96092, 96091, 1)");
        // Combination 96091 links two MP samples, no PB sample and one DM sample, so it gets the
        // hint. Combination 96092 links exactly one of each and stays without a hint.
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP, PB, DM) values (96091, 96091, true, false, false),"
                + " (96091, 96092, true, false, false), (96091, 96093, false, false, true),"
                + " (96092, 96094, true, false, false), (96092, 96095, false, true, false), (96092, 96096, false, false, true)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openKombis(96091, 96092);
            TestHost.button(panel, "M&P-Zuordnungen prüfen").doClick();
            // The save writes the hint text and the HIN flag, set on the rows by the check, to the
            // table queried below.
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        Map<String, Object> incomplete = jdbc.queryForMap("select HINWEISE, HIN from GEW_KOMBI_PROBE where KOMBI_NR=96091");
        assertEquals("M&P-Zuordnungen prüfen - Kombi-Probe wurde erstellt aus:\n\nMakrophyten-Proben: 2\nPhytobenthos-Proben: 0"
                + "\nDiatomeen-Proben: 1", incomplete.get("HINWEISE"));
        assertEquals(true, incomplete.get("HIN"));
        assertNull(jdbc.queryForObject("select HINWEISE from GEW_KOMBI_PROBE where KOMBI_NR=96092", String.class));
    }

    @Test
    void exportEvaluatesAndWritesValuesAndSitesOfSelectedCombination() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96101, 'Abens Siegenburg', 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96101, 96101, 1), (96102, 96101, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96101, 4, 1), (96102, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (96101, 96101, true), (96102, 96102, true)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR) values (96101, 'Nuphar lutea', 4),"
                + " (96102, 'Chara vulgaris', 4)");
        // Nuphar in two forms in sample 96101: only its highest value goes to PHYLIB
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR, FORM_NR,"
                + " ORIGINAL) values (96101, 96101, 96101, 3, 3, 4, 1, true), (96103, 96101, 96101, 2, 3, 4, 2, true),"
                + " (96102, 96102, 96102, 2, 3, 4, 1, true)");
        // Deleting the file first makes the sheets read below come from this export and not from
        // an earlier run.
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "mup.xlsx");
        xlsx.delete();
        System.setProperty("xcnf.dialogs.file", xlsx.getPath());
        Thread yes = CmdPanelProbeTest.answer(JOptionPane.YES_OPTION); // "Sollen die Messwerte ... bereitgestellt werden?" - Ja
        try {
            TestHost.onEdt(() -> TestHost.button(openKombis(96101), "M&P-Export").doClick());
        } finally {
            // Interrupting stops the answering thread whether or not the dialog appeared.
            yes.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        // ANZAHL_TAXA is 1 because Nuphar lutea counts as one taxon despite its two forms.
        // Combination 96102 is not opened, so its sample gets no evaluation row.
        assertEquals(1, jdbc.queryForObject("select ANZAHL_TAXA from OFW_PROBE_AUSW where PROB_NR=96101", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from OFW_PROBE_AUSW where PROB_NR=96102", Integer.class));
        String values = CmdPanelProbeTest.sheet(xlsx, "Messwerte"); // the columns of export profile "phylib"
        // Only the higher of Nuphar's two values, 3, is written, and only the sample of the opened
        // combination 96101 appears.
        assertEquals("Probe|DV-Nr.|Taxon|Form|Messwert|Einheit|\n96101|96101|Nuphar lutea|Ei|3|3|\n", values);
        String sites = CmdPanelProbeTest.sheet(xlsx, "Messstellen");
        // The date column stays empty because no DATUM_VON was inserted for this combination.
        assertEquals("Probe|Messstelle|Datum|\n96101|96101|\n", sites);
    }

    @Test
    void exportAsCsvWritesSitesAndValuesFiles(@TempDir Path dir) throws Exception {
        macrophyteCombination(96181, 128, "DATE '2022-07-12'", "Potamogeton natans", 2);
        System.setProperty("xcnf.dialogs.file", dir.resolve("mup.csv").toString()); // the CSV filter, not the preset XLSX
        // Here the confirmation is answered No.
        Thread no = CmdPanelProbeTest.answer(JOptionPane.NO_OPTION);
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = openKombis(96181);
                TestHost.button(panel, "M&P-Export").doClick();
            });
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        // From the chosen name mup.csv the export writes mup-mst.csv and mup-mw.csv, with
        // semicolon separators, CRLF line ends and dates as dd.MM.yyyy. Form and Einheit stay
        // empty because macrophyteCombination sets neither FORM_NR nor DIMENSION_NR.
        assertEquals("Probe;Messstelle;Datum\r\n96181;96181;12.07.2022\r\n", Files.readString(dir.resolve("mup-mst.csv")));
        assertEquals("Probe;DV-Nr.;Taxon;Form;Messwert;Einheit\r\n96181;96181;Potamogeton natans;;2;\r\n",
                Files.readString(dir.resolve("mup-mw.csv")));
    }

    /** Lakes: the lake view's export (parameter "st", profile "phylib_st") takes the lake's combined sample. */
    @Test
    void lakeCombinationsExportThroughTheLakeProfile(@TempDir Path dir) throws Exception {
        macrophyteCombination(30631, 4096, "DATE '2023-08-21'", "Chara contraria", 4);
        System.setProperty("xcnf.dialogs.file", dir.resolve("see.csv").toString());
        Thread no = CmdPanelProbeTest.answer(JOptionPane.NO_OPTION);
        try {
            // The lake view is opened directly, because openKombis only opens GEW_KOMBI_PROBE_BIO.
            TestHost.onEdt(() -> TestHost.button(CmdPanelProbeTest.open("GEW_KOMBI_PROBE_BIO_ST", "KOMBI_NR", 30631), "M&P-Export")
                    .doClick());
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        // The chosen name see.csv likewise gives see-mst.csv and see-mw.csv.
        assertEquals("Probe;Messstelle;Datum\r\n30631;30631;21.08.2023\r\n", Files.readString(dir.resolve("see-mst.csv")));
        assertEquals("Probe;DV-Nr.;Taxon;Form;Messwert;Einheit\r\n30631;30631;Chara contraria;;4;\r\n",
                Files.readString(dir.resolve("see-mw.csv")));
    }

    @Test
    void physiographyOfTheSamplesGoesToTheCombinationWithHintsOnContradictions() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96231, 'Paar Manching', 128)");
        jdbc.update("insert into GEW_PROBENAHME (PN_NR, MST_NR) values (96231, 96231), (96232, 96231), (96233, 96231)");
        jdbc.update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, MAKROPHYTEN_VEROEDUNG, MV_BEGR_NR, GES_DECK_GRAD, HP_DOMINANZ)"
                + " values (96231, 0, 2, 40, 1), (96232, 0, 2, 60, 1), (96233, 0, 3, 20, 1)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96231, 96231, 1), (96232, 96231, 1)");
        // Sample 96233 belongs to event 96231, like sample 96231. So combination 96231 draws on
        // events 96231 and 96232, and combination 96232 on events 96231 and 96233.
        jdbc.update("insert into OFW_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96231, 96231, 4, 1),"
                + " (96232, 96232, 4, 1), (96233, 96231, 4, 1), (96234, 96233, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (96231, 96231, true), (96231, 96232, true),"
                + " (96232, 96233, true), (96232, 96234, true)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = openKombis(96231, 96232);
                TestHost.button(panel, "Physiografie-Daten übernehmen").doClick();
                CmdPanelProbeTest.own(panel, "Speichern").doClick();
            });
        }
        // For combination 96231 both events give MV_BEGR_NR 2 and dominance 1, and
        // MAKROPHYTEN_VEROEDUNG 0 becomes false. The cover degrees 40 and 60 average to 50.0, and
        // no hint is set.
        assertEquals(Map.of("MP_VEROEDUNG", false, "MV_BEGR_NR", 2, "GES_DECK_GRAD", 50.0, "HP_USR_DOMINANZ", 1, "HIN", false),
                jdbc.queryForMap("select MP_VEROEDUNG, MV_BEGR_NR, GES_DECK_GRAD, HP_USR_DOMINANZ, HIN from GEW_KOMBI_PROBE"
                        + " where KOMBI_NR=96231"));
        Map<String, Object> contradicting = jdbc.queryForMap("select MV_BEGR_NR, HINWEISE, HIN from GEW_KOMBI_PROBE where KOMBI_NR=96232");
        // For combination 96232 the reasons 2 (event 96231) and 3 (event 96233) differ, so no
        // reason is taken and the hint names the contradiction.
        assertNull(contradicting.get("MV_BEGR_NR"));
        assertEquals("widersprüchliche Angaben bei Begründung Makrophytenverödung", contradicting.get("HINWEISE"));
        assertEquals(true, contradicting.get("HIN"));
    }

    @Test
    void physiographyOfLakeSamplesGoesToTheCombination() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (30151, 'Ammersee Herrsching', 4096)");
        jdbc.update("insert into GEW_PROBENAHME (PN_NR, MST_NR) values (30151, 30151), (30152, 30151)");
        jdbc.update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, MAKROPHYTEN_VEROEDUNG, MV_BEGR_NR) values (30151, true, 2),"
                + " (30152, true, 2)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (30151, 30151, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (30151, 30151, 4, 1),"
                + " (30152, 30152, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (30151, 30151, true), (30151, 30152, true)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = openKombis(30151);
                TestHost.button(panel, "Physiografie-Daten übernehmen").doClick();
                CmdPanelProbeTest.own(panel, "Speichern").doClick();
            });
        }
        Map<String, Object> kombi = jdbc.queryForMap("select MP_VEROEDUNG, MV_BEGR_NR, HINWEISE from GEW_KOMBI_PROBE"
                + " where KOMBI_NR=30151");
        // Both lake events agree on true and reason 2, so both values are taken over and no hint
        // is written.
        assertEquals(true, kombi.get("MP_VEROEDUNG"));
        assertEquals(2, kombi.get("MV_BEGR_NR"));
        assertNull(kombi.get("HINWEISE"));
    }

    @Test
    void gequaJoinsTheComponentResultsIntoTheCombinationResult() throws Exception {
        Class.forName(CmdPanelExport.class.getName()); // its button texts are fixed when the class is loaded
        // The property is set only after the class has been loaded by the line above.
        System.setProperty("system.type", "GEQUA");
        try {
            var jdbc = TestHost.jdbc();
            jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP, GCODE) values (96191, 'Mulde Golzern', 128, 'OBF31200')");
            jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96191, 96191, 1), (96195, 96191, 1)");
            jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96196, 4, 2), (96197, 4, 2),"
                    + " (96198, 8, 2), (96199, 128, 2)");
            // Combination 96191 links one sample each as MP, PB and DM. Combination 96195 links
            // only the MP sample 96196.
            jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP, PB, DM) values (96191, 96197, true, false, false),"
                    + " (96191, 96198, false, true, false), (96191, 96199, false, false, true), (96195, 96196, true, false, false)");
            // the component results of the samples; the result of 96195 is already imported
            jdbc.update("insert into OFW_WBT_ERGEBNIS_FL (PROBE_ID, KLASSE_MP, RI, KLASSE_PB, KLASSE_DM, DM_CODE, DATUM_IMPORT)"
                    + " values (96197, 2, -12.5, null, null, null, null), (96198, null, null, 3, null, null, null),"
                    + " (96199, null, null, null, 2, 'DM2', null), (96196, 4, 3.5, null, null, null, null),"
                    + " (96195, 1, null, 1, 1, null, TIMESTAMP '2024-01-10 00:00:00')");
            try (MessageDialogs dialogs = new MessageDialogs()) {
                TestHost.onEdt(() -> TestHost.button(openKombis(96191, 96195), "2. TK-Ergebnisse zusammenführen").doClick());
            }
            // The joined row for 96191 takes MST_ID from the site's GCODE, the MP class and RI
            // from 96197, the PB class from 96198, and the DM class and code from 96199.
            assertEquals(Map.of("MST_ID", "OBF31200", "KLASSE_MP", 2, "RI", -12.5, "KLASSE_PB", 3, "KLASSE_DM", 2, "DM_CODE", "DM2"),
                    jdbc.queryForMap("select MST_ID, KLASSE_MP, RI, KLASSE_PB, KLASSE_DM, DM_CODE from OFW_WBT_ERGEBNIS_FL"
                            + " where PROBE_ID=96191"));
            // The row for 96195 keeps KLASSE_MP 1 instead of sample 96196's 4 because its
            // DATUM_IMPORT is set, and the combination gets the matching hint.
            assertEquals(1, jdbc.queryForObject("select KLASSE_MP from OFW_WBT_ERGEBNIS_FL where PROBE_ID=96195", Integer.class));
            assertTrue(jdbc.queryForObject("select HINWEISE from GEW_KOMBI_PROBE where KOMBI_NR=96195", String.class)
                    .contains("Datum Import != null --> keine Zusammenführung"));
        } finally {
            System.clearProperty("system.type");
        }
    }

    /** A site of that type with a combined sample of that date holding a macrophyte sample of one taxon (all keyed nr). */
    private static void macrophyteCombination(long nr, int mstTyp, String date, String taxon, double value) throws Exception {
        var jdbc = TestHost.jdbc();
        // The site, combination, sample, taxon and value all use the key nr, so the export's
        // sample, site and DV number columns all show nr.
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (?, 'Messstelle', ?)", nr, mstTyp);
        // The date is joined into the SQL as literal text, so callers pass a full literal such as
        // DATE '2022-07-12'. The other values are bind parameters.
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, DATUM_VON, PROB_STATUS_NR) values (?, ?, " + date + ", 1)", nr, nr);
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (?, 4, 1)", nr);
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (?, ?, true)", nr, nr);
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (?, ?)", nr, taxon);
        // Only MESSWERT is set on the value, so neither a form nor a dimension is given.
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT) values (?, ?, ?, ?)", nr, nr, nr, value);
    }

    private static ViewPanel openKombis(long... kombiNrs) throws Exception {
        return CmdPanelProbeTest.open("GEW_KOMBI_PROBE_BIO", "KOMBI_NR", kombiNrs);
    }
}
