/*
 * Tests the PTI tab of the combined-sample view GEW_KOMBI_PROBE: creating PTI samples from
 * selected combined samples, exporting them to an xlsx file, and adding a PTI sample by hand. The
 * export tests hand a temp file path through the xcnf.dialogs.file property, clear it in finally,
 * and read the sheet Daten with CmdPanelProbeTest.sheet as pipe-separated lines. Taxa are inserted
 * before the taxon keylist is flagged for reload, and results are checked over JDBC once the EDT
 * work is done.
 */
package was;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import was.bio.CmdPanelProbeTest;
import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The PTI sample of a combined sample gets the mean MZB individuals of its samples; the export lists them per type. */
class PtiCmdPanelTest {

    @Test
    void ptiSampleIsMadeAndExported() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR, ALT_WRRL_TYP_NR) values (31001, 'Potamon', 105, 116)");
        // 31003 is an old taxon whose DV_NR_NEU points to 31002; the expected means below count
        // its individuals toward Baetis rhodani.
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, BIOKOMPONENTE_NR, STATUS_NR, DV_NR_NEU) values"
                + " (31001, 'Gammarus roeselii', 430, 1, 1, null), (31002, 'Baetis rhodani', 400, 1, 1, null),"
                + " (31003, 'Baetis alt', 400, 1, 1, 31002)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // cached per context
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, DATUM, BEPROBTE_FLAECHE) values"
                + " (31101, 31001, DATE '2023-06-01', 1.25), (31102, 31001, DATE '2023-06-02', 1.25)");
        // Individuals per sample: 31101 has 10 of 31001 and 4 of 31002, and 31102 has 20 of 31001
        // and 6 of 31003.
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, INDIVIDUEN, BIOKOMPONENTE_NR,"
                + " FORM_NR) values (31401, 31101, 31001, 10, 8, 10, 1, 1), (31402, 31101, 31002, 4, 8, 4, 1, 1),"
                + " (31403, 31102, 31001, 20, 8, 20, 1, 1), (31404, 31102, 31003, 6, 8, 6, 1, 1)");
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR) values (31301, 31001), (31302, 31001)"); // 31302: no samples
        // Only 31301 has member samples: 31101 at rank 1 and 31102 at rank 2.
        db.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, RANG) values (31301, 31101, 1), (31301, 31102, 2)");
        File xlsx = File.createTempFile("pti", ".xlsx");
        System.setProperty("xcnf.dialogs.file", xlsx.toString());
        try {
            TestHost.onEdt(() -> {
                Main.openView(TestHost.start(), "GEW_KOMBI_PROBE");
                ViewPanel kombi = TestHost.find(TestHost.desktop(), ViewPanel.class,
                        p -> "GEW_KOMBI_PROBE".equals(p.getViewName())).get(0);
                kombi.refresh();
                // Both combined samples are added to the selection, so the create button meets one
                // with samples and one without.
                for (long k : new long[] {31301, 31302}) {
                    int row = kombi.getJTable().convertRowIndexToView(ViewModels.findRowByValue(kombi.getViewModel(), "KOMBI_NR", k));
                    kombi.getJTable().addRowSelectionInterval(row, row);
                }
                ViewPanel pti = kombi.getDetailPanel("PTI");
                // Creation runs before export, and selectAll then marks every PTI row in the tab
                // for the export.
                TestHost.button(pti, "Alle PTI-Proben erstellen/aktualisieren").doClick();
                pti.getJTable().selectAll();
                TestHost.button(pti, "PTI-Probe exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // The PTI sample is found by its markers; its date is that of 31101, which is both rank 1
        // and the earlier of the two samples.
        Long pti = db.queryForObject("select PROB_NR from OFW_PROBE where KOMBI_NR=31301 and PTI and BEMERKUNG='PTI-Probe'"
                + " and MST_NR=31001 and DATUM=DATE '2023-06-01'", Long.class);
        // Means over the two samples: 31001 gives (10 + 20) / 2 = 15.0, and 31002 gives (4 + 6) /
        // 2 = 5.0, with the 6 of 31003 counted under 31002.
        assertEquals(List.of("31001 15.0", "31002 5.0"), db.queryForList("select DV_NR || ' ' || INDIVIDUEN from OFW_MESSWERT"
                + " where PROB_NR=? order by DV_NR", String.class, pti));
        // No PTI sample may be made for 31302, which has no member samples.
        assertEquals(0, db.queryForObject("select count(*) from OFW_PROBE where KOMBI_NR=31302", Integer.class));
        String sheet = CmdPanelProbeTest.sheet(xlsx, "Daten");
        // The header gives two columns for each of the types D05 and D10, each labelled with the
        // PTI sample number, and the line under it repeats the type per column.
        assertTrue(sheet.startsWith("DINNo|Taxon_Name|D05:" + pti + "|D05:" + pti + "|D10:" + pti + "|D10:" + pti + "|\n"
                + "Gewässertyp|D05|D05|D10|D10|"), sheet);
        assertTrue(sheet.contains("PTI-Fläche|1,25|1,25|1,25|1,25|"), sheet); // the sampled area keeps its digits
        // Each type block lists the two member samples' counts: 10 and 20 for Gammarus roeselii,
        // and 4 and 6 for Baetis rhodani, the 6 coming from 31003.
        assertTrue(sheet.contains("31001|Gammarus roeselii|10|20|10|20|") && sheet.contains("31002|Baetis rhodani|4|6|4|6|"), sheet);
    }

    /** A site with only the alternative water-body type is exported under that type. */
    @Test
    void exportTakesAlternativeTypeAlone() throws Exception {
        var db = TestHost.jdbc();
        // WRRL_TYP_NR is null and only ALT_WRRL_TYP_NR is set, so the sheet must show D10 as the
        // type.
        db.update("insert into GEW_MST (MST_NR, NAME, WRRL_TYP_NR, ALT_WRRL_TYP_NR) values (67571, 'Potamon alt', null, 116)");
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, SYSTEM_NR, BIOKOMPONENTE_NR, STATUS_NR) values"
                + " (67572, 'Asellus aquaticus', 430, 1, 1)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        // 67573 is an ordinary member of combined sample 67575, and 67574 is already its PTI
        // sample, so the tab has a row to export without running creation.
        db.update("insert into OFW_PROBE (PROB_NR, MST_NR, KOMBI_NR, PTI, BEPROBTE_FLAECHE) values (67573, 67571, null, false, 1.25),"
                + " (67574, 67571, 67575, true, 1.25)");
        db.update("insert into OFW_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR, INDIVIDUEN, BIOKOMPONENTE_NR, FORM_NR)"
                + " values (67576, 67573, 67572, 7, 8, 7, 1, 1)");
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR) values (67575, 67571)");
        db.update("insert into OFW_ZT_KOMBI_PROBE (KOMBI_NR, PROB_NR, RANG) values (67575, 67573, 1)");
        File xlsx = File.createTempFile("pti", ".xlsx");
        System.setProperty("xcnf.dialogs.file", xlsx.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel kombi = TestHost.openView("GEW_KOMBI_PROBE");
                int row = kombi.getJTable().convertRowIndexToView(ViewModels.findRowByValue(kombi.getViewModel(), "KOMBI_NR", 67575L));
                kombi.getJTable().setRowSelectionInterval(row, row);
                ViewPanel pti = kombi.getDetailPanel("PTI");
                pti.getJTable().selectAll();
                TestHost.button(pti, "PTI-Probe exportieren").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        String sheet = CmdPanelProbeTest.sheet(xlsx, "Daten");
        // The count 7 of Asellus aquaticus comes from member sample 67573.
        assertTrue(sheet.contains("Gewässertyp|D10|") && sheet.contains("67572|Asellus aquaticus|7|"), sheet);
    }

    /** "Neu" and "Speichern" in the tab "PTI" make a PTI sample "in Arbeit" (1) of the combined sample: the tab lists it,
     *  and its tab "Messwerte" in "Proben Biologie" takes a value. */
    @Test
    void newRowIsPtiSampleInWork() throws Exception {
        var db = TestHost.jdbc();
        db.update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR, STATUS_NR) values (59161, 'Rhithrogena semicolorata', 1, 1)");
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true);
        db.update("insert into GEW_KOMBI_PROBE (KOMBI_NR, MST_NR) values (59162, 59160)");
        List<Object> listed = new java.util.ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel kombi = TestHost.openView("GEW_KOMBI_PROBE");
            int row = kombi.getJTable().convertRowIndexToView(ViewModels.findRowByValue(kombi.getViewModel(), "KOMBI_NR", 59162L));
            kombi.getJTable().setRowSelectionInterval(row, row);
            ViewPanel pti = kombi.getDetailPanel("PTI");
            KombiPasterTest.ownButton(pti, "Neu").doClick();
            KombiPasterTest.ownButton(pti, "Speichern").doClick();
            // The tab is reloaded before counting, so the saved row must come back from the
            // database.
            pti.refresh();
            listed.add(pti.getViewModel().getRowCount());
        });
        assertEquals(List.of(1), listed);
        // The new sample must carry KOMBI_NR 59162, the PTI flag and status 1.
        Long probNr = db.queryForObject("select PROB_NR from OFW_PROBE where KOMBI_NR=59162 and PTI and PROB_STATUS_NR=1", Long.class);
        TestHost.onEdt(() -> {
            ViewPanel probes = TestHost.openView("OFW_PROBE");
            int row = probes.getJTable().convertRowIndexToView(ViewModels.findRowByValue(probes.getViewModel(), "PROB_NR", probNr));
            probes.getJTable().setRowSelectionInterval(row, row);
            ViewPanel values = probes.getDetailPanel("Messwerte");
            KombiPasterTest.ownButton(values, "Neu").doClick();
            JTable t = values.getJTable();
            // The value is entered as for an ordinary sample: edit TAXON_NAME, pick the taxon in
            // the combo box, commit the edit, then save.
            t.editCellAt(t.getSelectedRow(), t.convertColumnIndexToView(values.getViewModel().findColumn("TAXON_NAME")));
            ((JComboBox<?>) t.getEditorComponent()).setSelectedItem("Rhithrogena semicolorata");
            t.getCellEditor().stopCellEditing();
            KombiPasterTest.ownButton(values, "Speichern").doClick();
        });
        // Exactly one value, with DV_NR 59161, must be stored for the PTI sample.
        assertEquals(List.of(59161), db.queryForList("select DV_NR from OFW_MESSWERT where PROB_NR=?", Integer.class, probNr));
    }
}
