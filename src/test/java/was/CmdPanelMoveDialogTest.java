/*
 * Tests moving samples to another sampling point through the "Verschieben" tab of the sample view.
 * Each case seeds two points of one water, a sub-point on each, a sampling event with its
 * physiography, and samples at the first point, then calls move. Afterwards the database must show
 * the samples on the target point and sub-point, a new event there carrying the copied
 * physiography, and no rows left under the old event number. The last case expects a refusal
 * message and unchanged samples when the selection spans sub-points.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A sample moved to another sampling point gets a copy of its sampling event and physiography there. */
class CmdPanelMoveDialogTest {

    @Test
    void moveSampleToOtherSamplingPoint() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR, M_MST_TYP) values (5501, 'A', 55, 128), (5502, 'B', 55, 128)");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (5511, 5501, 'A1'), (5512, 5502, 'B1')");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (5520, 5501, timestamp '2021-06-01 10:00:00')");
        TestHost.jdbc().update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, WASSERTEMP) values (5520, 7.5)");
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, PN_NR, MST_NR, PNST_NR) values (5531, 5520, 5501, 5511)");
        // Moves sample 5531 to sub-point 5512, which lies on point 5502.
        move(5512L, 5531L);
        Map<String, Object> probe = TestHost.jdbc().queryForMap("select * from OFW_PROBE where PROB_NR=5531");
        assertEquals(5502L, probe.get("MST_NR"));
        assertEquals(5512L, probe.get("PNST_NR"));
        // The event is found through the sample's new PN_NR, so this also proves the sample now
        // points at a different event.
        Map<String, Object> pn = TestHost.jdbc().queryForMap("select p.MST_NR, p.DATUM, f.WASSERTEMP from GEW_PROBENAHME p"
                + " join OFW_PHYSIOGRAFIE_FL f on f.PN_NR=p.PN_NR where p.PN_NR=?", probe.get("PN_NR"));
        assertEquals(5502L, pn.get("MST_NR"));
        assertEquals(7.5, pn.get("WASSERTEMP"));
        // Adding the two counts checks in one step that both the old event and its physiography
        // are gone.
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_PROBENAHME where PN_NR=5520", Integer.class)
                + TestHost.jdbc().queryForObject("select count(*) from OFW_PHYSIOGRAFIE_FL where PN_NR=5520", Integer.class));
    }

    /** FAQHYD: the sampling event's lake depth (GEW_LIS_PHYS) goes with it. */
    @Test
    void moveOnFaqhydCopiesLakePhysiography() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR, M_MST_TYP) values (34101, 'G', 58, 128), (34102, 'H', 58, 128)");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (34111, 34101, 'G1'), (34112, 34102, 'H1')");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (34120, 34101, timestamp '2021-07-01 10:00:00')");
        TestHost.jdbc().update("insert into GEW_LIS_PHYS (PN_NR, TIEFE) values (34120, 12.5)");
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, PN_NR, MST_NR, PNST_NR) values (34131, 34120, 34101, 34111)");
        // Set for this move only and cleared in finally, so the other tests run under the default
        // system type.
        System.setProperty("system.type", "FAQHYD");
        try {
            move(34112L, 34131L);
        } finally {
            System.clearProperty("system.type");
        }
        // The lake depth must follow the sample to its new event.
        assertEquals(Map.of("PNST_NR", 34112L, "TIEFE", 12.5), TestHost.jdbc().queryForMap("select p.PNST_NR, l.TIEFE"
                + " from OFW_PROBE p join GEW_LIS_PHYS l on l.PN_NR=p.PN_NR where p.PROB_NR=34131"));
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_LIS_PHYS where PN_NR=34120", Integer.class));
    }

    @Test
    void moveTwoSamplesOfOneSamplingEvent() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR, M_MST_TYP) values (29801, 'E', 57, 128), (29802, 'F', 57, 128)");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (29811, 29801, 'E1'), (29812, 29802, 'F1')");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR, DATUM) values (29820, 29801, timestamp '2021-06-01 10:00:00')");
        TestHost.jdbc().update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, WASSERTEMP) values (29820, 8.5)");
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, PN_NR, MST_NR, PNST_NR) values (29831, 29820, 29801, 29811), (29832, 29820, 29801, 29811)");
        // Both samples share event 29820; both must end up on the target with the temperature
        // copied, and the shared event must be removed once.
        move(29812L, 29831L, 29832L);
        // The left join turns a missing physiography row into null, which would fail the
        // comparison with 8.5.
        assertEquals(List.of(8.5, 8.5), TestHost.jdbc().queryForList("select f.WASSERTEMP from OFW_PROBE p"
                + " left join OFW_PHYSIOGRAFIE_FL f on f.PN_NR=p.PN_NR where p.PROB_NR in (29831, 29832) and p.PNST_NR=29812", Double.class));
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_PROBENAHME where PN_NR=29820", Integer.class));
    }

    @Test
    void samplesOfDifferentSamplingPointsAreNotMoved() throws Exception {
        TestHost.start();
        // Both samples are at point 5551 but on different sub-points (5561 and 5562), which the
        // move refuses.
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, GEW_NR) values (5551, 'C', 56), (5552, 'D', 56)");
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST) values (5561, 5551, 'C1'), (5562, 5551, 'C2'), (5563, 5552, 'D1')");
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, PNST_NR) values (5571, 5551, 5561), (5572, 5551, 5562)");
        // Collects the messages instead of showing them; closing it ends the capture.
        try (MessageDialogs dialogs = new MessageDialogs()) {
            move(5563L, 5571L, 5572L);
            assertEquals(List.of("Alle Proben müssen zu derselben Probestelle gehören!"), dialogs.messages);
        }
        assertEquals(List.of(5561L, 5562L), TestHost.jdbc().queryForList(
                "select PNST_NR from OFW_PROBE where PROB_NR in (5571, 5572) order by PROB_NR", Long.class));
    }

    /** Opens the samples, selects these, picks the sampling point in the tab "Verschieben" and presses OK. */
    private static void move(Long pnstNr, Long... probNrs) throws Exception {
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBE");
            ViewPanel probes = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "OFW_PROBE".equals(p.getViewName())).get(0);
            probes.refresh();
            // The first sample replaces any selection and each further one is added, giving a
            // multi-row selection.
            select(probes, "PROB_NR", probNrs[0]);
            for (int i = 1; i < probNrs.length; i++) {
                int other = probes.getJTable().convertRowIndexToView(
                        ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", probNrs[i]));
                probes.getJTable().addRowSelectionInterval(other, other);
            }
            ViewPanel move = probes.getDetailPanel("Verschieben");
            // The target sub-point is chosen in the detail panel's own table before OK.
            select(move, "PNST_NR", pnstNr);
            TestHost.button(move, "OK").doClick();
        });
    }

    /**
     * Scans model rows until the column holds value. The value must be present, since the scan has
     * no upper bound. The comparison uses Long.equals, so the column must hold Long values: an
     * Integer with the same number never matches.
     */
    private static void select(ViewPanel panel, String column, Long value) {
        ViewModel m = panel.getViewModel();
        int row = 0;
        while (!value.equals(m.getValueAt(row, m.findColumn(column)))) {
            row++;
        }
        int v = panel.getJTable().convertRowIndexToView(row);
        panel.getJTable().setRowSelectionInterval(v, v);
    }
}
