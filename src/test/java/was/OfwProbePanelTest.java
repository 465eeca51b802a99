/*
 * Exercises the sample view OFW_PROBE and its detail tabs: duplicate detection on Neu, saving a
 * new sample with a measured value, the order taken over from a sampling point in the Probe-Neu
 * dialog, and the read-only QS tab. The duplicate tests preset the Probe-Neu values through
 * presets, capture shown messages with MessageDialogs, and compare model state before and after
 * the click. Work on Swing components runs inside TestHost.onEdt, and values needed after it are
 * gathered into lists or read back over JDBC.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/** "Neu" (of the samples, not of their tabs) with the Probe-Neu dialog's values of an existing sample drops the new row and says so. */
class OfwProbePanelTest {

    @Test
    void newSampleThatExistsIsDropped() throws Exception {
        TestHost.start();
        // The stored sample matches the presets below: PN_NR 5300, PNST_NR 5311, and the date
        // 2020-05-04, given to presets as 04.05.2020.
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, PN_NR, MST_NR, PNST_NR, DATUM) values"
                + " (5301, 5300, 5310, 5311, timestamp '2020-05-04 00:00:00')");
        presets("5300", "5311", "04.05.2020");
        // The messages are checked before try-with-resources closes MessageDialogs, so the final
        // assertion stays inside the block.
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "OFW_PROBE");
                SimpleViewPanel panel = TestHost.find(TestHost.desktop(), SimpleViewPanel.class,
                        p -> "OFW_PROBE".equals(p.getViewName())).get(0);
                panel.refresh();
                ViewModel m = panel.getViewModel();
                // Row count taken before Neu; an equal count afterwards means the new row was
                // dropped rather than kept.
                int rows = m.getRowCount();
                KombiPasterTest.ownButton(panel, "Neu").doClick();
                assertEquals(rows, m.getRowCount());
                // The selected view row is converted to a model index, since sorting can make the
                // two differ; it must point at the existing sample 5301.
                int sel = panel.getJTable().convertRowIndexToModel(panel.getJTable().getSelectedRow());
                assertEquals(5301L, m.getValueAt(sel, m.findColumn("PROB_NR")));
                // False here shows that the dropped row leaves no unsaved change behind.
                assertEquals(false, m.isModified());
            });
            assertEquals(List.of("Probe existiert bereits!"), dialogs.messages);
        }
    }

    /** The same with the existing sample not among the listed ones: the database has it, so the new row is dropped. */
    @Test
    void newSampleThatExistsUnlistedIsDropped() throws Exception {
        TestHost.start();
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, PN_NR, MST_NR, PNST_NR, DATUM) values"
                + " (67551, 67550, 67560, 67561, timestamp '2020-05-04 00:00:00')");
        presets("67550", "67561", "04.05.2020");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel panel = TestHost.openView("OFW_PROBE");
                // The where fragment on alias P leaves 67551 out of the loaded rows, so the model
                // holds no row the new one could be compared with.
                panel.getViewModel().refresh("P.PROB_NR<>67551");
                int rows = panel.getViewModel().getRowCount();
                KombiPasterTest.ownButton(panel, "Neu").doClick();
                assertEquals(rows, panel.getViewModel().getRowCount());
            });
            assertEquals(List.of("Probe existiert bereits!"), dialogs.messages);
        }
    }

    /** A sample made with "Neu" (Probe-Neu dialog) and "Speichern" takes a value in its tab "Messwerte", which the tab
     *  "QS" then lists. */
    @Test
    void newSampleTakesValues() throws Exception {
        TestHost.jdbc().update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values"
                + " (95501, 'Baetis alpinus', 1, 1)");
        // The taxon is inserted before the keylist is flagged for reload, so 'Baetis alpinus' can
        // be picked in the combo box below.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        presets("95500", "95511", "09.05.2021");
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            KombiPasterTest.ownButton(probes, "Neu").doClick();
            // The sample is saved first, so it is a stored row before its Messwerte tab adds a
            // value to it.
            KombiPasterTest.ownButton(probes, "Speichern").doClick();
            ViewPanel values = probes.getDetailPanel("Messwerte");
            KombiPasterTest.ownButton(values, "Neu").doClick();
            JTable t = values.getJTable();
            ViewModel m = values.getViewModel();
            // The TAXON_NAME model column is converted to its view index; the cell's editor is
            // then cast to JComboBox to pick the taxon.
            t.editCellAt(t.getSelectedRow(), t.convertColumnIndexToView(m.findColumn("TAXON_NAME")));
            ((JComboBox<?>) t.getEditorComponent()).setSelectedItem("Baetis alpinus");
            // Commits the chosen item from the editor into the table before Speichern; otherwise
            // the edit would still be pending.
            t.getCellEditor().stopCellEditing();
            KombiPasterTest.ownButton(values, "Speichern").doClick();
            // The tabbed pane is found as the one that owns a tab titled QS, and that tab is
            // selected before its detail panel's rows are counted.
            JTabbedPane tabs = TestHost.find(probes, JTabbedPane.class, x -> x.indexOfTab("QS") >= 0).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab("QS"));
            assertEquals(1, probes.getDetailPanel("QS").getViewModel().getRowCount());
        });
        // The join on PN_NR 95500 finds the new sample without knowing its PROB_NR; exactly one
        // value, with DV_NR 95501, is expected.
        assertEquals(List.of(95501), TestHost.jdbc().queryForList("select M.DV_NR from OFW_MESSWERT M join OFW_PROBE P"
                + " on P.PROB_NR=M.PROB_NR where P.PN_NR=95500", Integer.class));
    }

    /** In the Probe-Neu dialog, the sampling point typed in brings its one order, which the new sample keeps. */
    @Test
    void probeNeuTakesTheOrderOfThePoint() throws Exception {
        // Point 95541 is linked to order 95531 only; the second pair, 95542 with 95532, is a
        // separate link that must not be picked.
        TestHost.jdbc().update("insert into OFW_ZT_AUFTRAG_PNST (AUFTRAG_NR, PNST_NR) values (95531, 95541), (95532, 95542)");
        List<Object> order = new java.util.ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel dialog = XViewDialogs.makeViewPanel(TestHost.start(), "OFW_PROBE_NEU");
            dialog.getViewModel().insertRow();
            JTable t = dialog.getJTable();
            // PNST_NR is set through the JTable on row 0, the row just inserted, with the column
            // converted to view order.
            t.setValueAt(95541L, 0, t.convertColumnIndexToView(dialog.getViewModel().findColumn("PNST_NR")));
            // Both AUFTRAG and AUFTRAG_NR are collected, and each must hold 95531.
            order.add(ViewModels.getValueAt(dialog.getViewModel(), 0, "AUFTRAG"));
            order.add(ViewModels.getValueAt(dialog.getViewModel(), 0, "AUFTRAG_NR"));
        });
        assertEquals(List.of(95531L, 95531L), order);
    }

    /** The tab "QS" lists the sample's values: no "Neu", "Löschen" or typing. */
    @Test
    void qsTabTakesNoEdit() throws Exception {
        TestHost.jdbc().update("insert into OFW_PROBE (PROB_NR, MST_NR, PROB_STATUS_NR) values (95521, 95520, 1)");
        TestHost.jdbc().update("insert into OFW_MESSWERT (MW_NR, PROB_NR, MESSWERT) values (95522, 95521, 4)");
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", 95521L));
            probes.getJTable().setRowSelectionInterval(row, row);
            ViewPanel qs = probes.getDetailPanel("QS");
            // The first QS row is selected, so the buttons' enabled state is judged with a row in
            // place.
            qs.getJTable().setRowSelectionInterval(0, 0);
            assertEquals(List.of(false, false, false), List.of(KombiPasterTest.ownButton(qs, "Neu").isEnabled(),
                    KombiPasterTest.ownButton(qs, "Löschen").isEnabled(), qs.getJTable().isCellEditable(0,
                    qs.getJTable().convertColumnIndexToView(qs.getViewModel().findColumn("MESSWERT")))));
        });
    }

    /** The Probe-Neu dialog's values (the host shows no dialog here: it takes them). */
    private static void presets(String pnNr, String pnstNr, String datum) throws Exception {
        // MERGE with KEY (VIEW_NAME, COLUMN_NAME) inserts each row or updates the one with the
        // same key, so a second call in the same database overwrites the earlier presets.
        TestHost.jdbc().update("merge into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, INIT_PARAMS) key (VIEW_NAME, COLUMN_NAME)"
                + " values ('OFW_PROBE_NEU', 'PN_NR', ?), ('OFW_PROBE_NEU', 'PNST_NR', ?), ('OFW_PROBE_NEU', 'DATUM', ?)",
                pnNr, pnstNr, datum);
    }
}
