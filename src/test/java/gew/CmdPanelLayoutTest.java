/*
 * Selects profile 9251 in the layout-profile view and presses "Einstellen", then reopens the view
 * and presses "Rücksetzen". The active profile after each step goes into an array, because the EDT
 * lambda cannot assign local variables. The finally block restores the user's own profile so other
 * tests start from it.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.panel.ViewPanel;

/** "Einstellen" switches to the selected layout profile and closes the frame; "Rücksetzen" returns to the user's. */
class CmdPanelLayoutTest {

    @Test
    void setsAndResetsLayoutProfile() throws Exception {
        ViewContext ctx = TestHost.start();
        // merge keeps the insert repeatable when the rows already exist.
        TestHost.jdbc().update("merge into XCNF_LAYOUT_PROFILE values (1, 'Benutzer'), (9251, 'Auswertung')");
        String[] profiles = new String[3];
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = CmdPanelDefaultDimTest.open("XCNF_LAYOUT_PROFILE");
                CmdPanelDefaultDimTest.select(panel, "PROFILE_NR", 9251);
                TestHost.button(panel, "Einstellen").doClick();
                profiles[0] = ViewContexts.getLayoutProfileFor(ctx);
                assertFalse(panel.isShowing());
                ViewPanel again = CmdPanelDefaultDimTest.open("XCNF_LAYOUT_PROFILE");
                // The reopened view preselects the active profile, so column 0 of the selected row
                // reads 9251.
                profiles[1] = String.valueOf(again.getViewModel().getValueAt(
                        again.getJTable().convertRowIndexToModel(again.getJTable().getSelectedRow()), 0));
                TestHost.button(again, "Rücksetzen").doClick();
                profiles[2] = ViewContexts.getLayoutProfileFor(ctx);
            });
        } finally {
            ViewContexts.setLayoutProfileFor(ctx, ViewContexts.getUserLayoutProfileFor(ctx));
        }
        assertEquals("9251", profiles[0]);
        assertEquals("9251", profiles[1]);
        assertEquals("1", profiles[2]);
    }
}
