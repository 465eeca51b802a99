/*
 * Tests the PERLA_PROBE sample list and its taxa editing. It covers derived columns such as
 * C_GESAMT and the individual sums, which cells are editable, and how changes in the default taxa
 * detail recompute INDIVIDUEN and IDV_SUM_GESAMT. Each test inserts sites, sampling events,
 * samples, taxa and measurements with JDBC and runs the Swing steps on the event dispatch thread.
 * It then checks the view models there or the database afterwards.
 */
package wfis.perla.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.IntStream;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import wfis.perla.view.panel.DefaultPerlaViewPanel;
import xcnf.core.app.Main;
import xcnf.core.context.XCNFProperties;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The PERLA sample list: a sample is complete when all its checks are, its taxa are summed, the area is MZB only. */
class ProbeModelTest {

    @Test
    void sampleListShowsCompletenessSumsAndEditableArea() throws Exception {
        TestHost.start();
        // Sample 9801 has all four checks set and 9802 lacks C_TAXA, so only 9801 is expected to
        // be complete.
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, M_BIOKOMPONENTE, C_DATUM, C_TAXA, C_PHYS, C_FOTOS) values"
                + " (9801, 1, true, true, true, true), (9802, 128, true, false, true, true)");
        // All three measurements belong to 9802. The expected IDV_SUM_DIATOMEEN of 300 is 180 +
        // 120, which leaves out the row with ORIGINAL false and value 50.
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT, ORIGINAL)"
                + " values (9801, 9802, 128, 14, 180, true), (9802, 9802, 128, 14, 120, true), (9803, 9802, 128, 14, 50, false)");
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            ViewModel m = probe.getViewModel();
            int mzb = ViewModels.findRowByValue(m, "PROB_NR", 9801L);
            int dia = ViewModels.findRowByValue(m, "PROB_NR", 9802L);
            assertEquals(Boolean.TRUE, ViewModels.getValueAt(m, mzb, "C_GESAMT"));
            assertEquals(Boolean.FALSE, ViewModels.getValueAt(m, dia, "C_GESAMT"));
            assertEquals(300, ViewModels.getValueAt(m, dia, "IDV_SUM_DIATOMEEN"));
            // BEPROBTE_FLAECHE is expected editable for the sample with biocomponent 1 and
            // read-only for the one with 128.
            assertTrue(m.isCellEditable(mzb, m.findColumn("BEPROBTE_FLAECHE")));
            assertFalse(m.isCellEditable(dia, m.findColumn("BEPROBTE_FLAECHE")));
        });
    }

    /** MZB taxa of a running-water site count for the individuals (an exuvia not); Thuringia: the lab factor is editable. */
    @Test
    void mzbSampleOfRunningWaterSumsItsIndividuals() throws Exception {
        TestHost.start();
        // The two sites differ only in M_MST_TYP (256 and 8192). Each has one sampling event and
        // one sample with biocomponent 1.
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR, M_MST_TYP) values (9811, 9811, 256), (9811, 9812, 8192)");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR) values (9811, 9811, 9811), (9812, 9811, 9812)");
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE) values (9811, 9811, 1), (9812, 9812, 1)");
        TestHost.jdbc().update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR) values (98111, 'Baetis', 450, 1),"
                + " (98112, 'Gammarus', 300, 1)");
        // Sample 9811 has counts 12 (FORM_NR 2), 30 (FORM_NR 256) and 4 (FORM_NR 16). The expected
        // sum 42 is 12 + 30, so the FORM_NR 16 row is left out. Sample 9812 has a count of 7 but
        // is expected to sum to 0.0.
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT, INDIVIDUEN,"
                + " FORM_NR, ORIGINAL) values (9811, 9811, 98111, 1, 1, 12, 12, 2, 1), (9812, 9811, 98112, 1, 1, 30, 30, 256, 1),"
                + " (9813, 9811, 98111, 1, 1, 4, 4, 16, 1), (9814, 9812, 98111, 1, 1, 7, 7, 2, 1)");
        // The shared dstid setting is switched to "300" for this test and restored in finally, so
        // later tests on the same host see the old value.
        Properties settings = TestHost.start().getInstance(XCNFProperties.class);
        String dstid = settings.getProperty("dstid");
        settings.setProperty("dstid", "300");
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "PERLA_PROBE");
                ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
                // The sample list is expected to be a DefaultPerlaViewPanel.
                assertTrue(probe instanceof DefaultPerlaViewPanel);
                probe.refresh();
                ViewModel m = probe.getViewModel();
                int fl = ViewModels.findRowByValue(m, "PROB_NR", 9811L);
                int see = ViewModels.findRowByValue(m, "PROB_NR", 9812L);
                assertEquals(42.0, ViewModels.getValueAt(m, fl, "IDV_SUM_GESAMT"));
                assertEquals(0.0, ViewModels.getValueAt(m, see, "IDV_SUM_GESAMT"));
                // With dstid 300, LABOR_FAKTOR is expected editable on sample 9811 and read-only
                // on 9812.
                assertTrue(m.isCellEditable(fl, m.findColumn("LABOR_FAKTOR")));
                assertFalse(m.isCellEditable(see, m.findColumn("LABOR_FAKTOR")));
            });
        } finally {
            settings.setProperty("dstid", dstid);
        }
    }

    /** The MZB taxa edit opens from the sample (its default link): a count changed there gives the individuals per m²
     *  and the sample's sum; the tab "Messwerte" shows them and takes no edit, new or pasted row or deletion of its
     *  own. */
    @Test
    void taxaEditOfSampleRecomputesIndividualsAndSum() throws Exception {
        // Sample 28400 has area 2.5, so the stored INDIVIDUEN are 40 / 2.5 = 16 and 25 / 2.5 = 10.
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR, M_MST_TYP) values (28400, 28400, 256)");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR) values (28400, 28400, 28400)");
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE, BEPROBTE_FLAECHE) values (28400, 28400, 1, 2.5)");
        TestHost.jdbc().update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR) values (28401, 'Baetis H2', 450, 1),"
                + " (28402, 'Gammarus H2', 300, 1)");
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT,"
                + " INDIVIDUEN, FORM_NR, ORIGINAL) values (28401, 28400, 28401, 1, 1, 40, 16, 2, 1), (28402, 28400, 28402, 1, 1, 25, 10, 2, 1)");
        // Carries values out of the lambda, which can assign to array elements but not to local
        // variables. They are asserted after the EDT block.
        Object[] sum = new Object[4];
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            ViewModel m = probe.getViewModel();
            // The selected row decides which sample's details open. The model index is converted
            // to a view index first.
            int row = probe.getJTable().convertRowIndexToView(ViewModels.findRowByValue(m, "PROB_NR", 28400L));
            probe.getJTable().setRowSelectionInterval(row, row);
            ViewPanel tab = probe.getDetailPanel("Messwerte");
            // Opens the default detail, the taxa edit, for the selected sample.
            ViewPanel taxa = probe.openDefaultDetail(false);
            // Changes the MESSWERT of 28401 from 40 to 50. After saving, INDIVIDUEN should be 50 /
            // 2.5 = 20 and the sample's sum 20 + 10 = 30.
            taxa.getJTable().setValueAt(50.0, taxa.getJTable().convertRowIndexToView(ViewModels.findRowByValue(
                    taxa.getViewModel(), "MW_NR", 28401L)), taxa.getJTable().convertColumnIndexToView(taxa.getViewModel().findColumn("MESSWERT")));
            TestHost.button(taxa, "Speichern").doClick();
            // Read from the sample model that is still open, so the sum has to be refreshed there
            // by the save in the taxa edit.
            sum[0] = ViewModels.getValueAt(m, ViewModels.findRowByValue(m, "PROB_NR", 28400L), "IDV_SUM_GESAMT");
            int shown = ViewModels.findRowByValue(tab.getViewModel(), "MW_NR", 28401L);
            sum[1] = ViewModels.getValueAt(tab.getViewModel(), shown, "INDIVIDUEN");
            int view = tab.getJTable().convertRowIndexToView(shown);
            // True if any cell of the tab's row is editable; the test expects none.
            sum[2] = IntStream.range(0, tab.getJTable().getColumnCount()).anyMatch(c -> tab.getJTable().isCellEditable(view, c));
            // Delete, new, copy and paste are all tried on the selected row of the tab. None may
            // change its model, so both rows survive the save.
            tab.getJTable().setRowSelectionInterval(view, view);
            TestHost.button(tab, "Löschen").doClick();
            TestHost.button(tab, "Neu").doClick();
            TestHost.button(tab, "Zeilen kopieren").doClick();
            TestHost.button(tab, "Zeilen einfügen").doClick();
            sum[3] = tab.getViewModel().isModified(); // else the next change of the sample saves it
            TestHost.button(tab, "Speichern").doClick();
        });
        // Both measurements remain, and the stored INDIVIDUEN is the recomputed 20.
        assertEquals(List.of(28401L, 28402L), TestHost.jdbc().queryForList("select MW_NR from PERLA_MESSWERT where PROB_NR=28400"
                + " order by MW_NR", Long.class));
        assertEquals(20.0, TestHost.jdbc().queryForObject("select INDIVIDUEN from PERLA_MESSWERT where MW_NR=28401", Double.class));
        assertEquals(30.0, sum[0]);
        assertEquals(20.0, sum[1]);
        assertEquals(false, sum[2]);
        assertEquals(false, sum[3]);
    }

    /** A taxon chosen in the taxa edit, on a new row ("Neu", count 9 at 1.25 m²) or in place of a row's taxon, is stored
     *  with its values and counts for the sample's sum. */
    @Test
    void taxaEditStoresChosenTaxa() throws Exception {
        // Sample 34310 has area 1.25 and one measurement of taxon 34312 with count 15 and
        // INDIVIDUEN 12, which is 15 / 1.25.
        TestHost.jdbc().update("insert into PERLA_MST (EXPORT_NR, MST_NR, M_MST_TYP) values (34310, 34310, 256)");
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR) values (34310, 34310, 34310)");
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, PN_NR, M_BIOKOMPONENTE, BEPROBTE_FLAECHE) values (34310, 34310, 1, 1.25)");
        // The taxa carry FORM_NR and LFT_NR, with LFT_NR 6 and 7 for the two that get chosen. The
        // stored rows are expected to take these from the chosen taxon.
        TestHost.jdbc().update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, STATUS_NR, BIOKOMPONENTE_NR, FORM_NR, KATEGORIE_3,"
                + " KATEGORIE_4, LFT_NR) values (34311, 'Rhyacophila H3', 450, 1, 1, 2, 3, 4, 6), (34312, 'Baetis H3', 450, 1, 1, 2, 1, 2, 5),"
                + " (34313, 'Gammarus H3', 300, 1, 1, 2, NULL, NULL, 7)");
        // The keylist is reloaded after the taxa insert, so the taxon column can resolve the new
        // entries.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // new taxa
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT,"
                + " INDIVIDUEN, FORM_NR, LFT_NR, ORIGINAL) values (34311, 34310, 34312, 1, 1, 15, 12, 2, 5, 1)");
        Object[] sum = new Object[1];
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_PROBE");
            ViewPanel probe = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_PROBE".equals(p.getViewName())).get(0);
            probe.refresh();
            ViewModel pm = probe.getViewModel();
            int row = probe.getJTable().convertRowIndexToView(ViewModels.findRowByValue(pm, "PROB_NR", 34310L));
            probe.getJTable().setRowSelectionInterval(row, row);
            ViewPanel taxa = probe.openDefaultDetail(false);
            JTable t = taxa.getJTable();
            ViewModel m = taxa.getViewModel();
            // The taxon column takes the DV_NR key. The existing row switches to 34313, keeping
            // count 15 and INDIVIDUEN 12 but taking LFT_NR 7.
            t.setValueAt(34313, t.convertRowIndexToView(ViewModels.findRowByValue(m, "MW_NR", 34311L)),
                    t.convertColumnIndexToView(m.findColumn("TAXON_NAME")));
            // "Neu" leaves the new row selected, and its view index is used for the following
            // edits.
            TestHost.button(taxa, "Neu").doClick();
            int neu = t.getSelectedRow();
            t.setValueAt(34311, neu, t.convertColumnIndexToView(m.findColumn("TAXON_NAME")));
            t.setValueAt(1, neu, t.convertColumnIndexToView(m.findColumn("DIMENSION_NR")));
            // A count of 9 on 1.25 m² gives INDIVIDUEN 9 / 1.25 = 7.2, so the sum becomes 12 + 7.2
            // = 19.2.
            t.setValueAt(9.0, neu, t.convertColumnIndexToView(m.findColumn("MESSWERT")));
            TestHost.button(taxa, "Speichern").doClick();
            sum[0] = ViewModels.getValueAt(pm, ViewModels.findRowByValue(pm, "PROB_NR", 34310L), "IDV_SUM_GESAMT");
        });
        // Ordering by MW_NR<>34311 puts the changed row first, since false sorts before true, and
        // the new row after it.
        List<Map<String, Object>> rows = TestHost.jdbc().queryForList("select DV_NR, MESSWERT, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR,"
                + " LFT_NR, ORIGINAL from PERLA_MESSWERT where PROB_NR=34310 order by MW_NR<>34311");
        assertEquals(Map.of("DV_NR", 34313, "MESSWERT", 15.0, "INDIVIDUEN", 12.0, "BIOKOMPONENTE_NR", 1, "FORM_NR", 2, "LFT_NR", 7,
                "ORIGINAL", 1), rows.get(0));
        assertEquals(Map.of("DV_NR", 34311, "MESSWERT", 9.0, "INDIVIDUEN", 7.2, "BIOKOMPONENTE_NR", 1, "FORM_NR", 2, "LFT_NR", 6,
                "ORIGINAL", 1), rows.get(1));
        assertEquals(19.2, sum[0]);
    }
}
