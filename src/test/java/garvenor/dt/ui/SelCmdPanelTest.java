/*
 * Opens a stored measured-value selection from the GEW_MESSWERT_SEL list with
 * SelBdosViewPanel.doOpen, presses Selektieren and reads the first column of the wrapped result
 * view. The first test bounds the search only by stored date criteria and also saves the layout.
 * The second edits the criteria table of the SelectDialogPanel through its cell editors before
 * selecting. Each test then checks the selected measured-value numbers and the rows written to
 * XCNF_VIEW_LAYOUT or XCNF_SELECT_CRITERIA.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.Labels;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.SelectDialogPanel;
import xcnf.xselectPackage.SelectPanelAdapter;

/** An opened selection's SELECT reads the measured values its stored criteria select; "save layout" keeps a layout row. */
class SelCmdPanelTest {

    @Test
    void selectFiltersByTheStoredCriteriaAndLayoutIsSaved() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (100251, 'J2S Sel', 6, 1)");
        // The stored start.datumVon and start.datumBis criteria bound the search to one year;
        // nothing is typed in the form, so they take effect only by being read when the selection
        // opens.
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CONTEXT_NR, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', 100251, '1901-01-01 00:00:00', 1),"
                + " ('GEW_MESSWERT_GUETE', 'start.datumBis', 100251, '1901-12-31 00:00:00', 1)");
        // Sample 100251 lies inside that range and 100252 one year later, so only measured value
        // 100251 should be selected.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM) values (100251, 1, DATE '1901-06-15'), (100252, 1, DATE '1902-06-15')");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR) values (100251, 100251, 1), (100252, 100252, 1)");
        List<Object> selected = new ArrayList<>();
        TestHost.onEdt(() -> {
            SelBdosViewPanel list = (SelBdosViewPanel) ViewFrameGenerator.generator(TestHost.start())
                    .viewName("GEW_MESSWERT_SEL").where("B.NAME like 'J2S %'").generateViewFrame().getViewPanel();
            list.getJTable().setRowSelectionInterval(0, 0);
            // doOpen builds the selection form from the selected list row, which the where clause
            // narrows to the one inserted selection.
            ViewPanel sel = list.doOpen(false);
            TestHost.button(sel, "Selektieren").doClick();
            ViewPanel inner = ((SelectPanelAdapter) sel).getInner();
            for (int r = 0; r < inner.getViewModel().getRowCount(); r++) {
                selected.add(inner.getViewModel().getValueAt(r, 0));
            }
            // The layout is saved on the same form; the check expects exactly one layout row under
            // the measured-value view with the context '$select'.
            TestHost.button(sel, Labels.saveLayoutLabel()).doClick();
        });
        assertEquals(List.of(100251L), selected);
        assertEquals(1, db.queryForObject("select count(*) from XCNF_VIEW_LAYOUT where VIEW_NAME='GEW_MESSWERT_GUETE' and CONTEXT='$select'", Integer.class));
    }

    /** What is typed in the form's tab "Spalten" (a medium, a comparison of the value) is stored and selects. */
    @Test
    void columnCriteriaTypedInTheSelectionAreStoredAndSelect() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (100261, 'J2M Sel', 6, 1)");
        db.update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CONTEXT_NR, CRITERIA_VALUE, IS_ENABLED) values"
                + " ('GEW_MESSWERT_GUETE', 'start.datumVon', 100261, '1907-01-01 00:00:00', 1),"
                + " ('GEW_MESSWERT_GUETE', 'start.datumBis', 100261, '1907-12-31 00:00:00', 1)");
        // merge with a key leaves no duplicate-key failure if the media already exist, and the
        // keylist reload below makes the form's editor offer the new names.
        db.update("merge into UIS_SL_MEDIUM (MEDIUM_NR, NAME) key (MEDIUM_NR) values (2, 'Wasser'), (3, 'Schwebstoff')");
        ViewContexts.getKeylist(TestHost.start(), "UIS_SL_MEDIUM").setReload(true);
        // Values 100261 (Wasser, 5) and 100263 (Wasser, 20) share sample 100261, while 100262 (5)
        // belongs to the Schwebstoff sample, so Wasser and <10 together leave only 100261: 100262
        // fails the medium and 100263 the comparison.
        db.update("insert into GEW_PROBE (PROB_NR, MST_NR, DATUM, MEDIUM_NR) values (100261, 1, DATE '1907-06-15', 2),"
                + " (100262, 1, DATE '1907-06-15', 3)");
        db.update("insert into GEW_MESSWERT_GUETE (MW_NR, PROB_NR, PARAMETER_NR, MESSWERT) values (100261, 100261, 1, 5),"
                + " (100262, 100262, 1, 5), (100263, 100261, 1, 20)");
        List<Object> selected = new ArrayList<>();
        TestHost.onEdt(() -> {
            SelBdosViewPanel list = (SelBdosViewPanel) ViewFrameGenerator.generator(TestHost.start())
                    .viewName("GEW_MESSWERT_SEL").where("B.NAME like 'J2M %'").generateViewFrame().getViewPanel();
            list.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel sel = list.doOpen(false);
            // The criteria table is the first JTable inside the first SelectDialogPanel of the
            // form.
            JTable t = TestHost.find(TestHost.find(sel, SelectDialogPanel.class, p -> true).get(0), JTable.class, x -> true).get(0);
            // The model column is mapped to its view index because editCellAt takes view
            // coordinates and the columns may be shown in another order.
            t.editCellAt(0, t.convertColumnIndexToView(((AbstractTableModel) t.getModel()).findColumn("MEDIUM_NR")));
            ((JComboBox<?>) t.getEditorComponent()).setSelectedItem("Wasser");
            t.editCellAt(0, t.convertColumnIndexToView(((AbstractTableModel) t.getModel()).findColumn("MESSWERT")));
            ((JTextComponent) t.getEditorComponent()).setText("<10");
            TestHost.button(sel, "Selektieren").doClick();
            ViewPanel inner = ((SelectPanelAdapter) sel).getInner();
            for (int r = 0; r < inner.getViewModel().getRowCount(); r++) {
                selected.add(inner.getViewModel().getValueAt(r, 0));
            }
        });
        assertEquals(List.of(100261L), selected);
        // Column criteria are stored under the bare column name, which the not like '%.%' filter
        // separates from the dotted start.* rows; the medium is kept as its name and the
        // comparison as typed.
        assertEquals(List.of("MEDIUM_NR=Wasser", "MESSWERT=<10"), db.queryForList("select CRITERIA_NAME || '=' || CRITERIA_VALUE"
                + " from XCNF_SELECT_CRITERIA where CONTEXT_NR=100261 and CRITERIA_NAME not like '%.%' order by 1", String.class));
    }
}
