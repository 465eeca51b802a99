/*
 * Checks the criteria form of a saved measured-value selection. A selection record of type 6 and
 * two measured values, each reachable through its own counting-number alias, are inserted. The
 * form is opened with the helpers of CheckGewMwBdoTest, and its offered check boxes are collected.
 * One Zählnummer is ticked and typed, and Selektieren runs the search. The offered labels, the
 * selected measured-value numbers and the stored criterion row are then asserted.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.SelectPanelAdapter;
import xcnf.xselectPackage.StructSelectPane;

/** A saved selection's form (double click in "Messwert-Selektionen") offers the criteria its search takes
 *  (ofw.MwSelectPane; no Dienststelle, which ofw.MwSelectorDesc does not search); one typed there is stored and selects. */
class SavedSelectionFormTest {

    @Test
    void criterionTypedInTheSavedSelectionsFormIsStoredAndSelects() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (749201, 'H47 Sel', 6, 1)");
        // Each alias belongs to its own site, each sample to one of those sites and each measured
        // value to one sample, so typing Z749211 should reach only value 749231 and not 749232.
        db.update("insert into GEW_MST_ALIAS (MST_NR, ALIAS_NR, ALIAS) values (749211, 0, 'Z749211'), (749212, 0, 'Z749212')");
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR) values (749221, 749211), (749222, 749212)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR) values (749231, 749221, 1), (749232, 749222, 1)");
        List<String> offered = new ArrayList<>();
        List<Object> selected = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel sel = CheckGewMwBdoTest.selection(749201);
            // Collects the label of every check box in the first StructSelectPane in the order
            // found; that order is the one asserted below, so adding, removing or reordering a
            // criterion changes the expected list.
            TestHost.find(TestHost.find(sel, StructSelectPane.class, p -> true).get(0), JCheckBox.class, b -> true)
                    .forEach(b -> offered.add(b.getText()));
            // The check box is ticked as well as the text typed; the stored row is expected with
            // IS_ENABLED=1.
            CheckGewMwBdoTest.tick(sel, "Zählnummer").setSelected(true);
            CheckGewMwBdoTest.field(sel, "Zählnummer").setText("Z749211");
            TestHost.button(sel, "Selektieren").doClick();
            // The adapter wraps the result view; its first column holds the measured-value numbers
            // collected below.
            ViewPanel inner = ((SelectPanelAdapter) sel).getInner();
            for (int r = 0; r < inner.getViewModel().getRowCount(); r++) {
                selected.add(inner.getViewModel().getValueAt(r, 0));
            }
        });
        assertEquals(List.of("Mst-Mappe", "Par-Liste", "Datum-von", "Datum-bis", "Periode-von", "Periode-bis", "Messnetz",
                "Par-Gruppe", "Zählnummer"), offered);
        assertEquals(List.of(749231L), selected);
        // The typed value is stored with the saved selection's number as CONTEXT_NR and the name
        // start.zaehlNummer.
        assertEquals("Z749211", db.queryForObject("select CRITERIA_VALUE from XCNF_SELECT_CRITERIA where CONTEXT_NR=749201"
                + " and CRITERIA_NAME='start.zaehlNummer' and IS_ENABLED=1", String.class));
    }
}
