/*
 * Checks how a water-quality order gets its parameters and sampling points. Rows in the site,
 * sampling-point, network and programme tables set up network 35000 and programme 35100. Column
 * init values for GEW_AUFTRAG_NEU then make the "Neu" button of the GEW_AUFTRAG view create an
 * order that points at both. The second test calls LimnoAuftragCreators.newPnst directly. Both
 * tests read the resulting link rows back through JDBC.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.panel.ViewPanel;

/** A new order gets the parameters of its programme and the sampling points (type 0x1080) of its network. */
class GewAuftragCreatorTest {

    @Test
    void newOrderGetsProgrammeParametersAndNetworkSamplingPoints() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (35001, 'A'), (35002, 'B'), (35003, 'C')");
        // Points 35011, 35012, 35013 and 35015 have M_TYP 128 or 4096, both bits of 0x1080 (128 +
        // 4096). 35014 has M_TYP 1, which shares no bit with 0x1080, and the expected list leaves
        // it out.
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, M_TYP, SORTIERUNG) values (35011, 35001, 128, 1), (35012, 35001, 4096, 2),"
                + " (35013, 35002, 128, 1), (35014, 35002, 1, 2), (35015, 35003, 128, 1)");
        // the network names sampling points of A and B, and site C (all its sampling points)
        db.update("insert into GEW_ZT_MESSNETZ_MST (MESSNETZ_NR, MST_NR, LFD_NR) values (35000, 35002, 1), (35000, 35001, 2),"
                + " (35000, 35003, 3)");
        // The network names single points of A and B, but no point of C. The expected list still
        // holds C's only point, 35015.
        db.update("insert into GEW_ZT_MESSNETZ_MST_PNST (MESSNETZ_NR, PNST_NR) values (35000, 35011), (35000, 35012),"
                + " (35000, 35013), (35000, 35014)");
        // Parameter 12 has SORTIERUNG 1 and no pretreatment; 11 has SORTIERUNG 2 and pretreatment
        // 1. The order must keep both the order and the null.
        db.update("insert into GEW_ZT_MP_PAR (MP_NR, PARAMETER_NR, VORBEH_NR, SORTIERUNG) values (35100, 11, 1, 2), (35100, 12, null, 1)");
        // INIT_PARAMS preset the new order's network, programme and name. The name is the only way
        // the query after the click finds the created row.
        db.update("insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, INIT_PARAMS) values ('GEW_AUFTRAG_NEU', 'MESSNETZ_NR', '35000'),"
                + " ('GEW_AUFTRAG_NEU', 'MP_NR', '35100'), ('GEW_AUFTRAG_NEU', 'NAME', 'Auftrag 35000')");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_AUFTRAG");
            ViewPanel orders = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_AUFTRAG".equals(p.getViewName())).get(0);
            // The click runs on the event thread, and the order row exists once onEdt returns.
            was.bio.CmdPanelProbeTest.own(orders, "Neu").doClick();
        });
        Long auftragNr = db.queryForObject("select AUFTRAG_NR from GEW_AUFTRAG where NAME='Auftrag 35000'", Long.class);
        assertEquals(List.of("12 null", "11 1"), db.queryForList("select PARAMETER_NR || ' ' || nvl(CAST(VORBEH_NR AS VARCHAR), 'null')"
                + " from GEW_ZT_AUFTRAG_PAR where AUFTRAG_NR=? order by SORTIERUNG", String.class, auftragNr));
        // The expected order follows the site's LFD_NR in the network (B=1, A=2, C=3) and then the
        // point's SORTIERUNG. That gives B's 35013, then A's 35011 and 35012, then C's 35015.
        assertEquals(List.of(35013L, 35011L, 35012L, 35015L), db.queryForList(
                "select PNST_NR from GEW_ZT_AUFTRAG_PNST where AUFTRAG_NR=? order by SORTIERUNG", Long.class, auftragNr));
    }

    /** A site that only another network names point by point brings all its sampling points into this network's order. */
    @Test
    void siteNamedByPointElsewhereBringsAllItsPoints() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_PNST (PNST_NR, MST_NR, M_TYP, SORTIERUNG) values (67531, 67521, 128, 1), (67532, 67521, 4096, 2)");
        // Site 67521 belongs to network 67520 and to 67529. Only 67529 lists one of its points,
        // 67531.
        db.update("insert into GEW_ZT_MESSNETZ_MST (MESSNETZ_NR, MST_NR, LFD_NR) values (67520, 67521, 1), (67529, 67521, 1)");
        db.update("insert into GEW_ZT_MESSNETZ_MST_PNST (MESSNETZ_NR, PNST_NR) values (67529, 67531)");
        // The call fills GEW_ZT_AUFTRAG_PNST for order 67540 from network 67520. That network
        // lists no point of the site, so the site brings both points, not only the 67531 listed in
        // the other network.
        LimnoAuftragCreators.newPnst(TestHost.start(), "GEW_ZT_AUFTRAG_PNST", 0x1080, 67540L, 67520L);
        assertEquals(List.of(67531L, 67532L), db.queryForList(
                "select PNST_NR from GEW_ZT_AUFTRAG_PNST where AUFTRAG_NR=67540 order by SORTIERUNG", Long.class));
    }
}
