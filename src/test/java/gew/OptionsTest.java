/*
 * Opens the options dialog from the main menu while a second thread plays the user. That thread
 * waits for the dialog, reads the defaults into SHOWN, sets both display types and presses OK. The
 * test then checks the values held by Options and the XML stored in XCNF_PARAMETER. It also checks
 * that loading restores the stored values after they are changed in memory. At the end the stored
 * row is deleted and the defaults are reloaded, whatever the outcome.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Extras" > "Optionen" (gew.Options on view GEW_OPTIONS): the chosen display types are used, stored and reloaded. */
class OptionsTest {

    /**
     * Filled by the dialog thread's task on the event thread, and read by the test after the menu
     * click returns.
     */
    private static final List<Object> SHOWN = new ArrayList<>();

    @Test
    void optionenStoresAndReloadsTheDisplayTypes() throws Exception {
        TestHost.start(); // loads the options
        Thread user = new Thread(OptionsTest::chooseInDialog);
        // A daemon thread cannot keep the JVM alive if the dialog never appears.
        user.setDaemon(true);
        user.start();
        try {
            TestHost.onEdt(() -> {
                // Dialogs are shown only during the menu click and are switched off again in the
                // finally block.
                Global.showDialogs = true;
                try {
                    TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class, i -> "Optionen".equals(i.getText()))
                            .get(0).doClick();
                } finally {
                    Global.showDialogs = false;
                }
            });
            // This relies on the dialog thread's task having run before onEdt returned.
            assertEquals(List.of(0, 2), SHOWN);
            assertEquals(List.of(3, 5), List.of(Options.getMwRenderType(), Options.getMwAnsichtType()));
            assertEquals("<MW_RENDER_TYPE>Faktor*BG</MW_RENDER_TYPE><MW_ANSICHT_TYPE>-BG</MW_ANSICHT_TYPE><VOLLBILD>nein</VOLLBILD>",
                    TestHost.jdbc().queryForObject("select VALUE from XCNF_PARAMETER where PROFILE_NR=1 and"
                            + " VIEW_NAME='GEW_OPTIONS' and CONTEXT='0' and NAME='options'", String.class));
            // Changing the value in memory first shows that the following load really reads the
            // stored 5.
            TestHost.onEdt(() -> Options.setMwAnsichtType(0));
            TestHost.onEdt(() -> Options.load(TestHost.start())); // as the next start does
            assertEquals(List.of(3, 5), List.of(Options.getMwRenderType(), Options.getMwAnsichtType()));
        } finally {
            user.interrupt();
            TestHost.jdbc().update("delete from XCNF_PARAMETER where VIEW_NAME='GEW_OPTIONS'");
            TestHost.onEdt(() -> Options.load(TestHost.start())); // back to the defaults for the other tests
        }
    }

    /** The user in the dialog: sees the defaults (value, <BG), chooses "Faktor*BG" and "-BG", presses OK. */
    private static void chooseInDialog() {
        // Polls every 20 ms until a showing dialog holds a GEW_OPTIONS panel or the thread is
        // interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            for (Window w : Window.getWindows()) {
                List<ViewPanel> panels = w instanceof JDialog && w.isShowing()
                        ? TestHost.find(w, ViewPanel.class, p -> "GEW_OPTIONS".equals(p.getViewName())) : List.of();
                if (!panels.isEmpty()) {
                    // The model and the button are touched on the event thread, not on this
                    // polling thread.
                    SwingUtilities.invokeLater(() -> {
                        ViewModel m = panels.get(0).getViewModel();
                        SHOWN.addAll(List.of(ViewModels.getValueAt(m, 0, "MW_RENDER_TYPE"),
                                ViewModels.getValueAt(m, 0, "MW_ANSICHT_TYPE")));
                        ViewModels.setValueAt(m, 3, 0, "MW_RENDER_TYPE");
                        ViewModels.setValueAt(m, 5, 0, "MW_ANSICHT_TYPE");
                        TestHost.button(w, "OK").doClick();
                    });
                    // Returns at once, so the values are set and OK is pressed only once.
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
