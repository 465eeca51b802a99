/*
 * Opens the limit-value view and runs the syntax check twice: once on three conditions that pass,
 * once on a single faulty one. The two recorded messages are then compared in that order.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.panel.ViewPanel;

/** "Syntax-Prüfung" of limit-value conditions. */
class CmdPanelGrwBedTest {

    private static final String CHECK = "Syntax-Prüfung";

    @Test
    void checksConditionsOfSelectedRows() throws Exception {
        TestHost.jdbc().update("insert into GEW_GRW (GRW_LISTE_NR, MEDIUM_NR, PARAMETER_NR, BERECHNUNG_NR, TYP, "
                + "BEDINGUNGEN, SORTIERUNG) values (9231, 1, 1, 1, 'A', '-', 1), (9231, 1, 1, 1, 'A', "
                + "'GesamtHaerte [7 < x <= 14]', 2), (9231, 1, 1, 1, 'A', 'GewTyp [1 2]', 3), "
                + "(9231, 1, 2, 1, 'A', 'GesamtHaerte [7 < y]', 4)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = CmdPanelDefaultDimTest.open("GEW_GRW");
                JTable table = panel.getJTable();
                CmdPanelDefaultDimTest.select(panel, "GRW_LISTE_NR", 9231L); // the first of its 4 rows
                int first = table.getSelectedRow();
                // Rows first to first+2 hold '-', 'GesamtHaerte [7 < x <= 14]' and 'GewTyp [1 2]';
                // this relies on the four rows of list 9231 lying next to each other in view
                // order.
                table.setRowSelectionInterval(first, first + 2);
                TestHost.button(panel, CHECK).doClick();
                table.setRowSelectionInterval(first + 3, first + 3);
                TestHost.button(panel, CHECK).doClick();
            });
            assertEquals("Für alle markierten Einträge erfolgreich!", dialogs.messages.get(0));
            // The fourth condition uses y where x is expected, so the check reports it; the
            // message doubles as the assertion text for a readable failure.
            assertEquals(true, dialogs.messages.get(1).contains("x erwartet"), dialogs.messages.get(1));
        }
    }
}
