/*
 * Opens the PERLA physiography view for one inserted row, clicks two keylist labels in its form
 * mask, saves, and reads the stored row back by JDBC.
 */
package wfis.pdf.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Editing in the hand-built form mask: a click on a keylist text sets the key (radio) or adds its bit (check box). */
class FormMaskPaneTest {

    /**
     * Finds the first FormLabel with exactly this text and dispatches one MOUSE_CLICKED to it at
     * (1, 1), with no modifiers and click count 1. The caller must be on the event thread.
     */
    private static void click(ViewPanel panel, String text) {
        FormLabel label = TestHost.find(panel, FormLabel.class, l -> text.equals(l.getText())).get(0);
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    }

    @Test
    void clicksInMaskAreSaved() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into PERLA_EXPORT (EXPORT_NR) values (9701)");
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR) values (9701, 9701)");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR) values (9701, 9701, 9701)");
        // Starting values are BEWOELKUNG_NR 4 and the bit mask M_UFERBEWUCHS 1.
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, BEWOELKUNG_NR, M_UFERBEWUCHS) values (9701, 4, 1)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PHYSIOGRAFIE_FL");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "PERLA_PHYSIOGRAFIE_FL".equals(p.getViewName())).get(0);
            panel.refresh();
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PN_NR", 9701L));
            panel.getJTable().setRowSelectionInterval(row, row);
            // heiter is a radio choice, so key 4 is replaced by its key 2. Röhricht is a check box
            // whose bit is added to the existing 1, giving 16385, so its bit is 16384.
            click(panel, "heiter");
            click(panel, "Röhricht");
            TestHost.button(panel, "Speichern").doClick();
        });
        Map<String, Object> phys = TestHost.jdbc().queryForMap("select * from PERLA_PHYSIOGRAFIE_FL where PN_NR=9701");
        assertEquals(2, phys.get("BEWOELKUNG_NR"));
        assertEquals(16385, phys.get("M_UFERBEWUCHS"));
    }
}
