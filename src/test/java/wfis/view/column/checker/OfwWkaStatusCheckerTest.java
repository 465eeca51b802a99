/*
 * Seeds an OWK with one site, sampling point, sample and saprobic result, plus an assessment of
 * that OWK and management plan. It then edits the assessment's status cell through the real
 * combo-box editor in a panel restricted to that one row. Messages are collected with
 * MessageDialogs, and the saved status is read back with JDBC. The close helper selects a status,
 * stops editing, and cancels the edit when the editor refuses.
 */
package wfis.view.column.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** An assessment is closed (status 2) only when the samples of its OWK and management plan are no longer in work. */
class OfwWkaStatusCheckerTest {

    @Test
    void closingWaitsForTheSamplesOfTheOwk() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_ZT_OWK_MST (OWK_NR, MST_NR) values (8801, 8801)");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (8801, 8801)");
        // Sample 8801 starts with PROB_STATUS_NR 1 and M_BWP_NR 2. Plan 2 matches the BWP_NR of
        // the assessment below.
        db.update("insert into OFW_PROBE (PROB_NR, PNST_NR, MST_NR, PROB_STATUS_NR, M_BWP_NR, AUSW_KAT_NR)"
                + " values (8801, 8801, 8801, 1, 2, 16384)");
        // Links the sample to OWK 8801, the OWK of the assessment.
        db.update("insert into OFW_PROBE_MZB_S (OWK_NR, PROB_NR, KLASSE_TYP) values (8801, 8801, 2)");
        db.update("insert into OFW_WKA (WKA_NR, OWK_NR, BWP_NR, WKA_STATUS) values (8801, 8801, 2, 1)");
        ViewPanel[] panel = new ViewPanel[1];
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                // The where clause leaves only assessment 8801, so row 0 is that assessment.
                panel[0] = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_WKA").andWhere("W.WKA_NR=8801")
                        .generateViewFrame().getViewPanel();
                assertFalse(close(panel[0])); // the saprobic sample is still in work
            });
            // Refusing the close shows exactly this one message.
            assertEquals(List.of("Zugrunde liegende Probe ist nicht abgeschlossen und oder gültig"), dialogs.messages);
        }
        // The sample status changes in the database alone, while the panel stays open. The same
        // panel's next attempt must then succeed.
        db.update("update OFW_PROBE set PROB_STATUS_NR=3 where PROB_NR=8801");
        TestHost.onEdt(() -> {
            assertTrue(close(panel[0]));
            // Only the Speichern button whose nearest ViewPanel is this panel is clicked, not one
            // of a detail tab.
            TestHost.find(panel[0], AbstractButton.class, b -> "Speichern".equals(b.getText())
                    && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel[0]).get(0).doClick();
        });
        // After the save, the database holds status 2.
        assertEquals(2, db.queryForObject("select WKA_STATUS from OFW_WKA where WKA_NR=8801", Integer.class));
    }

    /** An assessment without a status takes one that does not close it. */
    @Test
    void statusIsEnteredWhereNoneIsSet() throws Exception {
        TestHost.jdbc().update("insert into OFW_WKA (WKA_NR, OWK_NR, BWP_NR) values (67701, 67701, 2)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_WKA").andWhere("W.WKA_NR=67701")
                        .generateViewFrame().getViewPanel();
                JTable table = panel.getJTable();
                ViewModel model = panel.getViewModel();
                // The assessment has no WKA_STATUS, so this starts an edit from an empty cell.
                table.editCellAt(0, table.convertColumnIndexToView(model.findColumn("WKA_STATUS")));
                ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("in Bearbeitung");
                assertTrue(table.getCellEditor().stopCellEditing());
                // "in Bearbeitung" is expected to be stored as 1.
                assertEquals(1, model.getValueAt(0, model.findColumn("WKA_STATUS")));
            });
            assertEquals(List.of(), dialogs.messages);
        }
    }

    /** Picks "abgeschlossen" in the status cell; true if the editor took it. */
    private static boolean close(ViewPanel panel) {
        // Row 0 is the only row, because the panels here are built for a single assessment.
        JTable table = panel.getJTable();
        ViewModel model = panel.getViewModel();
        table.editCellAt(0, table.convertColumnIndexToView(model.findColumn("WKA_STATUS")));
        ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("abgeschlossen");
        // Returns false when the editor refuses the value.
        boolean stopped = table.getCellEditor().stopCellEditing();
        if (!stopped) {
            // The refused edit is cancelled so the editor does not stay open and block the next
            // editCellAt on the same panel.
            table.getCellEditor().cancelCellEditing();
        }
        // Success needs both the editor accepting the value and the model then holding 2.
        return stopped && Integer.valueOf(2).equals(model.getValueAt(0, model.findColumn("WKA_STATUS")));
    }
}
