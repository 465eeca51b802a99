/*
 * Creates two sampling events in the OFW_PROBENAHME view, one at site 5101 (type 128) and one at
 * site 5102 (type 4096), and saves them together. It then checks which physiography table received
 * a row for each: one OFW_PHYSIOGRAFIE_FL row for 5101, and one OFW_PHYSIOGRAFIE_ST row but no FL
 * row for 5102.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;

/** A new sampling event at a running-water site gets its physiography record, one at a lake its lake record. */
class PnUpdaterTest {

    @Test
    void newSamplingEventsGetPhysiographyRecords() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME, M_MST_TYP) values (5101, 'Fluss', 128), (5102, 'See', 4096)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "OFW_PROBENAHME");
            SimpleViewPanel panel = TestHost.find(TestHost.desktop(), SimpleViewPanel.class,
                    p -> "OFW_PROBENAHME".equals(p.getViewName())).get(0);
            ViewModel m = panel.getViewModel();
            for (long mst : new long[] {5101, 5102}) {
                TestHost.button(panel, "Neu").doClick();
                // Each new row is addressed as the last model row, and MST_NR and MST_TYP are set
                // there before the next Neu.
                int row = m.getRowCount() - 1;
                m.setValueAt(mst, row, m.findColumn("MST_NR"));
                m.setValueAt(mst == 5101 ? 128 : 4096, row, m.findColumn("MST_TYP"));
            }
            // A single Speichern saves both new rows.
            TestHost.button(panel, "Speichern").doClick();
        });
        List<Long> fl = TestHost.jdbc().queryForList("select f.PN_NR from OFW_PHYSIOGRAFIE_FL f join GEW_PROBENAHME p"
                + " on p.PN_NR=f.PN_NR where p.MST_NR=5101", Long.class);
        List<Long> st = TestHost.jdbc().queryForList("select s.PN_NR from OFW_PHYSIOGRAFIE_ST s join GEW_PROBENAHME p"
                + " on p.PN_NR=s.PN_NR where p.MST_NR=5102", Long.class);
        assertEquals(1, fl.size());
        assertEquals(1, st.size());
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from OFW_PHYSIOGRAFIE_FL f join GEW_PROBENAHME p"
                + " on p.PN_NR=f.PN_NR where p.MST_NR=5102", Integer.class));
    }
}
