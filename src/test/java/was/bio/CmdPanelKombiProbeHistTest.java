/*
 * Seeds a site, a combined sample, one sample linked to it and a result row, then opens the
 * history view and selects that combined sample. It records the text of every button in the
 * command panel and clicks the PDF button. The assertions then require that this is the single
 * button, and that the PDF found after the click contains the site name and the result's reason
 * text.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;


import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The combined samples' history view (was.bio.CmdPanelKombiProbeHist): only "Protokoll --> PDF", which prints. */
class CmdPanelKombiProbeHistTest {

    @Test
    void protocolIsTheOnlyButtonAndPrints() throws Exception {
        var jdbc = TestHost.jdbc();
        jdbc.update("insert into GEW_MST (MST_NR, NAME, GEW_NR, M_MST_TYP) values (15601, 'Kleine Vils', 156, 128)");
        jdbc.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR, DATUM_VON, AUSW_KAT_NR, PROB_STATUS_NR)"
                + " values (15601, 15601, DATE '2023-06-12', 141, 4)");
        jdbc.update("insert into OFW_PROBE (PROB_NR, MST_NR, KOMBI_NR, DATUM, M_BIOKOMPONENTE, PROB_STATUS_NR)"
                + " values (15601, 15601, 15601, DATE '2023-06-12', 1, 4)");
        jdbc.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, MP) values (15601, 15601, false)");
        jdbc.update("insert into OFW_WBT_ERGEBNIS_FL (PROBE_ID, MST_ID, KLASSE_MP, KLASSE_END, KLASSE_END_BEGR, SW_VERSION)"
                + " values (15601, 15601, 2, 2, 'gut besiedelt', 'PHYLIB 5.3')");
        // Recorded before the click and passed to newestPdf together with the name prefix
        // KombiProbe.
        long start = System.currentTimeMillis();
        // Filled on the event thread inside the lambda and asserted only after onEdt has returned.
        List<String> buttons = new ArrayList<>();
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_KOMBI_PROBE_HIST");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> "GEW_KOMBI_PROBE_HIST".equals(p.getViewName())).get(0);
            // findRowByValue gives a model row. convertRowIndexToView maps it to the row the table
            // shows, which differs once the table is sorted or filtered.
            int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "KOMBI_NR", 15601L));
            panel.getJTable().setRowSelectionInterval(row, row);
            // The predicate accepts every AbstractButton below the command panel, so any further
            // button, visible or not, would appear in the list and fail the equality check.
            TestHost.find(panel.getCmdPanel(), AbstractButton.class, b -> true).forEach(b -> buttons.add(b.getText()));
            TestHost.button(panel.getCmdPanel(), "Protokoll --> PDF").doClick();
        });
        assertEquals(List.of("Protokoll --> PDF"), buttons);
        File pdf = TestHost.newestPdf("KombiProbe", start);
        String text = TestHost.pdfText(pdf);
        assertTrue(text.indexOf("Kleine Vils") >= 0 && text.indexOf("gut besiedelt") >= 0, text.toString());
    }
}
