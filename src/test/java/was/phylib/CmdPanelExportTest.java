package was.phylib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import was.bio.CmdPanelProbeTest;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "M&P-Zuordnungen prüfen" of the combined samples: a hint on a combination without exactly one MP/PB/DM sample;
 * "M&P-Export" in the columns of its export profile, as Excel or CSV files. */
class CmdPanelExportTest {

    @Test
    void checkMarksIncompleteCombinations() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96091, 'Vils Rottersdorf', 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96091, 96091, 1), (96092, 96091, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP, PB, DM) values (96091, 96091, true, false, false),"
                + " (96091, 96092, true, false, false), (96091, 96093, false, false, true),"
                + " (96092, 96094, true, false, false), (96092, 96095, false, true, false), (96092, 96096, false, false, true)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_KOMBI_PROBE_BIO");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_KOMBI_PROBE_BIO".equals(p.getViewName())).get(0);
            for (long kombiNr : new long[] {96091, 96092}) {
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "KOMBI_NR", kombiNr));
                panel.getJTable().addRowSelectionInterval(row, row);
            }
            TestHost.button(panel, "M&P-Zuordnungen prüfen").doClick();
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        Map<String, Object> incomplete = jdbc.queryForMap("select HINWEISE, HIN from GEW_KOMBI_PROBE where KOMBI_NR=96091");
        assertEquals("M&P-Zuordnungen prüfen - Kombi-Probe wurde erstellt aus:\n\nMakrophyten-Proben: 2\nPhytobenthos-Proben: 0"
                + "\nDiatomeen-Proben: 1", incomplete.get("HINWEISE"));
        assertEquals(true, incomplete.get("HIN"));
        assertNull(jdbc.queryForObject("select HINWEISE from GEW_KOMBI_PROBE where KOMBI_NR=96092", String.class));
    }

    @Test
    void exportWritesValuesAndSitesOfSelectedCombination() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96101, 'Abens Siegenburg', 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, PROB_STATUS_NR) values (96101, 96101, 1), (96102, 96101, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96101, 4, 1), (96102, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (96101, 96101, true), (96102, 96102, true)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (96101, 'Nuphar lutea'), (96102, 'Chara vulgaris')");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT) values (96101, 96101, 96101, 3), (96102, 96102, 96102, 2)");
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "area6-mup.xlsx");
        xlsx.delete();
        System.setProperty("xcnf.dialogs.file", xlsx.getPath());
        Thread no = CmdPanelProbeTest.answerNo(); // "Sollen die Messwerte ... bereitgestellt werden?" - Nein
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "GEW_KOMBI_PROBE_BIO");
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "GEW_KOMBI_PROBE_BIO".equals(p.getViewName())).get(0);
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "KOMBI_NR", 96101L));
                panel.getJTable().setRowSelectionInterval(row, row);
                TestHost.button(panel, "M&P-Export").doClick();
            });
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        String values = CmdPanelProbeTest.sheet(xlsx, "Messwerte"); // the columns of export profile "phylib"
        assertTrue(values.startsWith("Probe|DV-Nr.|Taxon|Form|Messwert|Einheit|\n96101|96101|Nuphar lutea|3|")
                && !values.contains("Chara"), values);
        String sites = CmdPanelProbeTest.sheet(xlsx, "Messstellen");
        assertEquals("Probe|Messstelle|Datum|\n96101|96101|\n", sites);
    }

    @Test
    void exportAsCsvWritesSitesAndValuesFiles(@TempDir Path dir) throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96181, 'Ilm Hettenshausen', 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, DATUM_VON, PROB_STATUS_NR)"
                + " values (96181, 96181, DATE '2022-07-12', 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96181, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (96181, 96181, true)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (96181, 'Potamogeton natans')");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT) values (96181, 96181, 96181, 2)");
        System.setProperty("xcnf.dialogs.file", dir.resolve("mup.csv").toString()); // the CSV filter, not the preset XLSX
        Thread no = CmdPanelProbeTest.answerNo();
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "GEW_KOMBI_PROBE_BIO");
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "GEW_KOMBI_PROBE_BIO".equals(p.getViewName())).get(0);
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "KOMBI_NR", 96181L));
                panel.getJTable().setRowSelectionInterval(row, row);
                TestHost.button(panel, "M&P-Export").doClick();
            });
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        assertEquals("Probe;Messstelle;Datum\r\n96181;96181;12.07.2022\r\n", Files.readString(dir.resolve("mup-mst.csv")));
        assertEquals("Probe;DV-Nr.;Taxon;Form;Messwert;Einheit\r\n96181;96181;Potamogeton natans;;2;\r\n",
                Files.readString(dir.resolve("mup-mw.csv")));
    }
}
