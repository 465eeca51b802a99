/*
 * Prints the physiography forms through their Swing buttons and checks the text of the PDFs
 * produced; it also checks one locking rule of the running-water physiography model. Tests seed
 * sites, sampling events and physiography rows over JDBC, then call print. That helper opens a
 * view, selects the row whose key has the given value, clicks the button and returns the extracted
 * PDF text. Assertions look for labels and seeded values and, for the event forms, for the absence
 * of any token shaped like a column name.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.util.regex.Pattern;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;


import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The physiography forms of lakes (was.StFeld1Panel) and Thuringian running waters (was.FlFeld1PanelTh) and the field
 * forms the biology sites print (was.CmdPanelMstFlPhys, was.CmdPanelMstStPhys). */
class PhysiografieFormsTest {

    @Test
    void formsOfLakeAndThuringianRunningWaterPrintTheirEvent() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (36001, 'Großer Teich', 36), (36002, 'Saale', 37)");
        db.update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (36020, 36001, DATE '2024-07-01'),"
                + " (36021, 36002, DATE '2024-07-02')");
        db.update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, TIEFSTE_ARTEN) values (36020, 'Nitella flexilis')");
        db.update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, WASSERTEMP, BEMERKUNGEN) values (36021, 14.5, 'Thüringer Aufnahme')");
        // The last argument is handed to newestPdf together with the start time to locate the PDF
        // produced.
        String lake = print("OFW_PHYSIOGRAFIE_ST_XBIO", "PN_NR", 36020L, "Protokoll als", "MstFl");
        assertTrue(lake.contains("Physiografiedaten Seen") && lake.contains("Großer Teich") && lake.contains("Nitella flexilis")
                && lake.contains("Sedimentauflage"), lake);
        String river = print("OFW_PHYSIOGRAFIE_FL_TH", "PN_NR", 36021L, "Protokoll als", "MstFl");
        // The water temperature 14.5 must appear as '14,5', with a comma as decimal separator.
        assertTrue(river.contains("Physiografieprotokoll Fließgewässer") && river.contains("Saale") && river.contains("14,5") && river.contains("Thüringer Aufnahme"), river);
        assertTrue(river.contains("wolkenlos heiter wolkig bedeckt"), river); // the choice boxes over the field's columns
        for (String form : new String[] {lake, river}) { // labels, no column names
            // The pattern matches upper-case words joined by underscores, such as PN_NR, so any
            // raw column name printed in a form fails the test.
            assertFalse(Pattern.compile("[A-Z]+_[A-Z0-9_]+").matcher(form).find(), form);
        }
    }

    @Test
    void siteButtonsPrintFieldFormsWithTheSitesHead() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_POSITION (POSITION_NR, RW4, HW4) values (36090, 4411111, 5522222)");
        db.update("insert into GEW_MST (MST_NR, NAME, GEW_NR, POSITION_NR) values (36005, 'Kiesweiher', 38, 36090)");
        // WRRL_TYP_NR is set in a separate update, and the lake form must show it as 'Typ WRRL
        // 105'.
        db.update("update GEW_MST set WRRL_TYP_NR=105 where MST_NR=36005");
        // Both field forms come from site 36005; the running-water form must carry RW4 and the
        // lake form HW4 of its position 36090.
        String fl = print("GEW_MST_XBIO", "MST_NR", 36005L, "Fl.-Physiografie --> PDF", "MstFl");
        assertTrue(fl.contains("Physiografiedaten Fließgewässer") && fl.contains("Kiesweiher") && fl.contains("4411111"), fl);
        String st = print("GEW_MST_XBIO", "MST_NR", 36005L, "St.-Physiografie --> PDF", "WaterFrame");
        assertTrue(st.contains("Kiesweiher") && st.contains("5522222") && st.contains("Kartierung Makrophyten")
                && st.contains("Typ WRRL 105"), st);
    }

    /** FAQHYD: the sites' lake button prints the lake form through the form cmd panel of the lake physiography. */
    @Test
    void faqhydSiteButtonPrintsTheLakeForm() throws Exception {
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (30641, 'Ammersee Herrsching', 306)");
        // system.type is JVM-wide, so it is cleared in finally to keep FAQHYD out of later tests.
        System.setProperty("system.type", "FAQHYD");
        try {
            String st = print("GEW_MST_XBIO", "MST_NR", 30641L, "St.-Physiografie --> PDF", "MstFl");
            assertTrue(st.contains("Physiografiedaten Seen") && st.contains("Ammersee Herrsching"), st);
        } finally {
            System.clearProperty("system.type");
        }
    }

    @Test
    void samplingOverTheWholeWidthClearsAndLocksTheDistanceFromTheBank() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (36006, 'Ilm')");
        db.update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (36030, 36006, DATE '2024-07-03')");
        db.update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, PROBENNAHME_BREITE_NR, UFERABSTAND_NR) values (36030, 2, 2)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PHYSIOGRAFIE_FL_XBIO");
            ViewModel model = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PHYSIOGRAFIE_FL_XBIO".equals(p.getViewName())).get(0).getViewModel();
            // Restricts the model to the one event, so row 0 below is event 36030.
            model.refresh("ph.PN_NR=36030");
            int breite = model.findColumn("PROBENNAHME_BREITE_NR");
            int abstand = model.findColumn("UFERABSTAND_NR");
            assertTrue(model.isCellEditable(0, abstand));
            // Width 1 replaces the seeded 2, and the assertions require that this empties
            // UFERABSTAND_NR and locks it.
            model.setValueAt(1, 0, breite);
            assertNull(model.getValueAt(0, abstand));
            assertFalse(model.isCellEditable(0, abstand));
        });
    }

    /** Presses the button (text starting so) with that row selected; the text of the PDF made. */
    private static String print(String view, String key, Long value, String button, String file) throws Exception {
        // Taken before the click and passed to newestPdf along with the file hint.
        long start = System.currentTimeMillis();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), view);
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> view.equals(p.getViewName())).get(0);
            panel.refresh();
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), key, value));
            panel.getJTable().setRowSelectionInterval(row, row);
            // HTML tags and all spaces are dropped from the button text and from the expected
            // prefix, so 'Fl.-Physiografie --> PDF' matches an HTML label with the same words and
            // other spacing; the first match is clicked.
            TestHost.find(panel, AbstractButton.class, b -> b.getText() != null && b.getText().replaceAll("<[^>]*>", "")
                    .replace(" ", "").startsWith(button.replace(" ", ""))).get(0).doClick();
        });
        return TestHost.pdfText(TestHost.newestPdf(file, start));
    }
}
