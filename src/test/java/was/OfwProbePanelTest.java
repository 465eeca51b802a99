package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;

/** "Neu" (of the samples, not of their tabs) with the Probe-Neu dialog's values of an existing sample drops the new row and says so. */
class OfwProbePanelTest {

    @Test
    void newSampleThatExistsIsDropped() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, PN_NR, MST_NR, PNST_NR, DATUM) values"
                + " (5301, 5300, 5310, 5311, timestamp '2020-05-04 00:00:00')");
        TestHost.jdbc().update("insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, INIT_PARAMS) values"
                + " ('OFW_PROBE_NEU', 'PN_NR', '5300'), ('OFW_PROBE_NEU', 'PNST_NR', '5311'),"
                + " ('OFW_PROBE_NEU', 'DATUM', '04.05.2020')");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "OFW_PROBE");
                SimpleViewPanel panel = TestHost.find(TestHost.desktop(), SimpleViewPanel.class,
                        p -> "OFW_PROBE".equals(p.getViewName())).get(0);
                panel.refresh();
                ViewModel m = panel.getViewModel();
                int rows = m.getRowCount();
                KombiPasterTest.ownButton(panel, "Neu").doClick();
                assertEquals(rows, m.getRowCount());
                int sel = panel.getJTable().convertRowIndexToModel(panel.getJTable().getSelectedRow());
                assertEquals(5301L, m.getValueAt(sel, m.findColumn("PROB_NR")));
                assertEquals(false, m.isModified());
            });
            assertEquals(List.of("Probe existiert bereits!"), dialogs.messages);
        }
    }
}
