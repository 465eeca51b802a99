/*
 * Drives two structure views through a generated view frame and then checks the database. One test
 * links a well and a borehole through GW_AUFSCHLUSS and renames each side in turn. The other turns
 * superuser off and renames structures of two offices. Every edit goes through rename, which opens
 * a filtered view, sets NAME on the row found by BAUWERK_NR and presses "Speichern". names reads
 * the three rows of the first test back in key order.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import was.bio.CmdPanelProbeTest;
import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A borehole's and its well's structures keep one name (gew.AuWfNameUpdater); only the responsible office changes a
 *  structure (gew.CheckAccessUpdater). */
class BauwerkTest {

    @Test
    void renamingAWellOrBoreholeRenamesTheOther() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Structure 189202 becomes the borehole of well 189201 through the next insert; 189203
        // gets no link, so it must only ever change by itself.
        db.update("insert into GEW_BAUWERK (BAUWERK_NR, NAME, ZUST_DST_NR) values (189201, 'Brunnen', 1), (189202, 'Bohrung', 1),"
                + " (189203, 'Quelle', 1)");
        db.update("insert into GW_AUFSCHLUSS (AU_NR, WF_BW_NR) values (189202, 189201)");
        // Each save asks before carrying the name over; the answering thread says yes and is
        // interrupted in finally whatever the outcome.
        Thread yes = CmdPanelProbeTest.answer(JOptionPane.YES_OPTION); // "Sollen Änderungen in NAME ... übernommen werden?"
        try {
            rename("GEW_BAUWERK", "B.BAUWERK_NR in (189201, 189203)", 189201, "Brunnen Nord"); // the well: its borehole follows
            rename("GEW_BAUWERK", "B.BAUWERK_NR in (189201, 189203)", 189203, "Quelle Süd"); // no borehole
            // Rows follow BAUWERK_NR order: 189201 was renamed, 189202 took the well's name and
            // 189203 was renamed alone.
            assertEquals(List.of("Brunnen Nord", "Brunnen Nord", "Quelle Süd"), names());
            rename("GW_AUFSCHLUSS", "A.AU_NR = 189202", 189202, "Bohrung 2"); // the borehole: its well follows
            assertEquals(List.of("Bohrung 2", "Bohrung 2", "Quelle Süd"), names());
        } finally {
            yes.interrupt();
        }
    }

    @Test
    void anotherOfficesStructureIsNotChanged() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BAUWERK (BAUWERK_NR, NAME, ZUST_DST_NR) values (189211, 'Pumpwerk', 2), (189212, 'Wehr', 1)");
        // With superuser off the office check applies; clearing the property in finally keeps it
        // from reaching later tests.
        System.setProperty("user.superuser", "false");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            rename("GEW_BAUWERK", "B.BAUWERK_NR = 189211", 189211, "Pumpwerk A"); // office 2: refused
            rename("GEW_BAUWERK", "B.BAUWERK_NR = 189212", 189212, "Wehr A");
            // Only the office-2 structure is refused, so exactly one message is recorded; the
            // office-1 rename passes without one.
            assertEquals(List.of("Unerlaubte Modifikation. Aktueller Benutzer gehört nicht zu Dienststelle: 2"),
                    dialogs.messages);
        } finally {
            System.clearProperty("user.superuser");
        }
        // The refused rename left 'Pumpwerk' in the database, while 'Wehr A' was stored.
        assertEquals(List.of("Pumpwerk", "Wehr A"), db.queryForList("select NAME from GEW_BAUWERK where BAUWERK_NR in (189211,"
                + " 189212) order by BAUWERK_NR", String.class));
    }

    /**
     * Opens the view limited by where, puts name into NAME of the row whose BAUWERK_NR is nr, and
     * saves. All of this runs inside TestHost.onEdt, because Swing components belong on the event
     * thread.
     */
    private static void rename(String view, String where, long nr, String name) throws Exception {
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName(view).where(where).generateViewFrame()
                    .getViewPanel();
            ViewModels.setValueAt(panel.getViewModel(), name,
                    ViewModels.findRowByValue(panel.getViewModel(), "BAUWERK_NR", nr), "NAME");
            TestHost.button(panel, "Speichern").doClick();
        });
    }

    private static List<String> names() throws Exception {
        return TestHost.jdbc().queryForList("select NAME from GEW_BAUWERK where BAUWERK_NR between 189201 and 189203"
                + " order by BAUWERK_NR", String.class);
    }
}
