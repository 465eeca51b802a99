/*
 * Writes a PERLODES-Online style JSON result to a temporary file and points the dialog file
 * property at it. It then runs the import view's two buttons: one reads the file into the import
 * model, the other writes the rows into OFW_PROBE_AUSW_ZOO. The tests check the import model's
 * problem columns, the last progress protocol and the stored evaluation columns. Both tests open
 * the same view on one shared host, so the second one picks the newest panel.
 */
package wfis.perlodes.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** PERLODES-Online results: the JSON file is read into the import view, then written to the samples' MZB evaluation. */
class CmdPanelPerlodesImportFaTest {

    /**
     * One module result block is reused for every sample. Modul_AD carries the class index, the
     * core metrics FI and EPT, and five additional-information entries, the fifth naming metric
     * 1802. Modul_VS has a negative index and an unsecured result.
     */
    private static final String NWB = """
            {"Modul_AD": {"qualitaetsklasseIndex": 2, "qualitaetsklasseMetricwert": 0.68, "ergebnisGesichert": true,
              "zusatzinformationen": [{"values": [{"value": "ja", "metric": {}}]}, {"values": []}, {"values": []},
                {"values": []}, {"values": [{"value": 12.0, "metric": {"codeMetric": 1802, "name": "Abundanz AD"}}]}],
              "coremetrics": {"FI_Name": {"value": "Typ 5"}, "FI": {"value": 1.1, "score": 0.78,
                "metric": {"anzeigename": "Fauna-Index Typ 5"}},
                "EPT": {"value": 45.0, "score": 0.7, "metric": {"codeMetric": 8552, "name": "EPT [%]"}}}},
             "Modul_SI": {"qualitaetsklasseIndex": 1, "qualitaetsklasseMetricwert": 1.9, "ergebnisGesichert": true,
               "zusatzinformationen": []},
             "Modul_VS": {"qualitaetsklasseIndex": -3, "ergebnisGesichert": false}}""";

    /**
     * Two samples appear in list order, and NWB lists one result per sample in that same order.
     * The first sample names its number after a prefix, while the second is a bare number that has
     * no sample in the database. The HMWB entries are empty placeholders.
     */
    private static final String JSON = """
            {"onlineVerfahren": {"bewertungsVerfahren": {
              "versionsinformation": {"versionApp": {"bezeichnung": "PERLODES-Online", "version": "5.0.9"},
                "versionTaxaDB": {"version": "2023-1"}},
              "basisDaten": {"metrics": {"m201": {"codeMetric": 201, "name": "Simpson-Diversitaet"}}},
              "probestellenListe": [
                {"bezeichnung": "prn/9101", "fliessgewaessertyp": "D05", "taxaliste": "Perlodes", "nutzung": "keine",
                 "bewertungNach": "NWB", "PTI": {"ProbentypeBezeichnung": "composite sample"}},
                {"bezeichnung": "9199", "fliessgewaessertyp": "D05", "nutzung": "keine", "bewertungNach": "NWB"}],
              "ergebnisListen": {
                "metricListen": {"akzeptierteTL": [{"Simpson-Diversitaet": {"wert": 0.91, "istBerechnet": true}}, {}]},
                "bewertung": {"NWB": [%1$s, %1$s], "HMWB": [{"Modul_AD": []}, {"Modul_AD": []}]}}}}}
            """.formatted(NWB);

    @Test
    void importsJsonResultsOfExistingSamplesOnly() throws Exception {
        TestHost.start();
        // Type 105 and use 1 of the site are what the stored evaluation is expected to repeat in
        // WRRL_TYP_NR_AUSW and NUTZUNG_HMWB_NR_AUSW.
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, WRRL_TYP_NR, NUTZUNG_HMWB_NR) values (9101, 105, 1)");
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR) values (9101, 9101)");
        Path file = Files.createTempFile("perlodes", ".json");
        Files.writeString(file, JSON);
        // The open step reads the file named by this property.
        System.setProperty("xcnf.dialogs.file", file.toString());
        // A one-element array lets the lambda hand the model out of the event-thread block.
        ViewModel[] imported = new ViewModel[1];
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLODES_IMPORT_FA");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "PERLODES_IMPORT_FA".equals(p.getViewName())).get(0);
            TestHost.button(panel, "Importdatei öffnen").doClick();
            imported[0] = panel.getViewModel();
            // The import model holds the sample number as text, so it is looked up as the String
            // "9199".
            int bad = ViewModels.findRowByValue(imported[0], "PROB_NR", "9199");
            assertEquals(Boolean.TRUE, ViewModels.getValueAt(imported[0], bad, "PROBLEM"));
            assertTrue(((String) ViewModels.getValueAt(imported[0], bad, "PROBLEM_TEXT")).contains("9199 existiert nicht"));
            // Only the second button writes to the database; the first only fills the import
            // model.
            TestHost.button(panel, "Daten einlesen").doClick();
        });
        String[] protocol = new String[1];
        // Takes the text area of the last verbose progress window found, since earlier runs may
        // leave other such windows open.
        TestHost.onEdt(() -> protocol[0] = Arrays.stream(Window.getWindows()).filter(AbstractVerboseProgressDialog.class::isInstance)
                .map(w -> TestHost.find(w, JTextArea.class, t -> true).get(0).getText()).reduce((a, b) -> b).orElseThrow());
        // Only the existing sample of the two is taken, and no "weicht" notice may appear. The
        // protocol text doubles as the failure message.
        assertTrue(protocol[0].contains("1 von 2 Proben übernommen") && !protocol[0].contains("weicht"), protocol[0]);
        Map<String, Object> row = TestHost.jdbc().queryForMap("select * from OFW_PROBE_AUSW_ZOO where PROB_NR=9101");
        // 2 is Modul_AD's qualitaetsklasseIndex.
        assertEquals(2, row.get("ZK_DEGRADATION"));
        assertEquals(7, row.get("S_KLASSE_AQEM"));
        assertEquals(105, row.get("WRRL_TYP_NR_AUSW"));
        assertEquals(1, row.get("NUTZUNG_HMWB_NR_AUSW"));
        // FAUNA_S and EPT_S take the score of the core metric, not its value (1.1 and 45.0).
        assertEquals(0.78, row.get("FAUNA_S"));
        assertEquals("Fauna-Index Typ 5", row.get("FAUNA_INDEX_TYP"));
        assertEquals(0.7, row.get("EPT_S"));
        // 12.0 is the value of the fifth additional-information entry.
        assertEquals(12.0, row.get("ABD_SUM_AD"));
        // Comes from the first sample's entry in akzeptierteTL, under the metric name defined in
        // basisDaten.
        assertEquals(0.91, row.get("DIVERSITY_SIM"));
        assertEquals("Indikatortaxazahl niedrig", row.get("HINWEIS_FI_INDTAXA"));
        // Built from the app's bezeichnung and version, joined by a space.
        assertEquals("PERLODES-Online 5.0.9", row.get("SW_VERSION"));
        // The unknown sample gets no evaluation row.
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from OFW_PROBE_AUSW_ZOO where PROB_NR=9199", Integer.class));
    }

    /** A result without HMWB rating, whose fauna index has no display name and whose metric has no name, is imported. */
    @Test
    void importsResultWithoutHmwbAndNames() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, WRRL_TYP_NR, NUTZUNG_HMWB_NR) values (67701, 105, 1)");
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR) values (67701, 67701)");
        Path file = Files.createTempFile("perlodes", ".json");
        // The replacements turn sample 9101 into 67701, drop the HMWB list and remove the fauna
        // index display name and the metric name of entry 1802.
        Files.writeString(file, JSON.replace("prn/9101", "prn/67701").replace(", \"HMWB\": [{\"Modul_AD\": []}, {\"Modul_AD\": []}]", "")
                .replace("\"anzeigename\": \"Fauna-Index Typ 5\"", "").replace(", \"name\": \"Abundanz AD\"", ""));
        System.setProperty("xcnf.dialogs.file", file.toString());
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLODES_IMPORT_FA");
            List<ViewPanel> panels = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "PERLODES_IMPORT_FA".equals(p.getViewName()));
            // A panel of the same view may remain from the other test, so the last one found is
            // the one just opened.
            ViewPanel panel = panels.get(panels.size() - 1);
            TestHost.button(panel, "Importdatei öffnen").doClick();
            TestHost.button(panel, "Daten einlesen").doClick();
        });
        Map<String, Object> row = TestHost.jdbc().queryForMap("select * from OFW_PROBE_AUSW_ZOO where PROB_NR=67701");
        // Without a display name, the fauna index type falls back to FI_Name.
        assertEquals("Typ 5", row.get("FAUNA_INDEX_TYP"));
        // The abundance is still found after its metric lost its name.
        assertEquals(12.0, row.get("ABD_SUM_AD"));
    }
}
