/*
 * Checks that "Syntax-Prüfung" narrows a selection of compare rules down to the rule whose script
 * fails. Two rules are inserted, their view is opened from the main menu, and both rules are
 * selected before the button is pressed. The check opens a modal dialog, so a Swing timer polls
 * for it, records its title and closes it, which lets the click return. The rows still selected
 * are then read back as model rows. The dialog titles are gathered on the event thread and
 * compared only after onEdt has returned.
 */
package gew.cp.test.probe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Syntax-Prüfung" of the compare rules runs their Groovy scripts in the sandbox and marks the first failing one. */
class CmdPanelAUTest {

    @Test
    void syntaxCheckSelectsTheScriptThatFailsInTheSandbox() throws Exception {
        TestHost.start();
        // Rule 9401's script is a plain comparison. Rule 9402's script calls System.exit before it
        // yields true, which makes it the only rule expected to fail.
        TestHost.jdbc().update("insert into GEW_CP_AU_PARAMS (AU_NR, SMALL_PAR_NR, LARGE_PAR_NR, SCRIPT) values"
                + " (9401, 9491, 9492, 'smaller <= larger * 1.1'), (9402, 9491, 9493, 'System.exit(0); true')");
        List<String> shown = new ArrayList<>();
        TestHost.onEdt(() -> {
            TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                    i -> "CP Vergleichsregeln".equals(i.getText())).get(0).doClick();
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_CP_AU_PARAMS".equals(p.getViewName())).get(0);
            ViewModel model = panel.getViewModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                // Selects only the rows inserted here, found by AU_NR. Each model row is converted
                // to its view row before it is added, because the table's sort order may differ
                // from the model's.
                if (((Number) model.getValueAt(row, model.findColumn("AU_NR"))).intValue() >= 9401) {
                    int view = panel.getJTable().convertRowIndexToView(row);
                    panel.getJTable().addRowSelectionInterval(view, view);
                }
            }
            // The button's doClick does not return while the modal dialog is open. Swing timers
            // fire on the event thread, which the modal dialog keeps serving, so a 50 ms poll can
            // find and dispose the dialog.
            Timer closer = new Timer(50, null);
            closer.addActionListener(e -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        // The timer stops on the first showing dialog it meets, so it does not
                        // keep polling after the result.
                        closer.stop();
                        shown.add(((JDialog) w).getTitle());
                        w.dispose();
                    }
                }
            });
            closer.start();
            TestHost.button(panel, "Syntax-Prüfung").doClick();
            // Model indices are needed here because the AU_NR below is read from the model, not
            // from the view.
            int[] selected = JTables.selectedModelRowsOf(panel.getJTable());
            assertEquals(1, selected.length);
            assertEquals(9402, ((Number) model.getValueAt(selected[0], model.findColumn("AU_NR"))).intValue());
        });
        // Exactly one dialog must have appeared, and it must be titled "Syntax-Fehler".
        assertEquals(List.of("Syntax-Fehler"), shown);
    }
}
