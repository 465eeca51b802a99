/*
 * Builds one site with three sampling events, two of them at the same timestamp, and a
 * physiography row for events 9301 and 9303. It then edits and saves each row in turn through the
 * physiography view. The model shows whether the row was left unsaved, and the database shows what
 * was actually written.
 */
package wfis.perla.view.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The physiography of a sampling event is not saved while another event of the site has the same date. */
class PhysiographieRefreshMasterUpdaterTest {

    @Test
    void saveFailsForSecondEventAtSameDate() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into PERLA_EXPORT (EXPORT_NR) values (9301)");
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR) values (9301, 9301)");
        // Events 9301 and 9302 share a timestamp, while 9303 is a day later, so only 9301 has a
        // rival on its date.
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PNST_NR, DATUM) values"
                + " (9301, 9301, 9301, 1, TIMESTAMP '2024-06-01 10:00:00'), (9302, 9301, 9301, 1, TIMESTAMP '2024-06-01 10:00:00'),"
                + " (9303, 9301, 9301, 1, TIMESTAMP '2024-06-02 10:00:00')");
        // Event 9302 gets no physiography row of its own; it only serves as the clashing event.
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR) values (9301), (9303)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PHYSIOGRAFIE_FL");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "PERLA_PHYSIOGRAFIE_FL".equals(p.getViewName())).get(0);
            panel.refresh();
            ViewModel m = panel.getViewModel();
            // 9303 is saved first and is expected to succeed. Then 9301 is saved, with the earlier
            // save already done, and is expected to be refused.
            for (long pn : new long[] {9303, 9301}) {
                // Here the value goes straight into the model, so no view-row conversion is
                // needed.
                m.setValueAt(14.0, ViewModels.findRowByValue(m, "PN_NR", pn), m.findColumn("WASSERTEMP"));
                TestHost.button(panel, "Speichern").doClick();
            }
            // The refused row keeps its modified flag because it was not written.
            assertTrue(m.isModified(ViewModels.findRowByValue(m, "PN_NR", 9301L)));
        });
        assertEquals(14.0, TestHost.jdbc().queryForObject("select WASSERTEMP from PERLA_PHYSIOGRAFIE_FL where PN_NR=9303", Double.class));
        // The refused save leaves the column NULL in the database.
        assertEquals(null, TestHost.jdbc().queryForObject("select WASSERTEMP from PERLA_PHYSIOGRAFIE_FL where PN_NR=9301", Double.class));
    }
}
