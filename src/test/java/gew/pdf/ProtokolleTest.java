package gew.pdf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.Global;

/** J17: the start's menu "Formulare" prints the empty field forms of running waters and of a site. */
class ProtokolleTest {

    @Test
    void printsEmptyFormsFromTheMenu() throws Exception {
        TestHost.start();
        assertTrue(firstPage(print("Leere Erfassungsseiten Fließgewässer", "MstFl")).contains("Physiografiedaten Fließgewässer"));
        String st = firstPage(print("Leere Seite Standort", "WaterFrame"));
        assertTrue(st.contains("Probenahme - Kopfdaten") && st.contains("Seite 1"), st);
    }

    private static File print(String menuItem, String prefix) throws Exception {
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                i -> menuItem.equals(i.getText())).get(0).doClick());
        return TestHost.newestPdf(prefix, start);
    }

    private static String firstPage(File pdf) throws Exception {
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            return new PdfTextExtractor(reader).getTextFromPage(1);
        }
    }
}
