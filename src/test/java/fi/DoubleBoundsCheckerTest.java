/*
 * Drives the fish-result view through its table cell editor. A row inserted for KOMBI_NR 100901 is
 * opened, and typing 6,2 into GESAMT_INDEX must make stopCellEditing return false. Typing 2,75 is
 * then accepted and saved. MessageDialogs collects the dialogs shown, so the test checks both the
 * single bounds message and the stored value 2.75.
 */
package fi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** The FIBS total index of a fish result accepts only values from 1 to 5 (decimal comma). */
class DoubleBoundsCheckerTest {

    @Test
    void totalIndexOutsideBoundsIsRefused() throws Exception {
        // A key of its own, so the where clause selects only this row, which becomes table row 0.
        TestHost.jdbc().update("insert into OFW_ERGEBNIS_FISCHE (KOMBI_NR) values (100901)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel p = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_ERGEBNIS_FISCHE")
                        .where("F.KOMBI_NR=100901").generateViewFrame().getViewPanel();
                JTable t = p.getJTable();
                // Maps the model column to the view index, because the table may show its columns
                // in another order.
                int c = t.convertColumnIndexToView(p.getViewModel().findColumn("GESAMT_INDEX"));
                t.editCellAt(0, c);
                ((JTextComponent) t.getEditorComponent()).setText("6,2");
                // 6,2 is above 5, so the editor refuses to close and shows the one message.
                assertFalse(t.getCellEditor().stopCellEditing());
                ((JTextComponent) t.getEditorComponent()).setText("2,75");
                t.getCellEditor().stopCellEditing();
                TestHost.button(p, "Speichern").doClick();
            });
            // Only the refused value produced a message; 2,75 passed without one.
            assertEquals(List.of("Bedingung: 1.0 <= Wert <= 5.0 nicht erfüllt"), dialogs.messages);
        }
        assertEquals(2.75, TestHost.jdbc().queryForObject("select GESAMT_INDEX from OFW_ERGEBNIS_FISCHE where KOMBI_NR=100901",
                Double.class));
    }
}
