/*
 * Tests the PERLA_IMPORT view's "Importierte Daten löschen" command against the database. Each
 * test seeds rows that hang off one or two import references. It then calls removeImport, which
 * selects that reference's row on the Swing thread and clicks the button. A background thread
 * answers the confirmation with YES. The assertions read the tables back through JdbcTemplate to
 * see what was removed and what stayed.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** After confirmation the samples, values, physiography and now unused sampling events of the selected import go,
 * and the import row; data of other imports stays. */
class CmdPanelPerlaImportRemoveTest {

    @Test
    void removesDataOfSelectedImport() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // Two imports; the samples below are tied to them only through the matching IMPORT_REF
        // text.
        db.update("insert into PERLA_IMPORT (IMPORT_NR, IMPORT_REF) values (8401, 'gap-ref-1'), (8402, 'gap-ref-2')");
        db.update("insert into GEW_PROBENAHME (PN_NR) values (8401), (8402)");
        db.update("insert into OFW_PROBE (PROB_NR, PN_NR, IMPORT_REF) values (8401, 8401, 'gap-ref-1'), (8402, 8402, 'gap-ref-2')");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR) values (8401, 8401), (8402, 8402)");
        // This physiography row's PN_NR 8403 has no sampling event, so only its IMPORT_REF ties it
        // to the first import.
        db.update("insert into OFW_PHYSIOGRAFIE_ST (PN_NR, IMPORT_REF) values (8403, 'gap-ref-1')");
        removeImport("gap-ref-1");
        // Packs five counts into decimal digits: samples are the units, values the tens, sampling
        // events the hundreds, physiography the thousands and imports the ten-thousands; each
        // count stays below 10, so no digit carries into the next.
        String count = "select (select count(*) from OFW_PROBE where PROB_NR between 8401 and 8402)"
                + " + 10 * (select count(*) from OFW_MESSWERT where MW_NR between 8401 and 8402)"
                + " + 100 * (select count(*) from GEW_PROBENAHME where PN_NR between 8401 and 8402)"
                + " + 1000 * (select count(*) from OFW_PHYSIOGRAFIE_ST where PN_NR = 8403)"
                + " + 10000 * (select count(*) from PERLA_IMPORT where IMPORT_NR between 8401 and 8402)";
        // 10111 is one sample, one value, one sampling event, no physiography and one import,
        // which is exactly the 8402 rows of 'gap-ref-2'.
        assertEquals(10111, db.queryForObject(count, Integer.class));
    }

    @Test
    void removesEveryUnusedSamplingEventOfTheImport() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into PERLA_IMPORT (IMPORT_NR, IMPORT_REF) values (67851, 'gap-ref-67851')");
        // All three events get a sample of the import, but 67852 also gets sample 67854 of another
        // reference.
        db.update("insert into GEW_PROBENAHME (PN_NR) values (67851), (67852), (67853)");
        db.update("insert into OFW_PROBE (PROB_NR, PN_NR, IMPORT_REF) values (67851, 67851, 'gap-ref-67851'),"
                + " (67852, 67852, 'gap-ref-67851'), (67853, 67853, 'gap-ref-67851'), (67854, 67852, 'gap-ref-67852')");
        removeImport("gap-ref-67851");
        // 67852 still has a sample of another import
        assertEquals(List.of(67852L), db.queryForList("select PN_NR from GEW_PROBENAHME where PN_NR between 67851 and 67853",
                Long.class));
    }

    /** "Importierte Daten löschen" of the import ref in PERLA_IMPORT, its question answered "Ja". */
    private static void removeImport(String ref) throws Exception {
        // doClick blocks the Swing thread inside the modal confirmation, so the answer has to come
        // from a separate thread that polls every 20 ms.
        Thread yes = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                // answered on the Swing thread once shown, after the pane has reset its value
                for (Window w : Window.getWindows()) {
                    if (w.isShowing()) {
                        // Setting a value on the shown pane ends its dialog with YES; every
                        // showing window is searched because the dialog's owner is not known here.
                        TestHost.find(w, JOptionPane.class, x -> true).forEach(p -> SwingUtilities.invokeLater(
                                () -> p.setValue(JOptionPane.YES_OPTION)));
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // As a daemon, a poller that is still running cannot keep the JVM alive.
        yes.setDaemon(true);
        yes.start();
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("PERLA_IMPORT")
                        .generateViewFrame().getViewPanel();
                ViewModel model = panel.getViewModel();
                int row = 0;
                // The reference must be in the view; the loop has no upper bound on row.
                while (!ref.equals(model.getValueAt(row, model.findColumn("IMPORT_REF")))) {
                    row++;
                }
                // The table may be sorted, so the model row is converted before it is selected.
                int view = panel.getJTable().convertRowIndexToView(row);
                panel.getJTable().setRowSelectionInterval(view, view);
                TestHost.button(panel, "Importierte Daten löschen").doClick();
            });
        } finally {
            // Interrupting in finally stops the poller even when the click throws; the sleep then
            // returns through its InterruptedException.
            yes.interrupt();
        }
    }
}
