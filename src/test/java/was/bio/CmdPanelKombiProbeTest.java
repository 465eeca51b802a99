package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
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
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, AUSW_KAT_NR, PROB_STATUS_NR) values (96061, 4, 1), (96062, 4, 1)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, KOMBI_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (96061, 96061, 4, 2),"
                + " (96062, 96062, 4, 1)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR) values (96061, 96061), (96062, 96062)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_KOMBI_PROBE_BIO");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_KOMBI_PROBE_BIO".equals(p.getViewName())).get(0);
            for (long kombiNr : new long[] {96061, 96062}) {
                int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "KOMBI_NR", kombiNr));
                panel.getJTable().addRowSelectionInterval(row, row);
            }
            TestHost.button(panel, "Bearbeitungsstatus").doClick(); // proposes 2 "Messwerte geprüft"
            CmdPanelProbeTest.own(panel, "Speichern").doClick();
        });
        assertEquals(2, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=96061", Integer.class));
        assertEquals(1, jdbc.queryForObject("select PROB_STATUS_NR from GEW_KOMBI_PROBE where KOMBI_NR=96062", Integer.class));
    }
}
