package was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import was.bio.CmdPanelProbeTest;
import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The bio values of "Messwerte Biologie" (tab "Messwerte" of the bio samples) and "Messwerte Biologie (Taxaliste)":
 * a taxon is chosen for a value, a new value of a taxon that the sample holds already is refused where it is entered. */
class BioMesswertViewsTest {

    /** "Messwerte Biologie (Taxaliste)": another taxon chosen for a value is stored, and "Neu" with a taxon the sample
     * holds already as larva is refused. */
    @Test
    void taxaListTakesTaxonAndRefusesDuplicate() throws Exception {
        var db = TestHost.jdbc();
        // The same FORM_NR 2 as the value below, so choosing 64002 a second time clashes on taxon
        // and form.
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, FORM_NR, LFT_NR) values"
                + " (64001, 'Rhyacophila fasciata', 1, 1, 2, 3), (64002, 'Dinocras cephalotes', 1, 1, 2, 3)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, FORM_NR) values (64201, 64101, 64001, 3, 2)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel values = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_MESSWERT_BIO")
                        .andWhere("M.PROB_NR=64101").generateViewFrame().getViewPanel();
                // Changing the existing value's taxon raises no dialog; the count at the end
                // proves it was stored.
                MesswertPanelTest.edit(values, 0, "TAXON_NAME", "Dinocras cephalotes");
                TestHost.button(values, "Speichern").doClick();
                TestHost.button(values, "Neu").doClick();
                // "Neu" appends its row at the end of the model.
                int row = values.getViewModel().getRowCount() - 1;
                // PROB_NR is typed by hand, since this view is opened on its own rather than as a
                // sample's detail.
                MesswertPanelTest.edit(values, row, "PROB_NR", "64101");
                MesswertPanelTest.edit(values, row, "TAXON_NAME", "Dinocras cephalotes");
                TestHost.button(values, "Speichern").doClick();
            });
            // Exactly one dialog is expected, from the second save only.
            assertEquals(1, dialogs.messages.size(), dialogs.messages.toString());
            assertTrue(dialogs.messages.get(0).contains("(Dinocras cephalotes,Larve,unbestimmt,false) bereits aufgeführt!"),
                    dialogs.messages.get(0));
        }
        // Still exactly one row: the refused duplicate was not saved.
        assertEquals(1, db.queryForObject("select count(*) from OFW_MESSWERT where PROB_NR=64101 and DV_NR=64002"
                + " and FORM_NR=2", Integer.class));
    }

    /** "Bioproben (Auswertung, Status, Protokoll)" → "Messwerte": "Neu" with a taxon the sample holds already as larva is
     * refused where it is entered. */
    @Test
    void duplicateTaxonOfBioSampleIsRefused() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, FORM_NR) values"
                + " (64003, 'Isoperla grammatica', 1, 1, 2)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (64102, 64100, 1, 1)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, FORM_NR) values (64202, 64102, 64003, 3, 2)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel probes = TestHost.openView("OFW_PROBE_BIO");
                int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", 64102L));
                probes.getJTable().setRowSelectionInterval(row, row);
                ViewPanel values = probes.getDetailPanel("Messwerte");
                CmdPanelProbeTest.own(values, "Neu").doClick();
                // The selected view row is converted to a model index, matching the other calls of
                // edit, which pass model rows.
                MesswertPanelTest.edit(values, values.getJTable().convertRowIndexToModel(values.getJTable().getSelectedRow()), "TAXON_NAME",
                        "Isoperla grammatica");
                CmdPanelProbeTest.own(values, "Speichern").doClick();
            });
            assertEquals(1, dialogs.messages.size(), dialogs.messages.toString());
            assertTrue(dialogs.messages.get(0).contains("(Isoperla grammatica,Larve,unbestimmt,false) bereits aufgeführt!"),
                    dialogs.messages.get(0));
        }
        // One row means the new duplicate was not saved next to 64202.
        assertEquals(1, db.queryForObject("select count(*) from OFW_MESSWERT where PROB_NR=64102 and DV_NR=64003 and FORM_NR=2",
                Integer.class));
    }
}
