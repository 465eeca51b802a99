/*
 * Exercises the command panel of the sample view OFW_PROBE_BIO and provides helpers that the other
 * tests in this package call. open selects rows by key. own picks a panel's own button among
 * same-named ones in its tabs. sheet flattens an Excel sheet to text. answer closes confirm
 * dialogs from a background thread. Each test seeds tables through JDBC, clicks one button on the
 * event thread, and then checks database rows, a PDF, or an exported xlsx or csv file. Exports get
 * their target path from the property xcnf.dialogs.file, which each test sets and clears in
 * finally.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import org.junit.jupiter.api.io.TempDir;


import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The buttons of the biological samples (was.bio.CmdPanelProbe on view OFW_PROBE_BIO). */
public class CmdPanelProbeTest {

    /**
     * Clears both properties that single tests set, so a test without them, here or in another
     * class, runs with the default system type and access profile.
     */
    @AfterEach
    void resetSystemType() {
        System.clearProperty("system.type");
        System.clearProperty("user.access.profile");
    }

    /**
     * Selects the given PROB_NR rows of OFW_PROBE_BIO. With no numbers, it opens the view with
     * nothing selected, as the search test uses it.
     */
    private static ViewPanel openSamples(long... probNrs) throws Exception {
        return open("OFW_PROBE_BIO", "PROB_NR", probNrs);
    }

    /** The menu view, opened with the rows of these keys selected. */
    public static ViewPanel open(String view, String key, long... keys) throws Exception {
        Main.openView(TestHost.start(), view);
        ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> view.equals(p.getViewName())).get(0);
        // Starts from an empty selection, so afterwards only the rows of the given keys are
        // selected, whatever the table held before.
        panel.getJTable().clearSelection();
        for (long k : keys) {
            // findRowByValue yields a model index, which is converted because the shown order can
            // differ when the table is sorted. addRowSelectionInterval extends the selection, so
            // several keys give a multi-row selection.
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), key, k));
            panel.getJTable().addRowSelectionInterval(row, row);
        }
        return panel;
    }

    /** The panel's own button (its tabs hold detail panels with buttons of the same name). */
    public static AbstractButton own(ViewPanel panel, String text) {
        // Keeps only buttons whose nearest ViewPanel ancestor is this panel, so a same-named
        // button in a nested detail panel is skipped. get(0) throws IndexOutOfBoundsException if
        // none matches.
        return TestHost.find(panel, AbstractButton.class, b -> text.equals(b.getText())
                && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }

    /** The sheet's rows, cells joined by '|'. */
    public static String sheet(File xlsx, String name) throws Exception {
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the workbook once the text is built.
        try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
            DataFormatter f = new DataFormatter();
            for (Row row : wb.getSheet(name)) {
                // Row.forEach visits only the cells that exist, so an absent cell leaves no field
                // at all. Every visited cell is followed by '|', so a row with two cells, a label
                // and D05, reads 'Gewässertyp|D05|'.
                row.forEach(c -> text.append(f.formatCellValue(c)).append('|'));
                text.append('\n');
            }
        }
        return text.toString();
    }

    /** Answers the confirm dialogs with option (JOptionPane.YES_OPTION, NO_OPTION) until interrupted. */
    public static Thread answer(int option) {
        // Every 20 ms it posts a task to the event thread that sets the given option on each
        // JOptionPane inside a showing JDialog; setting the value closes a dialog built by
        // JOptionPane. A modal dialog keeps dispatching events, so the task runs even while the
        // clicked button's handler waits in that dialog.
        Thread t = new Thread(() -> {
            // Stops once interrupted. The flag is either seen here between rounds, or arrives as
            // InterruptedException during the sleep, which clears the flag and is therefore
            // handled by returning directly.
            while (!Thread.currentThread().isInterrupted()) {
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            TestHost.find(w, JOptionPane.class, x -> true).forEach(p -> p.setValue(option));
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
        // Daemon, so the thread never keeps the JVM alive when the tests end.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    void statusMovesOnlySamplesWithCheckedValues() throws Exception {
        System.setProperty("system.type", "FAQHYD"); // the status button is not offered in FISGEW
        var jdbc = TestHost.jdbc();
        // Both samples start at status 1 and differ only in their one original value:
        // PRUEF_STATUS_NR 2 for 96011 and null for 96012.
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96011, 4, 1), (96012, 4, 1)");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, ORIGINAL, PRUEF_STATUS_NR)"
                + " values (96011, 96011, 1, 2, true, 2), (96012, 96012, 1, 2, true, null)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openSamples(96011, 96012);
            TestHost.button(panel, "Bearbeitungsstatus").doClick(); // proposes 2 "Messwerte geprüft"
            own(panel, "Speichern").doClick();
        });
        // 96011 moves to 2. 96012, whose value is unchecked, stays at 1.
        assertEquals(2, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96011", Integer.class));
        assertEquals(1, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96012", Integer.class));
    }

    @Test
    void statusBackToWorkOnlyWhileCombinedSampleIsInWork() throws Exception {
        System.setProperty("system.type", "FAQHYD");
        var jdbc = TestHost.jdbc();
        // Combined sample 96111 is at status 2 and 96112 at 1. Each holds one released sample at
        // status 4.
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, PROB_STATUS_NR) values (96111, 2), (96112, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, KOMBI_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96111, 96111, 4, 4),"
                + " (96112, 96112, 4, 4)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR) values (96111, 96111), (96112, 96112)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openSamples(96111, 96112);
            TestHost.button(panel, "Bearbeitungsstatus").doClick(); // proposes 1 "in Arbeit" for released samples
            own(panel, "Speichern").doClick();
        });
        // Only the sample whose combined sample is at status 1 goes back to 1. The other keeps 4.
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
        // With access profile 106 the proposed change is not stored, and the sample stays released
        // at 4.
        assertEquals(4, jdbc.queryForObject("select PROB_STATUS_NR from OFW_PROBE where PROB_NR=96131", Integer.class));
    }

    @Test
    void evaluationWritesIndexClassesAndSumsOfMzbDiatomAndMacrophyteSamples() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (96141, 'Ilz Fürsteneck', 105)");
        jdbc.update("insert into GEW_PNST (PNST_NR, MST_NR, M_TYP) values (96141, 96141, 128)");
        // Five samples at one site. 96141, 96144 and 96145 have component 1, 96142 has 128 and
        // 96143 has 4. 96144 starts at status 3 and the others at 1.
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, PNST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values"
                + " (96141, 96141, 96141, 1, 1), (96142, 96141, 96141, 128, 1), (96143, 96141, 96141, 4, 1),"
                + " (96144, 96141, 96141, 1, 3), (96145, 96141, 96141, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, BIOKOMPONENTE_NR, SW_DIN, G_DIN) values"
                + " (96141, 'Baetis rhodani', 450, 1, 2.0, 8), (96142, 'Gammarus roeselii', 300, 1, 2.3, 4),"
                + " (96143, 'Ancylus fluviatilis', 200, 1, 2.1, 8), (96144, 'Achnanthidium minutissimum', 20, 128, null, null),"
                + " (96145, 'Navicula lanceolata', 20, 128, null, null), (96146, 'Potamogeton natans', 600, 4, null, null)");
        // Marks the taxa keylist for reloading after the inserts above and before the evaluation
        // reads taxa.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        // 96141 holds 40 of Baetis, 12 and 8 of Gammarus in FORM_NR 2 and 8, and 3 of Ancylus.
        // 96142 holds two diatom taxa with 300 and 100. 96143 has one taxon, and 96144 and 96145
        // have one Baetis value each.
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR, FORM_NR,"
                + " ORIGINAL) values (96141, 96141, 96141, 40, 8, 1, 2, true)," // no sex entered
                + " (96142, 96141, 96142, 12, 8, 1, 2, true), (96143, 96141, 96142, 8, 8, 1, 8, true),"
                + " (96144, 96141, 96143, 3, 8, 1, 2, true), (96145, 96142, 96144, 300, 14, 128, 2, true),"
                + " (96146, 96142, 96145, 100, 14, 128, 2, true), (96147, 96143, 96146, 3, 3, 4, 2, true),"
                + " (96148, 96144, 96141, 40, 8, 1, 2, true), (96149, 96145, 96141, 40, 8, 1, 2, true)");
        // All five samples are selected and evaluated with a single click.
        TestHost.onEdt(() -> TestHost.button(openSamples(96141, 96142, 96143, 96144, 96145), "Auswerten").doClick());
        Map<String, Object> mzb = jdbc.queryForMap("select ANZAHL_TAXA, ABD_SUM, IDV_SUM, IDV_SUM_FLAECHE, SAP_INDEX, KLASSE,"
                + " KLASSE_TYP, ANZAHL_TAXA_DIN, ZK_SAP from OFW_PROBE_AUSW where PROB_NR=96141");
        // IDV_SUM 63.0 is 40 + 12 + 8 + 3 over the four values of 96141. ANZAHL_TAXA 3 counts its
        // three DV_NR, with Gammarus counted once despite its two rows.
        assertEquals(Map.of("ANZAHL_TAXA", 3, "ABD_SUM", 9, "IDV_SUM", 63.0, "IDV_SUM_FLAECHE", 78.8, "SAP_INDEX", 2.09,
                "KLASSE", 3, "KLASSE_TYP", 3, "ANZAHL_TAXA_DIN", 3, "ZK_SAP", 3), mzb);
        // the two life forms of Gammarus make one sum row of 20 individuals, sex "unbestimmt", not an original value
        assertEquals(Map.of("MESSWERT", 20.0, "ABUNDANZ", 3, "FORM_NR", 256, "GESCHLECHT_NR", 3), jdbc.queryForMap(
                "select MESSWERT, ABUNDANZ, FORM_NR, GESCHLECHT_NR from OFW_MESSWERT where PROB_NR=96141 and DV_NR=96142"
                + " and SUMME and ORIGINAL is null"));
        // Diatom sample 96142 sums 300 + 100 = 400. Its shares are 300/400 = 75 % and 100/400 = 25
        // %, read in MW_NR order.
        assertEquals(Map.of("ANZAHL_TAXA", 2, "IDV_SUM_DIATOMEEN", 400), jdbc.queryForMap(
                "select ANZAHL_TAXA, IDV_SUM_DIATOMEEN from OFW_PROBE_AUSW where PROB_NR=96142"));
        assertEquals(List.of(75.0, 25.0), jdbc.queryForList(
                "select PROZENT from OFW_MESSWERT where PROB_NR=96142 order by MW_NR", Double.class));
        // Sample 96143 has a single value, so it counts one taxon.
        assertEquals(1, jdbc.queryForObject("select ANZAHL_TAXA from OFW_PROBE_AUSW where PROB_NR=96143", Integer.class));
        // 96145 holds only Baetis, whose SW_DIN is 2.0, so its index equals that value.
        assertEquals(Map.of("SAP_INDEX", 2.0, "KLASSE_TYP", 3, "ZK_SAP", 3), jdbc.queryForMap(
                "select SAP_INDEX, KLASSE_TYP, ZK_SAP from OFW_PROBE_AUSW where PROB_NR=96145"));
        // evaluation closed: not evaluated again
        assertEquals(0, jdbc.queryForObject("select count(*) from OFW_PROBE_AUSW where PROB_NR=96144", Integer.class));
    }

    @Test
    void evaluationSharesDiatomsGivenAsPercentAndShells() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (67641, 'Vils Vilshofen', 105)");
        jdbc.update("insert into GEW_PNST (PNST_NR, MST_NR, M_TYP) values (67641, 67641, 128)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, PNST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values"
                + " (67641, 67641, 67641, 128, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, BIOKOMPONENTE_NR) values"
                + " (67641, 'Cocconeis placentula', 20, 128), (67642, 'Navicula cryptocephala', 20, 128)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR, FORM_NR,"
                + " ORIGINAL) values (67641, 67641, 67641, 10, 13, 128, 2, true), (67642, 67641, 67641, 50, 14, 128, 32, true),"
                + " (67643, 67641, 67642, 150, 14, 128, 2, true)");
        TestHost.onEdt(() -> TestHost.button(openSamples(67641), "Auswerten").doClick());
        // 200 shells beside 10 %: 222 shells in all; Cocconeis 10 % + 50 of them, Navicula 150 of them
        assertEquals(222, jdbc.queryForObject("select IDV_SUM_DIATOMEEN from OFW_PROBE_AUSW where PROB_NR=67641", Integer.class));
        // The 200 shells stand for the remaining 90 %, so the total is 200 / 0.9 ≈ 222.2, stored
        // as 222. The summed shares are 10 + 50/200 · 90 = 32.5 % for Cocconeis and 150/200 · 90 =
        // 67.5 % for Navicula.
        assertEquals(List.of(32.5, 67.5), jdbc.queryForList(
                "select PROZENT from OFW_MESSWERT where PROB_NR=67641 and SUMME order by DV_NR", Double.class));
    }

    @Test
    void protocolPdfShowsHeaderMzbResultsAndMeasuredValues() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (96021, 'Ilz Kalteneck', 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR, DATUM)"
                + " values (96021, 96021, 1, 1, DATE '2024-07-02')");
        // An expert class 3 with its reason is stored for the sample, and that reason is expected
        // in the PDF.
        jdbc.update("insert into OFW_PROBE_AUSW_ZOO (PROB_NR, KLASSE_TYP, KLASSE_EXPERT, EXPERT_BEGR, SAP_INDEX, EPT_E)"
                + " values (96021, 2, 3, 'Probe im Rückstau', 1.87, 41.5)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR) values (96021, 'Baetis alpinus', null),"
                + " (96022, 'Ancylus fluviatilis', null)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        // Two values, 3 for Baetis alpinus and 2 for Ancylus fluviatilis, which the PDF rows are
        // checked against.
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, ORIGINAL)"
                + " values (96021, 96021, 96021, 3, true), (96022, 96021, 96022, 2, true)");
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> TestHost.button(openSamples(96021), "Protokoll --> PDF").doClick());
        File pdf = TestHost.newestPdf("BioProbe", start);
        String text = TestHost.pdfText(pdf);
        assertTrue(text.indexOf("Probenprotokoll") >= 0 && text.indexOf("Ilz Kalteneck") >= 0, text.toString());
        assertTrue(text.indexOf("Makrozoobenthos - Zustandsklasse") >= 0 && text.indexOf("Probe im Rückstau") >= 0, text.toString());
        // PDF text extraction runs the cells of a table row together, so the taxon name, the cell
        // after it and the value appear as one string, such as Baetis alpinusnein3.
        assertTrue(text.indexOf("Messwerte") >= 0 && text.indexOf("Ancylus fluviatilisnein2") >= 0
                && text.indexOf("Baetis alpinusnein3") >= 0, text.toString());
    }

    @Test
    void degradationExportWritesTaxaPerSampleWithWaterType() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (96041, 'Schwarzach', 105)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96041, 96041, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR, DV_NR_NEU) values"
                + " (96041, 'Baetis rhodani', 300, 1, null), (96042, 'Gammarus roeselii', 300, 1, null),"
                + " (96043, 'Hydropsyche sp.', 300, 1, null), (96044, 'Baetis sp. (alt)', 300, 1, 96045),"
                + " (96045, 'Baetis sp.', 300, 1, null)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR, ORIGINAL) values"
                + " (96041, 96041, 96041, 12, 1, 2, true)," // counted
                + " (96042, 96041, 96042, 5, 1, 16, true)," // life form 16: not for the degradation tool
                + " (96043, 96041, 96043, 7, 1, 2, null)," // no original value
                + " (96044, 96041, 96044, 3, 1, 2, true)"); // replaced taxon: exported as its successor
        // Deleted first, so a file left from an earlier run cannot satisfy the assertions.
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "degr.xlsx");
        xlsx.delete();
        System.setProperty("xcnf.dialogs.file", xlsx.getPath());
        Thread no = answer(JOptionPane.NO_OPTION); // "Soll jetzt eine neue Auswertung durchgeführt werden?" - Nein
        try {
            TestHost.onEdt(() -> TestHost.button(openSamples(96041), "Degr.-Export").doClick());
        } finally {
            // Interrupted in finally, so the answering thread stops even if the click throws.
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        String text = sheet(xlsx, "Daten");
        // The first row holds the header and the one sample number. The second row holds the water
        // type, here D05 for WRRL_TYP_NR 105.
        assertTrue(text.startsWith("DINNo|TAXON_NAME|96041|\nGewässertyp|D05|\n"), text);
        // Baetis rhodani keeps its 12. The replaced taxon's 3 appear under its successor, 96045.
        assertTrue(text.contains("96041|Baetis rhodani|12|") && text.contains("96045|Baetis sp.|3|"), text);
        // Gammarus in life form 16 and Hydropsyche without an original value are left out, and the
        // old name containing 'alt' is not written.
        assertFalse(text.contains("Gammarus") || text.contains("Hydropsyche") || text.contains("alt"), text);
    }

    @Test
    void hmwbDegradationExportWritesTheUseOfTheWaterBody() throws Exception {
        var jdbc = TestHost.jdbc();
        // WRRL_TYP_NR 116 is expected as D10. NUTZUNG_HMWB_NR 3 is expected as a third header row
        // that shows its label.
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR, NUTZUNG_HMWB_NR) values (96046, 'Main Würzburg', 116, 3)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96046, 96046, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR) values (96046, 'Dikerogammarus villosus', 300, 1)");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR, ORIGINAL) values"
                + " (96046, 96046, 96046, 40, 1, 2, true)");
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "degr-hmwb.xlsx");
        xlsx.delete();
        System.setProperty("xcnf.dialogs.file", xlsx.getPath());
        Thread no = answer(JOptionPane.NO_OPTION);
        try {
            TestHost.onEdt(() -> TestHost.button(openSamples(96046), "Degr.-Export HMWB").doClick());
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        String text = sheet(xlsx, "Daten");
        assertTrue(text.startsWith("DINNo|TAXON_NAME|96046|\nGewässertyp|D10|\nNutzung HMWB|Schifffahrt|\n"), text);
        assertTrue(text.contains("96046|Dikerogammarus villosus|40|"), text);
    }

    @Test
    void sumRowOfTheEvaluationIsNotCountedAgainByExportAndInventory() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (30101, 'Regen Pulling', 105)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (30101, 30101, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR, BIOKOMPONENTE_NR) values"
                + " (30101, 'Gammarus fossarum', 300, 1, 1)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR, FORM_NR)"
                + " values (30101, 30101, 30101, 8, 8, 1, 2), (30102, 30101, 30101, 4, 8, 1, 8)"); // 8 larvae, 4 imagines
        File degr = new File(System.getProperty("java.io.tmpdir"), "degr-sum.xlsx");
        File arten = new File(System.getProperty("java.io.tmpdir"), "arten-sum.xlsx");
        degr.delete();
        arten.delete();
        // The sum row asserted below, 8 + 4 = 12, exists only if the evaluation offered by this
        // dialog runs, which is why YES is answered.
        Thread yes = answer(JOptionPane.YES_OPTION); // "Soll jetzt eine neue Auswertung durchgeführt werden?" - Ja
        try {
            // Each export gets its own target path, set just before its click.
            System.setProperty("xcnf.dialogs.file", degr.getPath());
            TestHost.onEdt(() -> TestHost.button(openSamples(30101), "Degr.-Export").doClick());
            System.setProperty("xcnf.dialogs.file", arten.getPath());
            TestHost.onEdt(() -> TestHost.button(openSamples(30101), "Arteninventar").doClick());
        } finally {
            yes.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        assertEquals(12.0, jdbc.queryForObject("select MESSWERT from OFW_MESSWERT where PROB_NR=30101 and SUMME", Double.class));
        // the larvae only: an imago of a crustacean does not count for the degradation tool (AqemExport.canSkipDeg)
        assertTrue(sheet(degr, "Daten").contains("30101|Gammarus fossarum|8|"), sheet(degr, "Daten"));
        // The inventory shows 12, not the 24 that adding the sum row to its two source rows would
        // give.
        assertTrue(sheet(arten, "Arteninventar").contains("Gammarus fossarum|12|"), sheet(arten, "Arteninventar"));
    }

    @Test
    void degradationExportToCsvWritesARowPerTaxon(@TempDir Path dir) throws Exception {
        var jdbc = TestHost.jdbc();
        // a site of WRRL-Status 4: its sample is written under the type and under the alternative type
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR, WRRL_STATUS_NR, ALT_WRRL_TYP_NR) values"
                + " (30112, 'Isar Landshut', 105, 4, 116)");
        // 30111 has no site, so it is written as a single column headed by its number only.
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (30111, null, 1, 1),"
                + " (30112, 30112, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR, DV_NR_NEU) values"
                + " (30111, 'Baetis lutheri', 450, 1, null), (30112, 'Gammarus pulex', 300, 1, null),"
                + " (30113, 'Gammarus pulex alt', 300, 1, 30112)"); // replaced taxon: counted as its successor
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        // 30111 holds Baetis 6 and Gammarus 9. 30112 holds Gammarus 5 and 4 of the replaced taxon.
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR) values"
                + " (30111, 30111, 30111, 6, 1, 2), (30112, 30111, 30112, 9, 1, 2), (30113, 30112, 30112, 5, 1, 2),"
                + " (30114, 30112, 30113, 4, 1, 2)");
        Thread no = answer(JOptionPane.NO_OPTION);
        try {
            // The same selection is exported twice. Only the file suffix differs, and the two
            // assertions expect csv and xlsx output accordingly.
            for (String file : List.of("degr.csv", "degr.xlsx")) {
                System.setProperty("xcnf.dialogs.file", dir.resolve(file).toString());
                TestHost.onEdt(() -> TestHost.button(openSamples(30111, 30112), "Degr.-Export").doClick());
            }
        } finally {
            no.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        // The csv uses ';' and CRLF and has no water-type row. Gammarus pulex in 30112 is 5 + 4 =
        // 9 in both of its columns, and Baetis lutheri, absent there, is written as 0.
        assertEquals("DINNo;TAXON_NAME;30111;D05:30112;D10:30112\r\n30111;Baetis lutheri;6;0;0\r\n"
                + "30112;Gammarus pulex;9;9;9\r\n", Files.readString(dir.resolve("degr.csv")));
        // The xlsx adds the Gewässertyp row. The 30111 column has no cell in that row, so sheet()
        // shows D05 directly after the label, followed by D10.
        assertEquals("DINNo|TAXON_NAME|30111|D05:30112|D10:30112|\nGewässertyp|D05|D10|\n30111|Baetis lutheri|6|0|0|\n"
                + "30112|Gammarus pulex|9|9|9|\n", sheet(dir.resolve("degr.xlsx").toFile(), "Daten"));
    }

    @Test
    void gequaEvaluationCountsEveryRedListEntry() throws Exception {
        // Set so the GEQUA rules apply; resetSystemType clears it afterwards.
        System.setProperty("system.type", "GEQUA");
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR) values (96211, 'Zschopau Kriebstein', 105)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96211, 96211, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, BIOKOMPONENTE_NR, ROTE_LISTE_D) values"
                + " (96211, 'Perla marginata', 450, 1, '3'), (96212, 'Hydropsyche siltalai', 450, 1, null)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR, FORM_NR,"
                + " ORIGINAL) values (96211, 96211, 96211, 6, 8, 1, 2, true), (96212, 96211, 96212, 14, 8, 1, 2, true)");
        TestHost.onEdt(() -> {
            // Uses the separate view OFW_PROBE_BIO_GEQUA, so openSamples does not apply here.
            Main.openView(TestHost.start(), "OFW_PROBE_BIO_GEQUA");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PROBE_BIO_GEQUA".equals(p.getViewName())).get(0);
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PROB_NR", 96211L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "Auswerten").doClick();
        });
        // in GEQUA every red-list entry counts (FISGEW: only "G"), and no diatom sum is given for an MZB sample
        Map<String, Object> ausw = jdbc.queryForMap("select ANZAHL_TAXA, ANTEIL_ROTE_D, IDV_SUM_DIATOMEEN from OFW_PROBE_AUSW"
                + " where PROB_NR=96211");
        assertEquals(2, ausw.get("ANZAHL_TAXA"));
        // One of the two taxa carries a red-list entry ('3'), so the share is 1/2 = 50 %.
        assertEquals(50.0, ausw.get("ANTEIL_ROTE_D"));
        assertNull(ausw.get("IDV_SUM_DIATOMEEN"));
    }

    @Test
    void sampleSearchByTaxaListAndDefaultDimensionOfTheComponent() throws Exception {
        var jdbc = TestHost.jdbc();
        // A taxa list 96221 holding one taxon, and two samples, of which only 96221 has a value of
        // that taxon.
        jdbc.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR) values (96221, 'Steinfliegen 96221', 1)");
        jdbc.update("insert into OFW_ZT_TAXLISTE_TAXA (BDO_NR, DV_NR) values (96221, 96221)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96221, 1, 1), (96222, 1, 1)");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT) values (96221, 96221, 96221, 3), (96222, 96222, 96222, 5)");
        // A stored, enabled criterion for the view names the list, and the second row carries the
        // list's number.
        jdbc.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('OFW_PROBE_BIO', 'start.orTaxaListe', 'Steinfliegen 96221', 1),"
                + " ('OFW_PROBE_BIO', 'start.orTaxaListeNr', '96221', null)");
        List<Object> found = new ArrayList<>();
        // One-element array, so the event-thread lambda can hand a value back; a plain local would
        // have to be effectively final.
        Object[] dimension = new Object[1];
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = openSamples();
                panel.silentSelection(); // the stored search: samples with a taxon of the list
                ViewModel model = panel.getViewModel();
                for (int r = 0; r < model.getRowCount(); r++) {
                    found.add(ViewModels.getValueAt(model, r, "PROB_NR"));
                }
                // Row 0 is the single sample found. Changing its component to 128 is expected to
                // fill DIMENSION_NR with 13.
                model.setValueAt(128, 0, model.findColumn("M_BIOKOMPONENTE")); // diatoms: values in %
                dimension[0] = ViewModels.getValueAt(model, 0, "DIMENSION_NR");
            });
        } finally {
            // Deleted in finally because the criteria are stored per view and would otherwise
            // remain for later tests that open OFW_PROBE_BIO.
            jdbc.update("delete from XCNF_SELECT_CRITERIA where VIEW_NAME='OFW_PROBE_BIO'");
        }
        assertEquals(List.of(96221L), found);
        assertEquals(13, dimension[0]);
    }

    @Test
    void speciesInventoryCrossesTaxaWithSelectedSamples() throws Exception {
        var jdbc = TestHost.jdbc();
        // Three samples, of which only the first two are selected, so 96053 and its Gammarus pulex
        // must stay out of the sheet.
        jdbc.update("insert into OFW_PROBE (PROB_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96051, 1, 1), (96052, 1, 1), (96053, 1, 1)");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (96051, 'Ancylus fluviatilis'), (96052, 'Asellus aquaticus'),"
                + " (96053, 'Baetis rhodani'), (96054, 'Gammarus pulex')");
        // Baetis rhodani has two values in 96051, 1 and 2 (the latter with CF true), which the
        // inventory adds up to 3.
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, CF) values (96051, 96051, 96051, 4, null),"
                + " (96052, 96052, 96051, 2, null), (96053, 96052, 96052, 9, null), (96054, 96051, 96053, 1, null),"
                + " (96055, 96051, 96053, 2, true), (96056, 96053, 96054, 5, null)");
        File xlsx = new File(System.getProperty("java.io.tmpdir"), "arten.xlsx");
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
                // Reads cells 0 to 2 by index instead of using sheet(). getCell returns null for
                // an absent cell, and DataFormatter renders that as empty text, which keeps the
                // blank column in 'Asellus aquaticus||9'.
                rows.add(String.join("|", IntStream.range(0, 3).mapToObj(c -> new DataFormatter().formatCellValue(row.getCell(c)))
                        .toList()));
            }
        }
        assertEquals(List.of("TAXON_NAME|96051|96052", "Ancylus fluviatilis|4|2", "Asellus aquaticus||9", "Baetis rhodani|3|"), rows);
    }
}
