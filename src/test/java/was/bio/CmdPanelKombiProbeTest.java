/*
 * Drives the command panel of the combined-sample view GEW_KOMBI_PROBE_BIO. Each test seeds
 * combined samples and their linked rows through JDBC, selects them via CmdPanelProbeTest.open,
 * and clicks the panel's own buttons on the event thread. It then reads the stored status, or the
 * text of the written PDF. The status tests set system.type to FAQHYD, and resetSystemType clears
 * it after every test, so the PDF test and other classes run without it. Each status test selects
 * two combined samples for one click, so that one moves and the other is held back by the rule
 * under test.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;


import wfis.TestHost;
import xcnf.core.view.panel.ViewPanel;

/** The buttons of the combined samples (was.bio.CmdPanelKombiProbe on view GEW_KOMBI_PROBE_BIO). */
class CmdPanelKombiProbeTest {

    @AfterEach
    void resetSystemType() {
        System.clearProperty("system.type");
    }

    @Test
    void statusMovesOnlyKombisWhoseSamplesAreChecked() throws Exception {
        System.setProperty("system.type", "FAQHYD"); // the status button is only offered in FAQHYD
        var jdbc = TestHost.jdbc();
        // Both combined samples start at status 1. They differ only in the status of their one
        // linked sample: 2 for 96061 and 1 for 96062.
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, AUSW_KAT_NR, PROB_STATUS_NR) values (96061, 4, 1), (96062, 4, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, KOMBI_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96061, 96061, 4, 2),"
                + " (96062, 96062, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR) values (96061, 96061), (96062, 96062)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openKombis(96061, 96062);
            CmdPanelProbeTest.own(panel, "Bearbeitungsstatus").doClick(); // proposes 2 "Messwerte geprüft"
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        // 96061 follows its checked sample to 2. 96062 stays at 1 because its sample is still at
        // 1.
        assertEquals(2, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=96061", Integer.class));
        assertEquals(1, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=96062", Integer.class));
    }

    @Test
    void releaseNeedsAReasonForADifferingExpertClass() throws Exception {
        System.setProperty("system.type", "FAQHYD");
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (96161, 'Schwarze Laber', 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, AUSW_KAT_NR, PROB_STATUS_NR) values (96161, 96161, 4, 3),"
                + " (96162, 96161, 4, 3)");
        // Both results carry an expert class 2 that differs from KLASSE_END 3, and only 96161 has
        // a reason for it.
        jdbc.update("insert into OFW_WBT_ERGEBNIS_FL (PROBE_ID, KLASSE_END, KLASSE_END_EXP, KLASSE_END_BEGR) values"
                + " (96161, 3, 2, 'Makrophyten durch Mahd gestört'), (96162, 3, 2, null)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openKombis(96161, 96162);
            CmdPanelProbeTest.own(panel, "Bearbeitungsstatus").doClick(); // proposes 4 "freigegeben"
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        // Only the combined sample with a reason is released to 4. 96162 stays at 3.
        assertEquals(4, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=96161", Integer.class));
        assertEquals(3, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=96162", Integer.class));
    }

    @Test
    void kombiRefusedByItsPtiSampleKeepsItsStatusAfterAnotherKombiMoved() throws Exception {
        System.setProperty("system.type", "FAQHYD");
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (67651, 'Große Vils', 128)");
        // 67651 has AUSW_KAT_NR 4 and gets a result row below. 67652 has AUSW_KAT_NR 1 and is
        // judged by the sample linked to it.
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, AUSW_KAT_NR, PROB_STATUS_NR) values (67651, 67651, 4, 2),"
                + " (67652, 67651, 1, 2)");
        jdbc.update("insert into OFW_WBT_ERGEBNIS_FL (PROBE_ID, KLASSE_END) values (67651, 3)");
        // the MZB Kombi's PTI sample: values checked, not yet evaluated
        jdbc.update("insert into OFW_PROBE (PROB_NR, KOMBI_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (67652, 67652, 1, 2)");
        TestHost.onEdt(() -> {
            ViewPanel panel = openKombis(67651, 67652);
            CmdPanelProbeTest.own(panel, "Bearbeitungsstatus").doClick(); // proposes 3 "Auswertung abgeschlossen"
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        // 67651 moves to 3 in the same save in which 67652, whose sample is not evaluated yet,
        // keeps 2.
        assertEquals(3, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=67651", Integer.class));
        assertEquals(2, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=67652", Integer.class));
    }

    /**
     * Selects the given KOMBI_NR rows in GEW_KOMBI_PROBE_BIO. The shared helper clears any earlier
     * selection first.
     */
    private static ViewPanel openKombis(long... kombiNrs) throws Exception {
        return CmdPanelProbeTest.open("GEW_KOMBI_PROBE_BIO", "KOMBI_NR", kombiNrs);
    }

    @Test
    void protocolPdfPrintsHeaderResultsAndValuesOfTheSamples() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR, M_MST_TYP, WRRL_TYP_NR) values (96151, 'Große Laber', 151, 128, 105)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, DATUM_VON, AUSW_KAT_NR, PROB_STATUS_NR)"
                + " values (96151, 96151, DATE '2024-06-12', 141, 3)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, KOMBI_NR, DATUM, M_BIOKOMPONENTE, PROB_STATUS_NR)"
                + " values (96151, 96151, 96151, DATE '2024-06-12', 1, 3), (96152, 96151, 96151, DATE '2024-07-03', 4, 3)");
        // One sample is linked with MP false and the other with MP true. The expected texts
        // include a values section for each of the two kinds.
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (96151, 96151, false), (96151, 96152, true)");
        jdbc.update("insert into OFW_PROBE_AUSW_ZOO (PROB_NR, KLASSE_TYP, EXPERT_BEGR) values (96151, 2, 'Saprobie unauffällig')");
        jdbc.update("insert into OFW_WBT_ERGEBNIS_FL (PROBE_ID, MST_ID, KLASSE_MP, KLASSE_END, KLASSE_END_BEGR, SW_VERSION)"
                + " values (96151, 96151, 3, 3, 'Verödung im Oberlauf', 'PHYLIB 5.3')");
        jdbc.update("insert into OFW_TAXA (DV_NR, TAXON_NAME) values (96151, 'Gammarus fossarum'), (96152, 'Fontinalis antipyretica')");
        jdbc.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR) values (96151, 96151, 96151, 35, 8),"
                + " (96152, 96152, 96152, 4, 3)");
        long start = System.currentTimeMillis();
        // Opens the view with the one combined sample selected and clicks its own PDF button
        // within the same event-thread task.
        TestHost.onEdt(() -> CmdPanelProbeTest.own(openKombis(96151), "Protokoll --> PDF").doClick());
        File pdf = TestHost.newestPdf("KombiProbe", start);
        String text = TestHost.pdfText(pdf);
        for (String shown : new String[] {"Große Laber", "Saprobie unauffällig", "Makrozoobenthos - Messwerte",
            "Gammarus fossarum", "Verödung im Oberlauf", "M&P - Messwerte", "Fontinalis antipyretica"}) {
            assertTrue(text.indexOf(shown) >= 0, shown + " in " + text);
        }
        // The pattern matches any upper-case word joined by underscores, such as KOMBI_NR, so it
        // fails if a raw column name reaches the PDF instead of its label.
        assertFalse(Pattern.compile("[A-Z]+_[A-Z0-9_]+").matcher(text).find(), text); // labels, no column names
    }
}
