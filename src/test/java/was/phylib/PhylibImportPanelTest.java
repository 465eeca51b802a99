/*
 * Tests the PHYLIB result import end to end: each test seeds GEW_KOMBI_PROBE rows over JDBC,
 * writes an xlsx or semicolon csv file to a temporary path, runs it through an import view with
 * importFile and reads back the rows the import left in OFW_WBT_ERGEBNIS_FL or _ST. The
 * expectations fix which rows are written: only those whose PROBE_ID is a combined sample not in
 * status 3 and, outside GEQUA, whose MST_ID matches that sample's site.
 */
package was.phylib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.panel.ViewPanel;

/** The PHYLIB import: a file of results goes into OFW_WBT_ERGEBNIS_FL/_ST per combined sample. */
class PhylibImportPanelTest {

    /**
     * Runs on the Swing thread through TestHost.onEdt, so it returns only after both clicks have
     * finished; the file is opened before "Daten einlesen" reads it, and its path goes in the
     * system property xcnf.dialogs.file, set before the clicks.
     */
    private static void importFile(String viewName, Path file) throws Exception {
        System.setProperty("xcnf.dialogs.file", file.toString());
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), viewName);
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> viewName.equals(p.getViewName())).get(0);
                TestHost.button(panel, "Importdatei öffnen").doClick();
                TestHost.button(panel, "Daten einlesen").doClick();
            });
        } finally {
            // Cleared in finally so that a failed import leaves no path behind for later tests
            // sharing the same started host.
            System.clearProperty("xcnf.dialogs.file");
        }
    }

    @Test
    void xlsxImportWritesResultsOfExistingKombisOnly() throws Exception {
        var jdbc = TestHost.jdbc();
        // 96081 is open (status 1), 96083 is closed (status 3) and 96082 is left out: one case for
        // each data row of the file.
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96081, 96081, 1), (96083, 96083, 3)");
        Path xlsx = Files.createTempFile("phylib", ".xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            XSSFSheet sheet = wb.createSheet("Ergebnisse_FAQHYD");
            Object[][] rows = {{"PROBE_ID", "MST_ID", "KLASSE_MP", "KLASSE_END", "SW_VERSION"},
                {96081, 96081, 2, 3, "PHYLIB 5.3"}, // imported: the number cells are read as 96081.0
                {96082, 96082, 4, 4, "PHYLIB 5.3"}, // no such combined sample
                {96083, 96083, 1, 1, "PHYLIB 5.3"}}; // evaluation closed (status 3)
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    // Integers become numeric cells, since setCellValue takes a double; every
                    // other value is cast to String.
                    if (rows[r][c] instanceof Integer) {
                        row.createCell(c).setCellValue((Integer) rows[r][c]);
                    } else {
                        row.createCell(c).setCellValue((String) rows[r][c]);
                    }
                }
            }
            wb.write(out);
        }
        importFile("OFW_WBT_IMPORT_FL", xlsx);
        List<Map<String, Object>> rows = jdbc.queryForList(
                "select PROBE_ID, MST_ID, KLASSE_MP, KLASSE_END, SW_VERSION, DATUM_IMPORT from OFW_WBT_ERGEBNIS_FL"
                + " where PROBE_ID in (96081, 96082, 96083)");
        // One row only: 96082 lacks a combined sample and 96083 is closed; the message shows the
        // rows on failure.
        assertEquals(1, rows.size(), rows.toString());
        // The types must match exactly: the 96081.0 cell is stored as Long 96081, MST_ID comes
        // back as the string "96081" and the classes as Integer.
        assertEquals(List.of(96081L, "96081", 2, 3, "PHYLIB 5.3"), List.of(rows.get(0).get("PROBE_ID"),
                rows.get(0).get("MST_ID"), rows.get(0).get("KLASSE_MP"), rows.get(0).get("KLASSE_END"), rows.get(0).get("SW_VERSION")));
        assertNotNull(rows.get(0).get("DATUM_IMPORT"));
    }

    @Test
    void lakeCsvImportWritesResultsOfKombisWithTheirSite() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96084, 96084, 2), (96085, 96085, 1)");
        Path csv = Files.createTempFile("phylibs", ".csv");
        // "96084,0" writes the number with a decimal comma and must still match 96084; the 96085
        // row names site 96099, while the combined sample has MST_NR 96085.
        Files.writeString(csv, "PROBE_ID;MST_ID;KLASSE_MP;KLASSE_DM;KLASSE_END;SW_VERSION\r\n"
                + "96084,0;96084;3;2;3;PHYLIB 5.3\r\n" // imported
                + "96085;96099;1;1;1;PHYLIB 5.3\r\n"); // other site than the combined sample's
        importFile("OFW_WBT_IMPORT_ST", csv);
        assertEquals(List.of(Map.of("PROBE_ID", 96084L, "MST_ID", "96084", "KLASSE_MP", 3, "KLASSE_DM", 2, "KLASSE_END", 3)),
                jdbc.queryForList("select PROBE_ID, MST_ID, KLASSE_MP, KLASSE_DM, KLASSE_END from OFW_WBT_ERGEBNIS_ST"
                        + " where PROBE_ID in (96084, 96085)"));
    }

    @Test
    void gequaImportsFilesWhoseSiteIsTheGcode() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96086, 96086, 1), (96087, 96087, 2)");
        Path csv = Files.createTempFile("phylib", ".csv");
        // These MST_ID codes do not equal the MST_NR values, yet both rows that have a combined
        // sample are expected in each table; 96088 has none.
        Files.writeString(csv, "PROBE_ID;MST_ID;KLASSE_MP;KLASSE_DM;KLASSE_END;SW_VERSION\r\n96086;OBF31200;2;2;2;PHYLIB 5.3\r\n"
                + "96087;OBF31300;4;3;4;PHYLIB 5.3\r\n96088;OBF31400;1;1;1;PHYLIB 5.3\r\n"); // no combined sample 96088
        // Set around both imports and cleared in finally, so later tests run without GEQUA.
        System.setProperty("system.type", "GEQUA");
        try {
            importFile("OFW_WBT_IMPORT_FL", csv);
            importFile("OFW_WBT_IMPORT_ST", csv);
        } finally {
            System.clearProperty("system.type");
        }
        for (String table : List.of("OFW_WBT_ERGEBNIS_FL", "OFW_WBT_ERGEBNIS_ST")) {
            assertEquals(List.of(Map.of("MST_ID", "OBF31200", "KLASSE_MP", 2), Map.of("MST_ID", "OBF31300", "KLASSE_MP", 4)),
                    jdbc.queryForList("select MST_ID, KLASSE_MP from " + table + " where PROBE_ID in (96086, 96087, 96088)"
                            + " order by PROBE_ID"), table);
        }
    }
}
