package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The buttons of the biological samples (was.bio.CmdPanelProbe on view OFW_PROBE_BIO). */
public class CmdPanelProbeTest {

    @AfterEach
    void resetSystemType() {
        System.clearProperty("system.type");
        System.clearProperty("user.access.profile");
    }

    private static ViewPanel openSamples(long... probNrs) throws Exception {
        Main.openView(TestHost.start(), "OFW_PROBE_BIO");
        ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                p -> "OFW_PROBE_BIO".equals(p.getViewName())).get(0);
        panel.getJTable().clearSelection();
        for (long probNr : probNrs) {
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PROB_NR", probNr));
            panel.getJTable().addRowSelectionInterval(row, row);
        }
        return panel;
    }

    /** The panel's own button (its tabs hold detail panels with buttons of the same name). */
    public static AbstractButton own(ViewPanel panel, String text) {
        return TestHost.find(panel, AbstractButton.class, b -> text.equals(b.getText())
                && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }

    /** The sheet's rows, cells joined by '|'. */
    public static String sheet(File xlsx, String name) throws Exception {
        StringBuilder text = new StringBuilder();
        try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
            DataFormatter f = new DataFormatter();
            for (Row row : wb.getSheet(name)) {
                row.forEach(c -> text.append(f.formatCellValue(c)).append('|'));
                text.append('\n');
            }
        }
        return text.toString();
    }

    /** Answers the next confirm dialog with "Nein". */
    public static Thread answerNo() {
        Thread t = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            TestHost.find(w, JOptionPane.class, x -> true).forEach(p -> p.setValue(JOptionPane.NO_OPTION));
                        }
                    }
                });
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    void statusMovesOnlySamplesWithCheckedValues() throws Exception {
        System.setProperty("system.type", "FAQHYD"); // the status button is not offered in FISGEW
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96011, 4, 1), (96012, 4, 1)");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, ORIGINAL, PRUEF_STATUS_NR)"
                + " values (96011, 96011, 1, 2, true, 2), (96012, 96012, 1, 2, true, null)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openSamples(96011, 96012);
            TestHost.button(panel, "Bearbeitungsstatus").doClick(); // proposes 2 "Messwerte geprüft"
            own(panel, "Speichern").doClick();
        });
        assertEquals(2, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96011", Integer.class));
        assertEquals(1, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96012", Integer.class));
    }

    @Test
    void statusBackToWorkOnlyWhileCombinedSampleIsInWork() throws Exception {
        System.setProperty("system.type", "FAQHYD");
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, PROB_STATUS_NR) values (96111, 2), (96112, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, KOMBI_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96111, 96111, 4, 4),"
                + " (96112, 96112, 4, 4)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR) values (96111, 96111), (96112, 96112)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openSamples(96111, 96112);
            TestHost.button(panel, "Bearbeitungsstatus").doClick(); // proposes 1 "in Arbeit" for released samples
            own(panel, "Speichern").doClick();
        });
        assertEquals(4, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96111", Integer.class));
        assertEquals(1, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96112", Integer.class));
    }

    @Test
    void releasedSampleGoesBackToWorkOnlyForAdministrators() throws Exception {
        System.setProperty("system.type", "FAQHYD");
        System.setProperty("user.access.profile", "106"); // field staff: may check values, not reopen released samples
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96131, 4, 4)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openSamples(96131);
            TestHost.button(panel, "Bearbeitungsstatus").doClick(); // proposes 1 "in Arbeit"
            own(panel, "Speichern").doClick();
        });
        assertEquals(4, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96131", Integer.class));
    }

    @Test
    void protocolPdfShowsHeaderAndMeasuredValues() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (96021, 'Ilz Kalteneck', 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR, DATUM)"
                + " values (96021, 96021, 4, 1, DATE '2024-07-02')");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR) values (96021, 'Potamogeton natans', null),"
                + " (96022, 'Elodea canadensis', null)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, ORIGINAL)"
                + " values (96021, 96021, 96021, 3, true), (96022, 96021, 96022, 2, true)");
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> TestHost.button(openSamples(96021), "Protokoll --> PDF").doClick());
        File pdf = Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles(
                f -> f.getName().startsWith("BioProbe") && f.lastModified() >= start - 1000))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            assertTrue(text.contains("Probenprotokoll") && text.contains("Ilz Kalteneck") && text.contains("96021"), text);
            assertTrue(text.contains("Messwerte") && text.contains("Elodea canadensis2") && text.contains("Potamogeton natans3"), text);
        }
    }

    @Test
    void degradationExportWritesTaxaPerSampleWithWaterType() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (96041, 'Schwarzach', 105)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96041, 96041, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR) values (96041, 'Baetis rhodani', 300, 1),"
                + " (96042, 'Gammarus roeselii', 300, 1), (96043, 'Hydropsyche sp.', 300, 1)");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR, ORIGINAL) values"
                + " (96041, 96041, 96041, 12, 1, 2, true)," // counted
                + " (96042, 96041, 96042, 5, 1, 16, true)," // life form 16: not for the degradation tool
                + " (96043, 96041, 96043, 7, 1, 2, null)"); // no original value
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "area6-degr.xlsx");
        xlsx.delete();
        System.setProperty("xcnf.dialogs.file", xlsx.getPath());
        Thread no = answerNo(); // "Soll jetzt eine neue Auswertung durchgeführt werden?" - Nein
        try {
            TestHost.onEdt(() -> TestHost.button(openSamples(96041), "Degr.-Export").doClick());
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        String text = sheet(xlsx, "Daten");
        assertTrue(text.startsWith("DINNo|TAXON_NAME|96041|\nGewässertyp|D05|\n"), text);
        assertTrue(text.contains("96041|Baetis rhodani|12|"), text);
        assertFalse(text.contains("Gammarus") || text.contains("Hydropsyche"), text);
    }

    @Test
    void speciesInventoryCrossesTaxaWithSelectedSamples() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96051, 1, 1), (96052, 1, 1), (96053, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (96051, 'Ancylus fluviatilis'), (96052, 'Asellus aquaticus'),"
                + " (96053, 'Baetis rhodani'), (96054, 'Gammarus pulex')");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, CF) values (96051, 96051, 96051, 4, null),"
                + " (96052, 96052, 96051, 2, null), (96053, 96052, 96052, 9, null), (96054, 96051, 96053, 1, null),"
                + " (96055, 96051, 96053, 2, true), (96056, 96053, 96054, 5, null)");
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "area6-arten.xlsx");
        xlsx.delete();
        System.setProperty("xcnf.dialogs.file", xlsx.getPath());
        try {
            TestHost.onEdt(() -> TestHost.button(openSamples(96051, 96052), "Arteninventar").doClick());
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        List<String> rows = new ArrayList<>(); // taxa against samples, the values of one taxon in one sample added up
        try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
            for (Row row : wb.getSheet("Arteninventar")) {
                rows.add(String.join("|", IntStream.range(0, 3).mapToObj(c -> new DataFormatter().formatCellValue(row.getCell(c)))
                        .toList()));
            }
        }
        assertEquals(List.of("TAXON_NAME|96051|96052", "Ancylus fluviatilis|4|2", "Asellus aquaticus||9", "Baetis rhodani|3|"), rows);
    }
}
