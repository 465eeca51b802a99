/*
 * Tests that the PDF button of the running-water physiography view prints the form for the
 * selected sampling event. Rows are chained position → sampling point → sampling event →
 * physiography by their keys. The test selects the event's row by PN_NR and clicks the button on
 * the EDT, then opens the newest "MstFl" PDF written since the recorded start time and checks text
 * on the first and last pages.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "--> PDF" prints the physiography form (was.FlFeld1Panel) of the selected sampling event of a running water. */
class CmdPanelFlPhysiografieTest {

    @Test
    void pdfButtonPrintsPhysiographyForm() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (5990, 3500100, 5400200)");
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR, POSITION_NR) values (5901, 'Mühlbach Fl', 59, 5990)");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (5920, 5901, DATE '2024-05-06')");
        TestHost.jdbc().update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, WITTERUNG_NR, WASSERTEMP, BEMERKUNGEN)"
                + " values (5920, 2, 12.5, 'Ufer frisch gemäht')");
        // Taken before the click, so newestPdf can ignore PDF files written by earlier runs.
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PHYSIOGRAFIE_FL_XBIO");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PHYSIOGRAFIE_FL_XBIO".equals(p.getViewName())).get(0);
            // findRowByValue returns a model index, and the table may be sorted, so the row is
            // converted to a view index before selecting it.
            int row = panel.getJTable().convertRowIndexToView(
                    ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 5920L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "--> PDF").doClick();
        });
        File pdf = TestHost.newestPdf("MstFl", start);
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            PdfTextExtractor text = new PdfTextExtractor(reader);
            String page1 = text.getTextFromPage(1);
            // Reads the last page; for a one-page file this is page 1 again.
            String page2 = text.getTextFromPage(reader.getNumberOfPages());
            assertTrue(page1.contains("Physiografiedaten Flie\u00dfgew\u00e4sser") && page1.contains("Mühlbach Fl")
                    && page1.contains("Meteorologische Daten"), page1);
            // 12.5 is expected printed with a decimal comma.
            assertTrue(page2.contains("Ufer frisch gemäht") && page2.contains("12,5"), page2);
        }
    }
}
