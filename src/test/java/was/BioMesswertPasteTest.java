/*
 * Copies the two MZB values of one sample and pastes them into a second sample of the same site
 * through the sample view's detail tab "Messwerte" on the Swing thread. It then reads the pasted
 * rows' INDIVIDUEN from the database. The loop visits 63613 first, so the copy is made before the
 * paste.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import was.bio.CmdPanelProbeTest;
import wfis.TestHost;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Zeilen einfügen" of MZB values into another sample: the bio model computes their individuals (per m², default area). */
class BioMesswertPasteTest {

    @Test
    void pastedValuesGetTheirIndividuals() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (63611, 'Habroleptoides confusa', 1, 1),"
                + " (63612, 'Rhyacophila dorsalis', 1, 1)");
        // Marked for reload so the two new taxa are known when the values are shown.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (63613, 63610, 1, 1),"
                + " (63614, 63610, 1, 1)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, BIOKOMPONENTE_NR, FORM_NR) values"
                + " (63615, 63613, 63611, 6, 1, 1, 2), (63616, 63613, 63612, 11, 1, 1, 2)");
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            for (long probNr : new long[] {63613L, 63614L}) {
                // Finds the model row by PROB_NR and turns it into a view row for selection.
                int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", probNr));
                probes.getJTable().setRowSelectionInterval(row, row);
                // The detail panel is fetched after each selection so it shows that sample's
                // values.
                ViewPanel values = probes.getDetailPanel("Messwerte");
                if (probNr == 63613L) {
                    values.getJTable().setRowSelectionInterval(0, 1);
                    CmdPanelProbeTest.own(values, "Zeilen kopieren").doClick();
                } else {
                    CmdPanelProbeTest.own(values, "Zeilen einf\u00fcgen").doClick();
                    CmdPanelProbeTest.own(values, "Speichern").doClick();
                }
            }
        });
        // Expected counts are 0.8 times each pasted value: 6 → 4.8 and 11 → 8.8. nvl shows a
        // missing count as the text 'null', not as a null row.
        assertEquals(List.of("63611 4.8", "63612 8.8"), db.queryForList("select DV_NR || ' ' || nvl(CAST(INDIVIDUEN AS VARCHAR), 'null')"
                + " from OFW_MESSWERT where PROB_NR=63614 order by DV_NR", String.class));
    }
}
