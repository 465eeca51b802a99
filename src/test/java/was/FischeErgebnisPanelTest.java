/*
 * Tests the fish result import from a semicolon-separated result file. The test writes a 16-column
 * file and points the file dialog to it through a system property. A daemon thread presses
 * "Importieren" in the import dialog while the test selects combined sample 5801 and its Fische
 * row and clicks the import button. The stored result row must then replace the old 'alt' version
 * and index 1.0 with values from the file.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A FIBS result file read into the import dialog is saved as the fish result of the combined sample. */
class FischeErgebnisPanelTest {

    @Test
    void fibsFileIsImportedIntoFishResult() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, LEITBILD_JAHR) values (5801, 5800, 2019)");
        // The existing row with old values shows that the import overwrites rather than inserts.
        TestHost.jdbc().update("insert into OFW_ERGEBNIS_FISCHE (KOMBI_NR, SW_VERSION, GESAMT_INDEX) values (5801, 'alt', 1.0)");
        TestHost.jdbc().update("insert into OFW_SL_FISCH_FL (FISCH_TYP_NR, NAME) values (5811, 'Leitbild 5811')");
        Path file = Files.createTempFile("fibs", ".csv");
        Files.write(file, List.of(row("fiBS 8.1.1"), row("", "", "", "01.06.2019", "", "15.09.2019"), row(),
                row("", "Leitbild 5811"), row(), row(), fibs("Bachforelle", "12,5", "1", "3,5"),
                fibs("Groppe", "2", "2_a1", "4"), fibs("", "", "Gesamt", "2,84"), fibs("", "", "ökol_Zust", "Gut"),
                fibs("", "", "Skala_0-1", "0,61")), Charset.defaultCharset());
        // Cleared in finally, so later dialogs ask for a file as usual.
        System.setProperty("xcnf.dialogs.file", file.toString());
        // Started before the click, because the modal import dialog blocks the EDT call until a
        // button is pressed.
        Thread clicker = clickWhenShown("Importieren");
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "GEW_KOMBI_PROBE");
                ViewPanel kombi = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "GEW_KOMBI_PROBE".equals(p.getViewName())).get(0);
                select(kombi, "KOMBI_NR", 5801L);
                ViewPanel fische = kombi.getDetailPanel("Fische");
                select(fische, "KOMBI_NR", 5801L);
                TestHost.button(fische, "Daten aus FIBS importieren").doClick();
            });
        } finally {
            clicker.interrupt();
            System.clearProperty("xcnf.dialogs.file");
        }
        Map<String, Object> r = TestHost.jdbc().queryForMap("select * from OFW_ERGEBNIS_FISCHE where KOMBI_NR=5801");
        assertEquals("fiBS 8.1.1", r.get("SW_VERSION"));
        assertEquals(2, r.get("ANZ_PROBEN"));
        assertEquals(5811, r.get("LEITBILD_FISCHE_NR"));
        assertEquals(2019, r.get("LEITBILD_JAHR"));
        assertEquals(3.5, r.get("GILDEN_INVENTAR"));
        assertEquals("Bachforelle", r.get("ART1_NAME"));
        assertEquals(4, r.get("ART1_WERT_LEIT"));
        assertEquals(2.84, r.get("GESAMT_INDEX"));
        assertEquals(2, r.get("BEWERTUNG_BER"));
        assertEquals(0.61, r.get("EQR"));
    }

    /**
     * Pads to exactly 16 cells with empty strings and joins them with ';'. Values beyond 16 are
     * dropped, and row() with no values yields 15 semicolons.
     */
    private static String row(String... values) {
        String[] all = new String[16];
        for (int i = 0; i < all.length; i++) {
            all[i] = i < values.length ? values[i] : "";
        }
        return String.join(";", all);
    }

    /** A result row: species and share in A/B, tag and value in O/P. */
    private static String fibs(String art, String anteil, String tag, String wert) {
        // Indexes 14 and 15 are the 15th and 16th cells, columns O and P.
        return row(art, anteil, "", "", "", "", "", "", "", "", "", "", "", "", tag, wert);
    }

    /**
     * Package-private so other tests can reuse it. It has the same no-bound linear scan and
     * Long-only match as the helper in the move test.
     */
    static void select(ViewPanel panel, String column, Long value) {
        ViewModel m = panel.getViewModel();
        int row = 0;
        while (!value.equals(m.getValueAt(row, m.findColumn(column)))) {
            row++;
        }
        int v = panel.getJTable().convertRowIndexToView(row);
        panel.getJTable().setRowSelectionInterval(v, v);
    }

    /** Clicks the button of that text in the next modal dialog shown (as the user would). */
    static Thread clickWhenShown(String text) {
        Thread t = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    List<AbstractButton> b = w instanceof JDialog && w.isShowing()
                            ? TestHost.find(w, AbstractButton.class, x -> text.equals(x.getText())) : List.of();
                    if (!b.isEmpty()) {
                        SwingUtilities.invokeLater(b.get(0)::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
