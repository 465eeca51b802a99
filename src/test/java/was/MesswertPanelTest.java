/*
 * Tests the "Messwerte" detail of OFW_PROBE, where a sample's taxa are entered. Each test inserts
 * taxa and then reloads the OFW_SL_TAXA keylist so they can be picked. It inserts samples and
 * values, selects a sample on the event thread, works in the detail panel and reads OFW_MESSWERT
 * back. MessageDialogs collects the messages that would pop up, so refusals can be asserted
 * without a user. edit types into a cell's editor and stops editing the way a user does, reporting
 * whether the value was taken.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import was.bio.CmdPanelProbeTest;
import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Entry of a sample's taxa: by DV number or from the taxa dialog, the taxon editor keeps a fitting form, the depth
 * range must be a key, the quality class is coloured. */
class MesswertPanelTest {

    @Test
    void taxaAreEnteredAndChecked() throws Exception {
        var db = TestHost.jdbc();
        // All three taxa are component 4. Chara and Nitella have FORM_NR 2 and M_FORM 6; Nuphar
        // has 8 and 8.
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, FORM_NR, M_FORM) values"
                + " (37001, 'Chara globularis', 4, 1, 2, 6), (37003, 'Nitella flexilis', 4, 1, 2, 6),"
                + " (37005, 'Nuphar lutea', 4, 1, 8, 8)");
        // The keylist would keep an earlier list without the reload, and the taxa just inserted
        // would not be found.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // cached per context
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (37101, 37100, 4, 1)");
        // try-with-resources ends the message capture once the assertions on it are done.
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "OFW_PROBE");
                ViewPanel probes = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "OFW_PROBE".equals(p.getViewName())).get(0);
                probes.refresh();
                int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", 37101L));
                probes.getJTable().setRowSelectionInterval(row, row);
                ViewPanel values = probes.getDetailPanel("Messwerte");
                ViewModel m = values.getViewModel();
                CmdPanelProbeTest.own(values, "Neu").doClick();
                // For a component-4 sample, "Neu" switches to tab 1.
                assertEquals(1, values.getXTabbedPane().getTabbedPane().getSelectedIndex()); // the macrophytes' tab
                // Drops model row 0 before the taxa are entered by number and by dialog. The
                // stored rows afterwards are only 37003 and 37005.
                m.deleteRow(0);
                // The DV number field is the first text field whose class is XJTextField.
                JTextField dvNr = TestHost.find(values, JTextField.class, f -> f.getClass().getSimpleName().equals("XJTextField")).get(0);
                for (String typed : new String[] {"37001", "99999"}) {
                    dvNr.setText(typed);
                    for (var l : dvNr.getKeyListeners()) {
                        // Enter is sent by calling each key listener with a typed '\n'. 37001 adds
                        // Chara, while 99999 matches no taxon and leaves no stored row.
                        l.keyTyped(new KeyEvent(dvNr, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
                    }
                }
                // This is queued before the "Taxa" click below, which opens a modal dialog. It
                // selects Nuphar (37005) in the dialog's OFW_TAXA panel and presses "Hinzufügen".
                SwingUtilities.invokeLater(() -> { // the user in the taxa dialog: picks Nuphar, "Hinzufügen"
                    for (Window w : Window.getWindows()) {
                        List<ViewPanel> taxa = TestHost.find(w, ViewPanel.class, p -> "OFW_TAXA".equals(p.getViewName()));
                        if (w instanceof JDialog && w.isShowing() && !taxa.isEmpty()) {
                            int r = taxa.get(0).getJTable().convertRowIndexToView(
                                    ViewModels.findRowByValue(taxa.get(0).getViewModel(), "DV_NR", 37005));
                            taxa.get(0).getJTable().setRowSelectionInterval(r, r);
                            TestHost.button(taxa.get(0), "Hinzufügen").doClick();
                        }
                    }
                });
                TestHost.button(values, "Taxa").doClick();
                int chara = ViewModels.findRowByValue(m, "DV_NR", 37001);
                // "Puppe" is stored as FORM_NR 4, as the expected row for 37003 shows.
                edit(values, chara, "FORM_NR", "Puppe");
                // Changing the taxon would otherwise reset the form. 4 stays because it fits
                // Nitella's forms.
                edit(values, chara, "TAXON_NAME", "Nitella flexilis"); // Puppe fits Nitella's forms: kept
                edit(values, chara, "MESSWERT", "3");
                // Depth range "7" is refused: stopCellEditing returns false and the editor stays
                // open. It must be cancelled before the next edit.
                assertEquals(false, edit(values, chara, "TIEFE_BEREICH", "7"));
                values.getJTable().getCellEditor().cancelCellEditing();
                edit(values, chara, "TIEFE_BEREICH", "2");
                // "gut" is stored as MZB_GKL_NR 2.
                edit(values, chara, "MZB_GKL_NR", "gut");
                // After the class is set, the column gives the row a table colour.
                assertNotNull(m.getColumnDesc(m.findColumn("MZB_GKL_NR")).getTableColor(chara));
                CmdPanelProbeTest.own(values, "Speichern").doClick();
            });
            // The refused depth range is the only message shown during the whole test.
            assertEquals(List.of("Der eingegebene Wert ist ein ungültiger Schlüssel"), dialogs.messages);
        }
        // Chara became Nitella (37003) with form 4, depth 2, class 2 and value 3.0. Nuphar (37005)
        // keeps its own form 8 and nothing else.
        assertEquals(List.of("37003 4 2 2 3.0", "37005 8 null null null"), db.queryForList("select DV_NR || ' ' || FORM_NR"
                + " || ' ' || nvl(TIEFE_BEREICH, 'null') || ' ' || nvl(CAST(MZB_GKL_NR AS VARCHAR), 'null') || ' '"
                + " || nvl(CAST(MESSWERT AS VARCHAR), 'null') from OFW_MESSWERT where PROB_NR=37101 order by DV_NR", String.class));
    }

    /** "Kopieren" of an open sample's value stores the copy under that sample; a released sample takes no copy. */
    @Test
    void copyStaysWithItsSample() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (37561, 'Gammarus roeselii', 1, 1),"
                + " (37562, 'Asellus aquaticus', 1, 1)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        // 37563 has status 1 and 37564 status 2. Each holds one value of Gammarus.
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (37563, 37560, 1, 1),"
                + " (37564, 37560, 1, 2)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, FORM_NR) values (37565, 37563, 37561, 4, 2),"
                + " (37566, 37564, 37561, 6, 2)");
        List<Integer> rows = new java.util.ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            for (long probNr : new long[] {37563L, 37564L}) {
                int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", probNr));
                probes.getJTable().setRowSelectionInterval(row, row);
                ViewPanel values = probes.getDetailPanel("Messwerte");
                // Selects the sample's only value before "Kopieren".
                values.getJTable().setRowSelectionInterval(0, 0);
                CmdPanelProbeTest.own(values, "Kopieren").doClick();
                // Records the row count after copying: 2 for 37563, where the copy was added, and
                // 1 for 37564, which takes none.
                rows.add(values.getViewModel().getRowCount());
                if (probNr == 37563L) {
                    // Model row 1 is the copy; giving it another taxon makes it distinguishable in
                    // the database.
                    edit(values, 1, "TAXON_NAME", "Asellus aquaticus");
                    CmdPanelProbeTest.own(values, "Speichern").doClick();
                }
            }
        });
        assertEquals(List.of(2, 1), rows);
        // The copy is stored under 37563 with the copied value 4.0.
        assertEquals(List.of("37563 37562 4.0"), db.queryForList("select PROB_NR || ' ' || DV_NR || ' ' || MESSWERT"
                + " from OFW_MESSWERT where DV_NR=37562", String.class));
    }

    /** With two samples selected, "Kopieren" of a value of the second stores the copy under the second. */
    @Test
    void copyOfSecondSampleStaysWithIt() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (59131, 'Baetis muticus', 1, 1),"
                + " (59132, 'Ecdyonurus venosus', 1, 1)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (59133, 59130, 1, 1),"
                + " (59134, 59130, 1, 1)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, FORM_NR) values (59135, 59133, 59131, 3, 2),"
                + " (59136, 59134, 59131, 7, 2)");
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            // Both samples are selected, so the detail panel shows the values of both.
            probes.getJTable().clearSelection();
            for (long probNr : new long[] {59133L, 59134L}) {
                int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", probNr));
                probes.getJTable().addRowSelectionInterval(row, row);
            }
            ViewPanel values = probes.getDetailPanel("Messwerte");
            // Value 59136 belongs to the second sample, 59134.
            int second = ViewModels.findRowByValue(values.getViewModel(), "MW_NR", 59136L);
            values.getJTable().setRowSelectionInterval(values.getJTable().convertRowIndexToView(second),
                    values.getJTable().convertRowIndexToView(second));
            CmdPanelProbeTest.own(values, "Kopieren").doClick();
            // The copy is the last model row.
            edit(values, values.getViewModel().getRowCount() - 1, "TAXON_NAME", "Ecdyonurus venosus");
            CmdPanelProbeTest.own(values, "Speichern").doClick();
        });
        // The copy carries 59134 and value 7.0, not the first sample's 3.0.
        assertEquals(List.of("59134 7.0"), db.queryForList("select PROB_NR || ' ' || MESSWERT from OFW_MESSWERT where DV_NR=59132",
                String.class));
    }

    @Test
    void qsTabShowsNamesAsMesswerteTab() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (37201, 'Baetis rhodani', 1, 1)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (37202, 37200, 1, 1)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, FORM_NR, MZB_GKL_NR) values (37203, 37202, 37201, 5, 2, 2)");
        List<String> shown = new java.util.ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", 37202L));
            probes.getJTable().setRowSelectionInterval(row, row);
            for (String tab : new String[] {"Messwerte", "QS"}) {
                ViewPanel values = probes.getDetailPanel(tab);
                for (String column : new String[] {"TAXON_NAME", "FORM_NR", "MZB_GKL_NR"}) {
                    shown.add(TestHost.shownText(values.getJTable(), 0, values.getViewModel().findColumn(column)));
                }
            }
        });
        // Each tab contributes three texts: FORM_NR 2 shows "Larve" and MZB_GKL_NR 2 shows "gut".
        assertEquals(List.of("Baetis rhodani", "Larve", "gut", "Baetis rhodani", "Larve", "gut"), shown);
    }

    /** "Neu" with a taxon that the sample holds already in the same form (the taxon's own): refused where it is entered. */
    @Test
    void duplicateTaxonIsRefused() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR, FORM_NR) values"
                + " (59171, 'Hydropsyche siltalai', 1, 1, 2)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, M_BIOKOMPONENTE, PROB_STATUS_NR) values (59172, 59170, 1, 1)");
        // The sample already holds Hydropsyche in form 2, the taxon's own FORM_NR.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, FORM_NR) values (59173, 59172, 59171, 3, 2)");
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                ViewPanel probes = TestHost.openView("OFW_PROBE");
                int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", 59172L));
                probes.getJTable().setRowSelectionInterval(row, row);
                ViewPanel values = probes.getDetailPanel("Messwerte");
                CmdPanelProbeTest.own(values, "Neu").doClick();
                // "Neu" selects the new row. Its view index is converted to the model row that
                // edit expects.
                edit(values, values.getJTable().convertRowIndexToModel(values.getJTable().getSelectedRow()), "TAXON_NAME",
                        "Hydropsyche siltalai");
                CmdPanelProbeTest.own(values, "Speichern").doClick();
            });
            // The save gives exactly one message, which names the taxon with form "Larve".
            assertEquals(1, dialogs.messages.size(), dialogs.messages.toString());
            assertTrue(dialogs.messages.get(0).contains("Hydropsyche siltalai,Larve,unbestimmt,false"), dialogs.messages.get(0));
        }
        // No second row with the same taxon and form was stored.
        assertEquals(1, db.queryForObject("select count(*) from OFW_MESSWERT where PROB_NR=59172 and DV_NR=59171 and FORM_NR=2",
                Integer.class));
    }

    /** Types the value into the cell's editor (a text field, or the taxon's combo box) and ends editing. */
    static boolean edit(ViewPanel panel, int row, String column, String value) {
        JTable t = panel.getJTable();
        // row and the column index are model indices, so both are converted to view indices before
        // editing.
        t.editCellAt(t.convertRowIndexToView(row), t.convertColumnIndexToView(panel.getViewModel().findColumn(column)));
        Component editor = t.getEditorComponent();
        // The taxon column edits through a combo box, which takes the value by item; other columns
        // use text components.
        if (editor instanceof JComboBox) {
            ((JComboBox<?>) editor).setSelectedItem(value);
        } else {
            ((JTextComponent) editor).setText(value);
        }
        // Returns false when the editor refuses the value. In that case editing continues until it
        // is cancelled.
        return t.getCellEditor().stopCellEditing();
    }
}
