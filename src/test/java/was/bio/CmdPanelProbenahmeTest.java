/*
 * Tests the two physiography print buttons of the OFW_PROBENAHME_BIO view end to end. Each test
 * inserts a site, sampling events and physiography rows through TestHost's JDBC handle. On the
 * Swing event thread it opens the view, selects the events' rows and clicks a button. It then
 * reads the text of the newest PDF with the expected name prefix that was written after the click.
 * The river test reads the PDF itself with PdfReader, while the lake tests go through printSt and
 * TestHost.pdfText.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Fl.-Physiografie --> PDF" of the sampling events (was.bio.CmdPanelProbenahme on view OFW_PROBENAHME_BIO). */
class CmdPanelProbenahmeTest {

    @Test
    void flPhysiographyPdfPrintsFormOfSelectedEvent() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (96071, 'Regen Roding', 96)");
        jdbc.update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (96071, 96071, DATE '2024-08-14')");
        jdbc.update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, WASSERTEMP, BEMERKUNGEN) values (96071, 17.5, 'Kiesbank umgelagert')");
        // The time taken before the click is passed with the prefix to newestPdf, so the PDF that
        // is read is one this click wrote.
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBENAHME_BIO");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PROBENAHME_BIO".equals(p.getViewName())).get(0);
            // findRowByValue returns a model row, and convertRowIndexToView maps it to the row the
            // possibly sorted table shows, which is the index setRowSelectionInterval expects.
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 96071L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "Fl.-Physiografie --> PDF").doClick();
        });
        File pdf = TestHost.newestPdf("MstFl", start);
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            PdfTextExtractor text = new PdfTextExtractor(reader);
            // The title and site name are checked on page 1 and the remark and temperature on the
            // last page, so the checks hold whether the form fills one page or several.
            String first = text.getTextFromPage(1);
            String last = text.getTextFromPage(reader.getNumberOfPages());
            assertTrue(first.contains("Physiografiedaten Flie\u00dfgew\u00e4sser") && first.contains("Regen Roding"), first);
            // The inserted temperature 17.5 is expected in the printed form "17,5", with a decimal
            // comma.
            assertTrue(last.contains("Kiesbank umgelagert") && last.contains("17,5"), last);
        }
    }

    @Test
    void stPhysiographyPdfPrintsLakeProtocolOfSelectedEvent() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (96072, 'Großer Arbersee', 97)");
        jdbc.update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (96072, 96072, DATE '2024-09-03')");
        jdbc.update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, SICHTTIEFE, TIEFSTE_ARTEN, WASSERTEMP)"
                + " values (96072, 4.5, 'Isoetes lacustris', 14.5)");
        // Without a system type the lake print is looked up under the prefix "WaterFrame". The
        // FAQHYD test looks it up under "MstFl". Here 14.5 is expected as "14,5".
        String text = printSt("WaterFrame", 96072L);
        assertTrue(text.indexOf("Großer Arbersee") >= 0 && text.indexOf("Isoetes lacustris") >= 0
                && text.indexOf("14,5") >= 0, text.toString());
    }

    /** FAQHYD: the lake print of the sampling events goes through the lake form (as the sites' print), of each event. */
    @Test
    void faqhydStPhysiographyPdfPrintsLakeForm() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (96073, 'Kleiner Arbersee', 97)");
        jdbc.update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (96073, 96073, DATE '2024-09-04'),"
                + " (96074, 96073, DATE '2024-09-05')");
        jdbc.update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, TIEFSTE_ARTEN) values (96073, 'Nitella opaca'),"
                + " (96074, 'Chara aspera')");
        // The property chooses the print path and is cleared in finally, so later tests in the
        // same JVM run with it unset.
        System.setProperty("system.type", "FAQHYD");
        try {
            // Both events of the lake are selected, so the one extracted text must hold the
            // species of each, Nitella opaca from 96073 and Chara aspera from 96074.
            String text = printSt("MstFl", 96073L, 96074L);
            assertTrue(text.contains("Physiografiedaten Seen") && text.contains("Kleiner Arbersee")
                    && text.contains("Nitella opaca") && text.contains("Chara aspera"), text);
        } finally {
            System.clearProperty("system.type");
        }
    }

    private static String printSt(String pdfPrefix, long... pnNrs) throws Exception {
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBENAHME_BIO");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PROBENAHME_BIO".equals(p.getViewName())).get(0);
            // Clearing first and then adding rows with addRowSelectionInterval makes the selection
            // hold exactly the given events, however many are passed.
            panel.getJTable().clearSelection();
            for (long pnNr : pnNrs) {
                // This is the same model-to-view row mapping as in the first test, done once for
                // each event number.
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", pnNr));
                panel.getJTable().addRowSelectionInterval(row, row);
            }
            TestHost.button(panel, "St.-Physiografie --> PDF").doClick();
        });
        return TestHost.pdfText(TestHost.newestPdf(pdfPrefix, start));
    }
}
