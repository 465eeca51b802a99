/*
 * Loads one row into each of two import staging views. It checks their cells as rendered, the edit
 * lock on MESSWERT of the first, and that a duration typed in the second is stored in seconds.
 * Display is read through shown(), editing goes through the table's cell editor, and the stored
 * value is checked by JDBC after the save.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** Import staging grids: own column types show their numbers; a duration typed as h:mm:ss is stored in seconds; approved rows are locked. */
class GewMesswertImpViewPanelTest {

    @Test
    void reviewImportedValues() throws Exception {
        TestHost.jdbc().update("insert into GEW_MESSWERT_GUETE_IMP values (101, 4711, timestamp '2024-05-02 10:00:00', 1100,"
                + " 104012, 123456789, 7.3, true)");
        TestHost.jdbc().update("insert into GEW_MESSWERT_MENGE_IMP values (101, 4712, timestamp '2024-05-03 00:00:00', 5400, 1.25, false)");
        TestHost.onEdt(() -> {
            ViewPanel guete = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_GUETE_IMP")
                    .where("I.IMP_NR=101").generateViewFrame().getViewPanel();
            assertEquals("1-04-012", shown(guete.getJTable(), 0, "Verfahrensgruppe"));
            assertEquals("0123-45-6789", shown(guete.getJTable(), 0, "KAP-Id"));
            assertFalse(guete.getViewModel().isCellEditable(0, guete.getViewModel().findColumn("MESSWERT")));
            ViewPanel menge = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_IMP")
                    .where("I.IMP_NR=101").generateViewFrame().getViewPanel();
            JTable t = menge.getJTable();
            // The seeded 5400 seconds render as 1:30:00: 5400 / 3600 gives 1 hour, and the
            // remaining 1800 seconds give 30 minutes.
            assertEquals("1:30:00", shown(t, 0, "Dauer"));
            t.editCellAt(0, t.getColumnModel().getColumnIndex("Dauer"));
            ((JTextComponent) t.getEditorComponent()).setText("2:15:30");
            // stopCellEditing hands the editor's text to the model; without it the save would not
            // see "2:15:30".
            t.getCellEditor().stopCellEditing();
            TestHost.button(menge, "Speichern").doClick();
        });
        // 2:15:30 is 2 × 3600 + 15 × 60 + 30 = 8130 seconds.
        assertEquals(8130, TestHost.jdbc().queryForObject("select DAUER from GEW_MESSWERT_MENGE_IMP where IMP_NR=101", Integer.class));
    }

    private static String shown(JTable t, int row, String column) {
        int c = t.getColumnModel().getColumnIndex(column);
        // prepareRenderer yields the component the table would paint for the cell. getColumnIndex
        // takes the header text, returns the view index that getCellRenderer expects, and throws
        // IllegalArgumentException for an unknown header.
        return ((JLabel) t.prepareRenderer(t.getCellRenderer(row, c), row, c)).getText();
    }
}
