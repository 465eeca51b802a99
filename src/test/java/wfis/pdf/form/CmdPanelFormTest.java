/*
 * Inserts an export, a site, a sampling event and its physiography row. It opens a PERLA
 * physiography view on the desktop, selects that row and clicks the button whose text contains
 * "PDF ausgeben". It then takes the newest MstFl PDF reported for the start time and checks its
 * pages with PdfTextExtractor. One test uses PERLA_PHYSIOGRAFIE_FL and a two-page protocol; the
 * other uses the Thuringian view PERLA_PHYSIOGRAFIE_FL_TH.
 */
package wfis.pdf.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The PERLA physiography protocol: the form mask of the selected row, printed as PDF by the cmd panel's button. */
class CmdPanelFormTest {

    @Test
    void pdfButtonPrintsFormOfSelectedRow() throws Exception {
        TestHost.start();
        // Export, site and event chain through EXPORT_NR, MST_NR and PN_NR to the physiography row
        // whose fields the protocol prints.
        TestHost.jdbc().update("insert into PERLA_EXPORT (EXPORT_NR, AUFTRAGNEHMER) values (9001, 'Büro Bach')");
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR, GCODE, NAME) values (9001, 9001, 'G9001', 'Mühlbach')");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, DATUM) values (9001, 9001, 9001, DATE '2024-05-06')");
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, NIEDERSCHLAG_NR, M_UFERBEWUCHS, WASSERTEMP, BEMERKUNGEN)"
                + " values (9001, 2, 16385, 12.5, 'Sohle frisch geräumt')");
        // Taken before the click and passed to newestPdf with the name part MstFl, to locate the
        // file this click produces.
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            // Main.openView puts the view on the desktop, where its panel is found by view name.
            // refresh re-reads the rows so that the inserted one is present.
            Main.openView(TestHost.start(), "PERLA_PHYSIOGRAFIE_FL");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "PERLA_PHYSIOGRAFIE_FL".equals(p.getViewName())).get(0);
            panel.refresh();
            // The model row of PN_NR 9001 is converted to its view row before selecting, since the
            // table may be sorted.
            int row = panel.getJTable().convertRowIndexToView(
                    ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 9001L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.find(panel, AbstractButton.class, b -> b.getText().contains("PDF ausgeben")).get(0).doClick();
        });
        File pdf = TestHost.newestPdf("MstFl", start);
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            // Page 1 holds site, contractor, title, page count and labels, and page 2 holds the
            // remark and the water temperature 12.5. The temperature is checked only as 12, so its
            // decimal format does not matter.
            assertEquals(2, reader.getNumberOfPages());
            PdfTextExtractor text = new PdfTextExtractor(reader);
            String page1 = text.getTextFromPage(1);
            String page2 = text.getTextFromPage(2);
            assertTrue(page1.contains("Mühlbach") && page1.contains("Büro Bach") && page1.contains("Niederschlag"), page1);
            assertTrue(page1.contains("Physiografieprotokoll") && page1.contains("Seite 1 von 2"), page1);
            // Labels must appear as their text, without HTML tags.
            assertTrue(page1.contains("mineralische Substrate") && !page1.contains("<html>") && !page1.contains("<u>"), page1);
            assertTrue(page1.contains("Auftragnehmer") && page1.contains("Mittlere Breite") && page1.contains("Megalithal"), page1);
            assertTrue(page2.contains("Sohle frisch geräumt") && page2.contains("12"), page2);
            assertTrue(page2.contains("PERLA Version"), page2);
        }
    }

    /** The Thuringian variant of the protocol names the site by its number. */
    @Test
    void thuringianProtocolShowsSiteNumber() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into PERLA_EXPORT (EXPORT_NR, AUFTRAGNEHMER) values (9002, 'Büro Saale')");
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR, GCODE, NAME) values (9002, 9002, 'G9002', 'Ilm')");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, DATUM) values (9002, 9002, 9002, DATE '2024-07-08')");
        // Only WFG_NR is set on the physiography row.
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, WFG_NR) values (9002, 3)");
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PHYSIOGRAFIE_FL_TH");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "PERLA_PHYSIOGRAFIE_FL_TH".equals(p.getViewName())).get(0);
            panel.refresh();
            int row = panel.getJTable().convertRowIndexToView(
                    ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 9002L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.find(panel, AbstractButton.class, b -> b.getText().contains("PDF ausgeben")).get(0).doClick();
        });
        File pdf = TestHost.newestPdf("MstFl", start);
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            String page1 = new PdfTextExtractor(reader).getTextFromPage(1);
            assertTrue(page1.contains("Ilm") && page1.contains("Büro Saale") && page1.contains("Messstellen-Nr."), page1);
            // The site is named by MST_NR 9002, and its GCODE G9002 must not appear.
            assertTrue(page1.contains("9002") && !page1.contains("G9002"), page1);
        }
    }
}
