/*
 * Copies sampling point 6811 and pastes it onto the selected point 6812 of the same site, then
 * saves and reads both rows back.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** A sampling point pasted onto a selected one overwrites that one's data instead of making a new row. */
class PnstPasterTest {

    @Test
    void pasteGoesIntoSelectedSamplingPoint() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into GEW_PNST (PNST_NR, MST_NR, PNST, M_TYP, SORTIERUNG) values"
                + " (6811, 6801, 'Vorlage', 256, 5), (6812, 6801, 'Ziel', 1, 1)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "GEW_PNST");
            ViewPanel pnst = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "GEW_PNST".equals(p.getViewName())).get(0);
            pnst.refresh();
            select(pnst, 6811L);
            KombiPasterTest.ownButton(pnst, "Zeilen kopieren").doClick();
            select(pnst, 6812L);
            KombiPasterTest.ownButton(pnst, "Zeilen einf\u00fcgen").doClick();
            KombiPasterTest.ownButton(pnst, "Speichern").doClick();
        });
        // 6812 must take PNST, M_TYP and SORTIERUNG of 6811 ('Vorlage', 256, 5) but keep its own
        // PNST_NR; 6811 stays unchanged, and no third row may exist for site 6801.
        assertEquals(List.of("6811 Vorlage 256 5", "6812 Vorlage 256 5"), TestHost.jdbc().queryForList(
                "select PNST_NR || ' ' || PNST || ' ' || M_TYP || ' ' || SORTIERUNG from GEW_PNST where MST_NR=6801"
                        + " order by PNST_NR", String.class));
    }

    /**
     * Selects the single view row of the given PNST_NR, converting the model index found by value
     * into a view index.
     */
    private static void select(ViewPanel panel, Long pnstNr) {
        int row = panel.getJTable().convertRowIndexToView(ViewModels.findRowByValue(panel.getViewModel(), "PNST_NR", pnstNr));
        panel.getJTable().setRowSelectionInterval(row, row);
    }
}
