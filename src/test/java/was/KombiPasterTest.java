/*
 * Tests copying samples from the OFW_PROBE view and pasting them into the GEW_KOMBI_PROBE view.
 * copyAndPaste selects every sample whose number lies in a range, clicks "Zeilen kopieren", opens
 * the combined view and clicks "Zeilen einfügen". The tests then read the combinations from
 * GEW_KOMBI_PROBE and the linked samples from OFW_ZT_KOMBI_PROBE. They cover several sites in one
 * paste, a sample without bio component and a sample without date.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** Samples pasted into the combined samples make one combination per site, with its period and evaluation kind. */
class KombiPasterTest {

    @Test
    void pastedSamplesMakeOneCombinationPerSite() throws Exception {
        TestHost.start();
        // Site 6000 gets samples 6001 and 6002 with components 4 and 8, site 6010 gets 6003 with
        // component 1, and 6004 already belongs to combination 5999. The range 6001..6004 selects
        // all four.
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, DATUM, KOMBI_NR) values"
                + " (6001, 6000, 4, timestamp '2022-05-01 00:00:00', null), (6002, 6000, 8, timestamp '2022-08-01 00:00:00', null),"
                + " (6003, 6010, 1, timestamp '2022-06-01 00:00:00', null), (6004, 6000, 4, timestamp '2022-09-01 00:00:00', 5999)");
        copyAndPaste(6001, 6004);
        Map<String, Object> k = TestHost.jdbc().queryForMap("select * from GEW_KOMBI_PROBE where MST_NR=6000");
        // The expected kind holds bits 4 and 8 of the site's two components together with
        // 0b10000000.
        assertEquals(0b10001100, k.get("AUSW_KAT_NR"));
        // The period runs from 6001 to 6002. The later sample 6004, already in combination 5999,
        // does not extend it.
        assertEquals("2022-05-01 00:00:00.0/2022-08-01 00:00:00.0", k.get("DATUM_VON") + "/" + k.get("DATUM_BIS"));
        // Each linked sample has one of DM, MP and PB set: component 4 gives MP and component 8
        // gives PB.
        assertEquals(List.of("6001 FALSE TRUE FALSE", "6002 FALSE FALSE TRUE"), TestHost.jdbc().queryForList(
                "select PROB_NR || ' ' || DM || ' ' || MP || ' ' || PB from OFW_ZT_KOMBI_PROBE where KOMBI_NR=? order by PROB_NR",
                String.class, k.get("KOMBI_NR")));
        // Site 6010 with one sample of component 1 gets kind 3.
        assertEquals(3, TestHost.jdbc().queryForObject("select AUSW_KAT_NR from GEW_KOMBI_PROBE where MST_NR=6010", Integer.class));
    }

    /** A sample without bio component is linked with the others of its site; the kind comes from the others. */
    @Test
    void sampleWithoutBioComponentIsLinked() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, DATUM) values"
                + " (67501, 67500, null, timestamp '2022-05-01 00:00:00'), (67502, 67500, 1, timestamp '2022-06-01 00:00:00')");
        copyAndPaste(67501, 67502);
        Map<String, Object> k = TestHost.jdbc().queryForMap("select * from GEW_KOMBI_PROBE where MST_NR=67500");
        // Kind 3, the same as for a site whose only component is 1, so the sample without
        // component does not change it.
        assertEquals(3, k.get("AUSW_KAT_NR"));
        assertEquals(List.of(67501L, 67502L), TestHost.jdbc().queryForList(
                "select PROB_NR from OFW_ZT_KOMBI_PROBE where KOMBI_NR=? order by PROB_NR", Long.class, k.get("KOMBI_NR")));
    }

    /** A sample without date is linked too; the period comes from the dated samples of its site. */
    @Test
    void sampleWithoutDateIsLinked() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, DATUM) values"
                + " (69101, 69100, 1, null), (69102, 69100, 1, timestamp '2022-06-01 00:00:00')");
        copyAndPaste(69101, 69102);
        Map<String, Object> k = TestHost.jdbc().queryForMap("select * from GEW_KOMBI_PROBE where MST_NR=69100");
        // Both ends of the period come from 69102, the only dated sample.
        assertEquals("2022-06-01 00:00:00.0/2022-06-01 00:00:00.0", k.get("DATUM_VON") + "/" + k.get("DATUM_BIS"));
        assertEquals(2, TestHost.jdbc().queryForObject("select count(*) from OFW_ZT_KOMBI_PROBE where KOMBI_NR=?",
                Integer.class, k.get("KOMBI_NR")));
    }

    /** "Zeilen kopieren" of the samples from..to in OFW_PROBE, "Zeilen einf\u00fcgen" in GEW_KOMBI_PROBE. */
    private static void copyAndPaste(long from, long to) throws Exception {
        // All Swing work runs on the event dispatch thread.
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE");
            ViewPanel probes = panel("OFW_PROBE");
            // Refreshed so the view shows the samples just inserted through JDBC.
            probes.refresh();
            ViewModel pm = probes.getViewModel();
            JTable t = probes.getJTable();
            // Clears any earlier selection, so only the samples in the range are copied.
            t.clearSelection();
            for (int r = 0; r < pm.getRowCount(); r++) {
                long nr = (Long) pm.getValueAt(r, pm.findColumn("PROB_NR"));
                if (nr >= from && nr <= to) {
                    // Model rows are converted to view rows because the table may be sorted.
                    t.addRowSelectionInterval(t.convertRowIndexToView(r), t.convertRowIndexToView(r));
                }
            }
            ownButton(probes, "Zeilen kopieren").doClick();
            Main.openView(TestHost.start(), "GEW_KOMBI_PROBE");
            // ownButton is used because the detail tabs of the panel can hold buttons with the
            // same text.
            ownButton(panel("GEW_KOMBI_PROBE"), "Zeilen einf\u00fcgen").doClick();
        });
    }

    /** The button of the panel itself, not of its detail tabs. */
    static AbstractButton ownButton(ViewPanel panel, String text) {
        // The nearest ViewPanel above the button must be the panel itself, which leaves out
        // buttons of nested panels. get(0) fails if no such button exists.
        return TestHost.find(panel, AbstractButton.class, b -> text.equals(b.getText())
                && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel).get(0);
    }

    private static ViewPanel panel(String view) {
        // The first panel found on the desktop with that view name is taken.
        return TestHost.find(TestHost.desktop(), ViewPanel.class, p -> view.equals(p.getViewName())).get(0);
    }
}
