/*
 * Prints PDF forms through the main menu and through a view's "--> PDF" button, then reads the
 * first page back with the com.lowagie PDF reader and text extractor. print clicks a menu item on
 * the event thread and returns TestHost.newestPdf for the given name prefix, passing it a time
 * taken just before the click. firstPage pulls the text of page 1 from that file. Tests that
 * change the system type set the "system.type" property only around their own work and clear it in
 * a finally block, so no later test inherits it. MethodName ordering makes the GEQUA test run
 * first.
 */
package gew.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The start's menu "Formulare" prints the empty field forms of running waters and of a site; a lake's protocol. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ProtokolleTest {

    /** GEQUA: "--> PDF" of a lake's physiography heads with the site's code (was.StFeld1Pane takes the system type when
     *  loaded, so this test runs first). */
    @Test
    void gequaLakeProtocolShowsSiteCode() throws Exception {
        // A site with its code, a sampling of that site, and a physiography row for the sampling,
        // all linked through number 3901.
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GCODE) values (3901, 'Talsperre Pöhl', 'DESN_5683')");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (3901, 3901, DATE '2023-07-12')");
        TestHost.jdbc().update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, SICHTTIEFE) values (3901, 2.5)");
        // Taken before the property is set and before the click, so the time passed to newestPdf
        // comes before the PDF was written.
        long start = System.currentTimeMillis();
        System.setProperty("system.type", "GEQUA");
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "OFW_PHYSIOGRAFIE_ST_XBIO");
                ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "OFW_PHYSIOGRAFIE_ST_XBIO".equals(p.getViewName())).get(0);
                panel.refresh();
                // findRowByValue returns a model row; it is converted to a view row because row
                // selection works in view indices.
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 3901L));
                panel.getJTable().setRowSelectionInterval(row, row);
                TestHost.button(panel, "--> PDF").doClick();
            });
        } finally {
            System.clearProperty("system.type");
        }
        // The lake protocol is looked up under the "WaterFrame" prefix, the same prefix the
        // default system uses for the site form below.
        String text = firstPage(TestHost.newestPdf("WaterFrame", start));
        assertTrue(text.contains("Talsperre Pöhl") && text.contains("DESN_5683"), text);
    }

    @Test
    void printsEmptyFormsFromTheMenu() throws Exception {
        TestHost.start();
        assertTrue(firstPage(print("Leere Erfassungsseiten Fließgewässer", "MstFl")).contains("Physiografiedaten Fließgewässer"));
        String st = firstPage(print("Leere Seite Standort", "WaterFrame"));
        assertTrue(st.contains("Probenahme - Kopfdaten") && st.contains("Seite 1"), st);
    }

    /** Every system type: the empty form's print row is dropped with its hidden frame, neither asked for nor stored. */
    @Test
    void printsEmptyFormsWithoutKeepingThePrintRow() throws Exception {
        // Adds the row counts of both physiography tables in one query, so one number can be
        // compared before and after all three system types.
        String rows = "select (select count(*) from OFW_PHYSIOGRAFIE_FL) + (select count(*) from OFW_PHYSIOGRAFIE_ST)";
        Integer before = TestHost.jdbc().queryForObject(rows, Integer.class);
        for (String type : new String[] {"FISGEW", "GEQUA", "FAQHYD"}) {
            System.setProperty("system.type", type);
            try {
                // The desktop's frame count is taken before printing; an equal count afterwards
                // shows that the hidden frame used for printing was closed.
                int frames = Global.getDesktop().getAllFrames().length;
                print("Leere Erfassungsseiten Fließgewässer", "MstFl");
                // Only FAQHYD also prints the site form here, and that PDF is looked up under
                // "MstFl" rather than the "WaterFrame" used by the default system.
                if ("FAQHYD".equals(type)) {
                    print("Leere Seite Standort", "MstFl");
                }
                assertEquals(frames, Global.getDesktop().getAllFrames().length, type);
            } finally {
                System.clearProperty("system.type");
            }
        }
        // An unchanged total shows that no print row was stored for any of the system types.
        assertEquals(before, TestHost.jdbc().queryForObject(rows, Integer.class));
    }

    private static File print(String menuItem, String prefix) throws Exception {
        // Taken before the click, so newestPdf receives a time that comes before the PDF this
        // click writes.
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                i -> menuItem.equals(i.getText())).get(0).doClick());
        return TestHost.newestPdf(prefix, start);
    }

    private static String firstPage(File pdf) throws Exception {
        // try-with-resources closes the reader even if extraction throws. Page numbers start at 1.
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            return new PdfTextExtractor(reader).getTextFromPage(1);
        }
    }
}
