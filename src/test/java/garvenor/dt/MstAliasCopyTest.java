/*
 * Creates two sites, each with alias number 1, selects both in M_GEW_MST, then selects the second
 * site's alias row in the Aliase detail and presses Kopieren. The copy is given ALIAS_NR 2 and
 * saved. The final query requires that alias number 2 exists for exactly one of the two sites,
 * namely 63602 with alias H63-B.
 */
package garvenor.dt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import was.bio.CmdPanelProbeTest;
import wfis.TestHost;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A detail tab whose key holds its link: with two sites selected, "Kopieren" of an alias of the second keeps it there. */
class MstAliasCopyTest {

    @Test
    void copyOfSecondSitesAliasStaysWithIt() throws Exception {
        var db = TestHost.jdbc();
        // Sites and aliases use numbers of their own, so the final query sees only this test's
        // rows.
        db.update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (63601, 'H63 Quelle A'), (63602, 'H63 Quelle B')");
        db.update("insert into GEW_MST_ALIAS values (63601, 1, 'H63-A'), (63602, 1, 'H63-B')");
        TestHost.onEdt(() -> {
            ViewPanel sites = TestHost.openView("M_GEW_MST");
            sites.getJTable().clearSelection();
            for (long mstNr : new long[] {63601L, 63602L}) {
                // Each site's model row is found by MST_NR and mapped to its view row, since
                // sorting may differ; addRowSelectionInterval extends the selection rather than
                // replacing it.
                int row = sites.getJTable().convertRowIndexToView(ViewModels.findRowByValue(sites.getViewModel(), "MST_NR", mstNr));
                sites.getJTable().addRowSelectionInterval(row, row);
            }
            ViewPanel aliases = sites.getDetailPanel("Aliase");
            ViewModel m = aliases.getViewModel();
            int second = aliases.getJTable().convertRowIndexToView(ViewModels.findRowByValue(m, "ALIAS", "H63-B"));
            aliases.getJTable().setRowSelectionInterval(second, second);
            CmdPanelProbeTest.own(aliases, "Kopieren").doClick();
            JTable t = aliases.getJTable(); // the user gives the copy its own alias number
            // The copy is expected as the last model row.
            t.editCellAt(t.convertRowIndexToView(m.getRowCount() - 1), t.convertColumnIndexToView(m.findColumn("ALIAS_NR")));
            ((JTextComponent) t.getEditorComponent()).setText("2");
            t.getCellEditor().stopCellEditing();
            CmdPanelProbeTest.own(aliases, "Speichern").doClick();
        });
        assertEquals(List.of("63602 H63-B"), db.queryForList("select MST_NR || ' ' || ALIAS from GEW_MST_ALIAS where ALIAS_NR=2"
                + " and MST_NR in (63601, 63602)", String.class));
    }
}
