/*
 * Seeds rows in several tables, then edits one multiple-choice column per view through its choice
 * dialog and checks the stored numbers. Each choose call opens a view frame filtered to one row
 * and starts editing the cell on the event thread. It then waits on the test thread for the dialog
 * to show, ticks the entry, confirms and saves. The column values are read back by SQL afterwards,
 * so every choose call must have saved before the assertions run.
 */
package ofw.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.structuredPackage.SChoiceDialog;

/** A multiple-choice column ruled by its choice model: the bank's "kein" (UferModel), the MZB modules of a sample
 *  against "MZB gesamt" (gew.ausw.wka.MzbChoiceModel). */
class ChoiceModelsTest {

    @Test
    void exclusiveChoicesClearTheOthers() throws Exception {
        TestHost.jdbc().update("insert into PERLA_EXPORT (EXPORT_NR) values (28410)");
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR) values (28410, 28410)");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR) values (28410, 28410, 28410)");
        // M_UFERBEWUCHS starts at 5, which holds the 1 and the 4 that ticking "kein" must clear.
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, M_UFERBEWUCHS) values (28410, 5)");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR) values (28412, 28410, 28410)");
        TestHost.jdbc().update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, M_UFERBEWUCHS) values (28412, 1)");
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME) values (28413, 'Ilm Thüringen')");
        TestHost.jdbc().update("insert into GEW_PROBENAHME (PN_NR, MST_NR) values (28413, 28413)");
        TestHost.jdbc().update("insert into OFW_PHYSIOGRAFIE_FL (PN_NR, M_UFERBEWUCHS) values (28413, 1)");
        // AUSW_KAT_NR starts at 3 and must be exactly 16384 after "MZB Saprobie" is ticked, so the
        // earlier selection does not survive.
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, AUSW_KAT_NR) values (28411, 3)");
        choose("PERLA_PHYSIOGRAFIE_FL", "F.PN_NR=28410", "M_UFERBEWUCHS", "kein");
        choose("PERLA_PHYSIOGRAFIE_FL_TH", "F.PN_NR=28412", "M_UFERBEWUCHS", "kein"); // the Thuringian copies: Wald gone
        choose("OFW_PHYSIOGRAFIE_FL_TH", "ph.PN_NR=28413", "M_UFERBEWUCHS", "kein");
        choose("OFW_PROBE", "P.PROB_NR=28411", "AUSW_KAT_NR", "MZB Saprobie");
        assertEquals(8, TestHost.jdbc().queryForObject("select M_UFERBEWUCHS from PERLA_PHYSIOGRAFIE_FL where PN_NR=28410",
                Integer.class)); // Wald and Einzelbäume (1 + 4) gone
        // The union reads one value from each Thuringian copy. Both start at 1 and must end at 8.
        assertEquals(List.of(8, 8), TestHost.jdbc().queryForList("select M_UFERBEWUCHS from PERLA_PHYSIOGRAFIE_FL where"
                + " PN_NR=28412 union all select M_UFERBEWUCHS from OFW_PHYSIOGRAFIE_FL where PN_NR=28413", Integer.class));
        assertEquals(16384, TestHost.jdbc().queryForObject("select AUSW_KAT_NR from OFW_PROBE where PROB_NR=28411", Integer.class));
    }

    /** Edits the column of the view's first row: ticks the entry in the choice dialog, OK, "Speichern". */
    private static void choose(String view, String where, String column, String entry) throws Exception {
        // A one-element array lets the lambda on the event thread hand the panel to the later
        // blocks.
        ViewPanel[] panel = new ViewPanel[1];
        TestHost.onEdt(() -> {
            panel[0] = ViewFrameGenerator.generator(TestHost.start()).viewName(view).andWhere(where).generateViewFrame()
                    .getViewPanel();
            JTable table = panel[0].getJTable();
            // findColumn gives the model index. Converting it to the view index keeps the edit on
            // the right column if columns were moved.
            table.editCellAt(0, table.convertColumnIndexToView(panel[0].getViewModel().findColumn(column)));
        });
        SChoiceDialog dialog = null;
        // Polls up to 250 times at 20 ms, about five seconds, from the test thread, which is not
        // blocked while the event thread shows the dialog. Of the showing SChoiceDialog windows,
        // the last one found in a pass is kept.
        for (int i = 0; i < 250 && dialog == null; i++) { // the editor opens its dialog after the table listens
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                dialog = w instanceof SChoiceDialog && w.isShowing() ? (SChoiceDialog) w : dialog;
            }
        }
        assertNotNull(dialog, "no choice dialog");
        // Copied into an effectively final local so that the next lambda may use it.
        SChoiceDialog shown = dialog;
        TestHost.onEdt(() -> {
            JTable choices = TestHost.find(shown, JTable.class, t -> true).get(0);
            for (int r = 0; r < choices.getRowCount(); r++) {
                // Column 1 of the dialog's table holds the entry text and column 0 its tick box.
                // Every row whose text matches is ticked.
                if (entry.equals(choices.getValueAt(r, 1))) {
                    choices.setValueAt(true, r, 0);
                }
            }
            TestHost.button(shown, "OK").doClick();
        });
        TestHost.onEdt(() -> {
            // Only a "Speichern" button whose nearest ViewPanel ancestor is this panel counts, so
            // the save button of a nested detail panel is not clicked.
            List<AbstractButton> save = TestHost.find(panel[0], AbstractButton.class, b -> "Speichern".equals(b.getText())
                    && SwingUtilities.getAncestorOfClass(ViewPanel.class, b) == panel[0]);
            save.get(0).doClick();
        });
    }
}
