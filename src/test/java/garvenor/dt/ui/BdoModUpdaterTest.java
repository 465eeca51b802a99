/*
 * Seeds a temporary type-4 BDO, opens its GEW_PARLISTE list, adds a parameter row in the default
 * detail and saves. Meanwhile a Swing timer fills in and confirms any AbstractInputDialog that
 * shows. The database must then hold the typed name with TEMPORAER false, and exactly one
 * parameter row for that BDO, 1637.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.swing.dialog.AbstractInputDialog;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** Saving the contents of a temporary "unbenannt-" BDO asks for its name ("Speichern unter") and keeps it. */
class BdoModUpdaterTest {

    @Test
    void temporaryBdoIsNamedAndKeptOnSave() throws Exception {
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR, TEMPORAER)"
                + " values (100103, 'unbenannt-J1', 4, 1, true)");
        // A javax.swing.Timer repeats by default, so this fires every 100 ms on the event thread
        // until stopped, answering each showing input dialog it finds.
        Timer answer = new Timer(100, e -> { // the user types the name and presses OK
            for (Window w : Window.getWindows()) {
                if (w instanceof AbstractInputDialog && w.isShowing()) {
                    TestHost.find(w, JTextField.class, f -> true).get(0).setText("Hauptparameter J1");
                    ((AbstractInputDialog) w).getOkButton().doClick();
                }
            }
        });
        // Started before the clicks so it is already ticking when the dialog appears; stopped in
        // finally so a failure cannot leave it answering dialogs of later tests.
        answer.start();
        try {
            TestHost.onEdt(() -> {
                ViewPanel lists = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_PARLISTE")
                        .where("B.BDO_NR=100103").generateViewFrame().getViewPanel();
                // The detail opens for the selected list row, so row 0 is selected first; it is
                // the only BDO the where clause matches.
                lists.getJTable().setRowSelectionInterval(0, 0);
                ViewPanel parameters = lists.openDefaultDetail(false);
                TestHost.button(parameters, "Neu").doClick();
                ViewModel m = parameters.getViewModel();
                m.setValueAt(1637, 0, m.findColumn("PARAMETER_NR"));
                m.setValueAt(1, 0, m.findColumn("SORTIERUNG"));
                TestHost.button(parameters, "Speichern").doClick();
            });
        } finally {
            answer.stop();
        }
        assertEquals(Map.of("NAME", "Hauptparameter J1", "TEMPORAER", false),
                TestHost.jdbc().queryForMap("select NAME, TEMPORAER from GEW_BDO where BDO_NR=100103"));
        assertEquals(List.of(1637), TestHost.jdbc().queryForList(
                "select PARAMETER_NR from GEW_ZT_PARLISTE_PAR where BDO_NR=100103", Integer.class));
    }
}
