/*
 * Inserts one measured-value selection with one criterion row, then copies it and deletes the
 * original through the list's buttons on the event thread. Exactly one selection named like 'J2 %'
 * must remain, together with one criterion row that belongs to the copy.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** Copying a measurement selection copies its criteria; deleting it deletes them. */
class SelBdosViewPanelTest {

    @Test
    void copyAndDeleteCarryTheCriteria() throws Exception {
        TestHost.jdbc().update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (100201, 'J2 Sel', 6, 1)");
        TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CONTEXT_NR, CRITERIA_VALUE,"
                + " IS_ENABLED) values ('GEW_MESSWERT_GUETE', 'start.parListeNr', 100201, '4711', 1)");
        TestHost.onEdt(() -> {
            ViewPanel list = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_SEL")
                    .where("B.NAME like 'J2 %'").generateViewFrame().getViewPanel();
            list.getJTable().setRowSelectionInterval(0, 0);
            TestHost.button(list, "Kopieren").doClick();
            // After copying, the list holds the original and the copy in an order the test does
            // not rely on: if row 0 carries 100201 it is the original, otherwise row 1 is taken as
            // the original.
            int original = list.getViewModel().getValueAt(0, 0).equals(100201L) ? 0 : 1;
            list.getJTable().setRowSelectionInterval(original, original);
            TestHost.button(list, "Löschen").doClick();
        });
        // queryForObject requires exactly one row, so this fails if the copy was not made or the
        // original was not deleted.
        Long copy = TestHost.jdbc().queryForObject("select BDO_NR from GEW_BDO where NAME like 'J2 %'", Long.class);
        // Context and value are concatenated, so one list checks both: the single entry copy:4711
        // means the criterion went with the copy and none is left under 100201.
        assertEquals(List.of(copy + ":4711"), TestHost.jdbc().queryForList("select CONTEXT_NR || ':' || CRITERIA_VALUE"
                + " from XCNF_SELECT_CRITERIA where CONTEXT_NR in (100201, ?)", String.class, copy));
    }
}
