/*
 * A Swing Timer checks every 100 ms for a showing AbstractInputDialog, types the name into its
 * first text field and presses OK. This answers the name prompt that saving raises while the test
 * body runs on the event thread. The test opens the list for a temporary GEW_BDO row, adds a
 * definition row with Neu, sets SEL_GUETE_NR and saves. It then checks that the database row has
 * the typed name with TEMPORAER false, and that the list shows that name.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.swing.dialog.AbstractInputDialog;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** Saving the definition of a temporary load evaluation names it ("Speichern unter"); its list shows the new name. */
class AuswBdoModUpdaterTest {

    @Test
    void temporaryEvaluationIsNamedWhenItsDefinitionIsSaved() throws Exception {
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR, TEMPORAER)"
                + " values (100401, 'unbenannt-J4', 12, 1, true)");
        // Fires repeatedly until stopped and acts on every showing input dialog it finds.
        Timer answer = new Timer(100, e -> { // the user types the name and presses OK
            for (Window w : Window.getWindows()) {
                if (w instanceof AbstractInputDialog && w.isShowing()) {
                    TestHost.find(w, JTextField.class, f -> true).get(0).setText("J4 Fracht Ilm");
                    ((AbstractInputDialog) w).getOkButton().doClick();
                }
            }
        });
        // Started before the view is opened, so it is already running when the prompt appears.
        answer.start();
        String[] shown = new String[1];
        try {
            TestHost.onEdt(() -> {
                ViewPanel list = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_AUSW_FRACHT_BDO")
                        .where("B.BDO_NR=100401").generateViewFrame().getViewPanel();
                list.getJTable().setRowSelectionInterval(0, 0);
                ViewPanel definition = list.openDefaultDetail(false);
                TestHost.button(definition, "Neu").doClick();
                ViewModel m = definition.getViewModel();
                m.setValueAt(100402L, 0, m.findColumn("SEL_GUETE_NR"));
                TestHost.button(definition, "Speichern").doClick();
                // Read inside the event-thread block after Speichern, so it shows the list as
                // refreshed by the save.
                shown[0] = (String) list.getViewModel().getValueAt(0, list.getViewModel().findColumn("NAME"));
            });
        } finally {
            // Stopped in finally, so a failing step leaves no timer behind to click dialogs in
            // later tests.
            answer.stop();
        }
        assertEquals(Map.of("NAME", "J4 Fracht Ilm", "TEMPORAER", false),
                TestHost.jdbc().queryForMap("select NAME, TEMPORAER from GEW_BDO where BDO_NR=100401"));
        assertEquals("J4 Fracht Ilm", shown[0]);
    }
}
