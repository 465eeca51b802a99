/*
 * Tests the PDF button of the lake physiography view. Two events at one lake point get different
 * physiography rows. The later one is selected and printed, and the text of every page is joined
 * for the checks. The checks require the head data and the selected record's values, label text
 * instead of raw column names, no trace of the other record, and at least one XObject on page 1.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * "--> PDF" prints the selected lake physiography protocol (was.StFeld1Pane, FOP) with head data, labelled fields, their
 * check-box marks and in-situ values.
 */
class CmdPanelStPhysiografieTest {

    @Test
    void pdfButtonPrintsLakeProtocol() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (6401, 'Weiher 6401', 64)");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (6419, 6401, DATE '1990-06-01'),"
                + " (6420, 6401, DATE '1990-07-01')");
        TestHost.jdbc().update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, WITTERUNG_NR, SICHTTIEFE, TIEFSTE_ARTEN, WASSERTEMP)"
                + " values (6419, 1, 1.5, 'Nitella flexilis', 16.5), (6420, 2, 3.5, 'Chara hispida', 18.5)");
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PHYSIOGRAFIE_ST_XBIO");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PHYSIOGRAFIE_ST_XBIO".equals(p.getViewName())).get(0);
            // Refreshes so the rows inserted above are loaded before the search by PN_NR.
            panel.refresh();
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 6420L));
            panel.getJTable().setRowSelectionInterval(row, row);
            TestHost.button(panel, "--> PDF").doClick();
        });
        File pdf = TestHost.newestPdf("WaterFrame", start);
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            StringBuilder text = new StringBuilder();
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                text.append(new PdfTextExtractor(reader).getTextFromPage(p));
            }
            String t = text.toString();
            assertTrue(t.contains("Weiher 6401") && t.contains("6420") && t.contains("Chara hispida"), t);
            // WITTERUNG_NR 2 must appear as its label text, and 18.5 with a decimal comma.
            assertTrue(t.contains("Kartierung Makrophyten") && t.contains("bewölkt") && t.contains("18,5"), t);
            // "Nitella" belongs only to event 6419, so its absence shows that only the selected
            // record was printed.
            assertTrue(t.contains("Witterung") && !t.contains("WITTERUNG_NR") && !t.contains("Nitella"), t);
            // Page 1 must hold at least one XObject in its resources; per the class comment these
            // carry the check-box marks.
            assertTrue(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size() > 0);
        }
    }
}
