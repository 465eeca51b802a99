/*
 * Checks pasting single samples into GEW_KOMBI_PROBE_EINZEL. Samples are selected in
 * OFW_PROBE_KOMBI, copied with "Zeilen kopieren" and pasted with "Zeilen einfügen". The tests then
 * read each combination and its sample links back by site. Buttons are looked up with
 * KombiPasterTest.ownButton, so buttons of the detail tabs with the same text are not hit.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Each pasted single sample becomes a combination of its own: one-day period, evaluation kind of its group. */
class KombiBioPasterTest {

    @Test
    void eachPastedSampleBecomesCombination() throws Exception {
        TestHost.start();
        // Two samples of the same site, with bio components 4 and 1.
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, DATUM) values"
                + " (6901, 6900, 4, timestamp '2022-05-01 00:00:00'), (6902, 6900, 1, timestamp '2022-06-01 00:00:00')");
        copyAndPaste(6901, 6902);
        // Each sample gets its own combination even though both share a site. The period runs from
        // its date to the same date, and the evaluation kind is 140 for component 4 and 3 for
        // component 1.
        assertEquals(List.of("6901 140 2022-05-01 00:00:00/2022-05-01 00:00:00", "6902 3 2022-06-01 00:00:00/2022-06-01 00:00:00"),
                TestHost.jdbc().queryForList("select Z.PROB_NR || ' ' || K.AUSW_KAT_NR || ' ' || K.DATUM_VON || '/' || K.DATUM_BIS"
                        + " from GEW_KOMBI_PROBE K join OFW_ZT_KOMBI_PROBE Z on Z.KOMBI_NR=K.KOMBI_NR where K.MST_NR=6900"
                        + " order by Z.PROB_NR", String.class));
    }

    /** A copied sample that belongs to a combination already is left out: it gets no link to the new one. */
    @Test
    void sampleOfCombinationGetsNoNewLink() throws Exception {
        TestHost.start();
        // 67511 already belongs to combination 67519; 67512 belongs to none.
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, DATUM, KOMBI_NR) values"
                + " (67511, 67510, 1, timestamp '2022-05-01 00:00:00', 67519), (67512, 67510, 1, timestamp '2022-06-01 00:00:00', null)");
        copyAndPaste(67511, 67512);
        // Only 67512 is linked to the new combination at the site.
        assertEquals(List.of(67512L), TestHost.jdbc().queryForList("select Z.PROB_NR from GEW_KOMBI_PROBE K join OFW_ZT_KOMBI_PROBE Z"
                + " on Z.KOMBI_NR=K.KOMBI_NR where K.MST_NR=67510 order by Z.PROB_NR", Long.class));
    }

    /** "Zeilen kopieren" of the samples in OFW_PROBE_KOMBI, "Zeilen einf\u00fcgen" in GEW_KOMBI_PROBE_EINZEL. */
    private static void copyAndPaste(long... probNrs) throws Exception {
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE_KOMBI");
            ViewPanel probes = panel("OFW_PROBE_KOMBI");
            probes.refresh();
            JTable t = probes.getJTable();
            // Clears the selection first, so only the listed samples are copied.
            t.clearSelection();
            for (long nr : probNrs) {
                // The selection works in view indices, so the model row found by PROB_NR is
                // converted.
                int r = t.convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", nr));
                t.addRowSelectionInterval(r, r);
            }
            KombiPasterTest.ownButton(probes, "Zeilen kopieren").doClick();
            Main.openView(TestHost.start(), "GEW_KOMBI_PROBE_EINZEL");
            // The paste needs the rows just copied, so it must follow "Zeilen kopieren" inside the
            // same event-thread block.
            KombiPasterTest.ownButton(panel("GEW_KOMBI_PROBE_EINZEL"), "Zeilen einf\u00fcgen").doClick();
        });
    }

    private static ViewPanel panel(String view) {
        return TestHost.find(TestHost.desktop(), ViewPanel.class, p -> view.equals(p.getViewName())).get(0);
    }
}
