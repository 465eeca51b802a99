package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.panel.ViewPanel;

/** "Zeilen einfügen" in a view that takes no insert: its paster tells why nothing is pasted. */
class PasteRefusalTest {

    @Test
    void pasterOfAReadOnlyViewTellsTheRefusal() throws Exception {
        // A sample the combined view lists, so there is a row to copy.
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, DATUM) values"
                + " (749301, 749300, 4, timestamp '2022-05-01 00:00:00')");
        // The target view is made read-only. The finally block sets it back to 1 even when the
        // test fails, so other tests find it editable.
        TestHost.jdbc().update("update XCNF_VIEW set EDITABLE=0 where VIEW_NAME='GEW_KOMBI_PROBE_EINZEL'");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel probes = TestHost.openView("OFW_PROBE_KOMBI");
                probes.refresh();
                probes.getJTable().setRowSelectionInterval(0, 0);
                KombiPasterTest.ownButton(probes, "Zeilen kopieren").doClick();
                KombiPasterTest.ownButton(TestHost.openView("GEW_KOMBI_PROBE_EINZEL"), "Zeilen einf\u00fcgen").doClick();
            });
            // The text must match exactly, including the line breaks and four-space indents.
            assertEquals(List.of("Einfügen nicht möglich:\n    Keine Berechtigung oder\n    Übergeordnetes Objekt nicht"
                    + " gespeichert"), dialogs.messages);
        } finally {
            TestHost.jdbc().update("update XCNF_VIEW set EDITABLE=1 where VIEW_NAME='GEW_KOMBI_PROBE_EINZEL'");
        }
    }
}
