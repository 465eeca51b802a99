package was.phylib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.panel.ViewPanel;

/** The PHYLIB import of running waters: a CSV file of results goes into OFW_WBT_ERGEBNIS_FL per combined sample. */
class PhylibImportPanelTest {

    @Test
    void importWritesResultsOfExistingKombisOnly() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96081, 96081, 1), (96083, 96083, 3)");
        Path csv = Files.createTempFile("phylib", ".csv");
        Files.writeString(csv, "PROBE_ID;MST_ID;KLASSE_MP;KLASSE_END;SW_VERSION\r\n"
                + "96081.0;96081;2;3;PHYLIB 5.3\r\n"  // imported
                + "96082;96082;4;4;PHYLIB 5.3\r\n"    // no such combined sample
                + "96083;96083;1;1;PHYLIB 5.3\r\n");  // evaluation closed (status 3)
        System.setProperty("xcnf.dialogs.file", csv.toString());
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "OFW_WBT_IMPORT_FL");
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "OFW_WBT_IMPORT_FL".equals(p.getViewName())).get(0);
                TestHost.button(panel, "Importdatei öffnen").doClick();
                TestHost.button(panel, "Daten einlesen").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        List<Map<String, Object>> rows = jdbc.queryForList(
                "select PROBE_ID, MST_ID, KLASSE_MP, KLASSE_END, SW_VERSION, DATUM_IMPORT from OFW_WBT_ERGEBNIS_FL"
                + " where PROBE_ID in (96081, 96082, 96083)");
        assertEquals(1, rows.size(), rows.toString());
        assertEquals(List.of(96081L, 96081L, 2, 3, "PHYLIB 5.3"), List.of(rows.get(0).get("PROBE_ID"),
                rows.get(0).get("MST_ID"), rows.get(0).get("KLASSE_MP"), rows.get(0).get("KLASSE_END"), rows.get(0).get("SW_VERSION")));
        assertNotNull(rows.get(0).get("DATUM_IMPORT"));
    }
}
