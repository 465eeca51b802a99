/*
 * Checks two rules of the orders view OFW_AUFTRAG through its Swing panel: the creation of an
 * order from preset network values, and which orders allow editing. Each test seeds tables over
 * JDBC, drives the panel on the event thread, then checks the database or the view model.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;

/** A new order gets the biology sampling points (type 256|8192) of its network's sites; a programme's order is fixed. */
class OfwAuftragCreatorTest {

    @Test
    void newOrderGetsSamplingPointsOfItsNetwork() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME) values (5201, 'A'), (5202, 'B'), (5203, 'C')");
        // Of the four points, only 5211 (type 256) and 5213 (type 8192) lie at a site of network
        // 5200; 5212 has type 1, and 5214's site 5203 is not linked to the network, so the
        // expected list is [5211, 5213].
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, M_TYP, SORTIERUNG) values"
                + " (5211, 5201, 256, 1), (5212, 5201, 1, 2), (5213, 5202, 8192, 1), (5214, 5203, 256, 1)");
        TestHost.jdbc().update("insert into GEW_ZT_MESSNETZ_MST (MESSNETZ_NR, MST_NR) values (5200, 5201), (5200, 5202)");
        // Preset values for the new-order view, one row per column; the new order is looked up
        // below by exactly this NAME and MESSNETZ_NR.
        TestHost.jdbc().update("insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, INIT_PARAMS) values"
                + " ('OFW_AUFTRAG_NEU', 'MESSNETZ_NR', '5200'), ('OFW_AUFTRAG_NEU', 'NAME', 'Messnetz 5200')");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_AUFTRAG");
            SimpleViewPanel panel = TestHost.find(TestHost.desktop(), SimpleViewPanel.class,
                    p -> "OFW_AUFTRAG".equals(p.getViewName())).get(0);
            TestHost.button(panel, "Neu").doClick();
        });
        Long auftragNr = TestHost.jdbc().queryForObject(
                "select AUFTRAG_NR from OFW_AUFTRAG where NAME='Messnetz 5200' and MESSNETZ_NR=5200", Long.class);
        List<Long> pnsts = TestHost.jdbc().queryForList(
                "select PNST_NR from OFW_ZT_AUFTRAG_PNST where AUFTRAG_NR=? order by SORTIERUNG", Long.class, auftragNr);
        assertEquals(List.of(5211L, 5213L), pnsts);
    }

    @Test
    void orderOfProgrammeIsNotEditable() throws Exception {
        TestHost.start();
        // 5251 has no UP_NR and 5252 has UP_NR 7, so only 5252 belongs to a programme and its NAME
        // cell must be locked.
        TestHost.jdbc().update("insert into OFW_AUFTRAG (AUFTRAG_NR, NAME, UP_NR) values (5251, 'frei', null), (5252, 'Programm', 7)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_AUFTRAG");
            SimpleViewPanel panel = TestHost.find(TestHost.desktop(), SimpleViewPanel.class,
                    p -> "OFW_AUFTRAG".equals(p.getViewName())).get(0);
            // Loads the two inserted orders into the model before rows are looked up by
            // AUFTRAG_NR.
            panel.refresh();
            ViewModel m = panel.getViewModel();
            int name = m.findColumn("NAME");
            assertEquals(true, m.isCellEditable(ViewModels.findRowByValue(m, "AUFTRAG_NR", 5251L), name));
            assertEquals(false, m.isCellEditable(ViewModels.findRowByValue(m, "AUFTRAG_NR", 5252L), name));
        });
    }
}
