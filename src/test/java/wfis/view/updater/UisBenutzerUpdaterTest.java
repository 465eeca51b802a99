/*
 * Checks that saving the user view UIS_BENUTZER renames the layout profiles that share a renamed
 * user's number and name. Trace: profiles 15401 and 15402 follow their users to "Meier-Lang" and
 * "Schulze". Profile 15403 stays "frei" although a new user 15403 is saved. Profile 15404 keeps
 * "Profil Wolf" because user 15404 is not changed.
 */
package wfis.view.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** User maintenance (view UIS_BENUTZER): renamed users rename their profiles; a new user's row leaves them alone. */
class UisBenutzerUpdaterTest {

    @Test
    void renamedUsersRenameTheirProfiles() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into UIS_BENUTZER (BENUTZER_NR, NAME) values (15401, 'Meier'), (15402, 'Schulz'), (15404, 'Wolf')");
        db.update("insert into XCNF_LAYOUT_PROFILE (PROFILE_NR, NAME) values (15401, 'Meier'), (15402, 'Schulz'),"
                + " (15403, 'frei'), (15404, 'Profil Wolf')");
        TestHost.onEdt(() -> {
            // The panels are listed before opening, so the new UIS_BENUTZER panel can be told
            // apart from any already open.
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), "UIS_BENUTZER");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "UIS_BENUTZER".equals(p.getViewName()) && !before.contains(p)).get(0);
            ViewModel m = panel.getViewModel();
            ViewModels.setValueAt(m, "Meier-Lang", ViewModels.findRowByValue(m, "BENUTZER_NR", 15401), "NAME");
            ViewModels.setValueAt(m, "Schulze", ViewModels.findRowByValue(m, "BENUTZER_NR", 15402), "NAME");
            TestHost.button(panel, "Neu").doClick();
            // The new user takes number 15403, the number of profile "frei", which must survive
            // unchanged.
            ViewModels.setValueAt(m, 15403, m.getRowCount() - 1, "BENUTZER_NR");
            ViewModels.setValueAt(m, "Neumann", m.getRowCount() - 1, "NAME");
            TestHost.button(panel, "Speichern").doClick();
        });
        // The order by PROFILE_NR lets the expected list be read against 15401 to 15404 in turn.
        assertEquals(List.of("Meier-Lang", "Schulze", "frei", "Profil Wolf"), db.queryForList(
                "select NAME from XCNF_LAYOUT_PROFILE where PROFILE_NR between 15401 and 15404 order by PROFILE_NR", String.class));
    }
}
