/*
 * Tests "Daten übernehmen" of the PERLA_PROBE_IMPORT view. Each test seeds FIS master rows (site,
 * sampling site, order) and a PERLA export with sampling events and samples, then opens the view
 * filtered to that export. It ticks IMPORT_PROBENAHME and IMPORT_PROBE on model rows found by
 * row(), selects rows and clicks the button. The assertions then check the new FIS rows, which are
 * found by site and timestamp, and the PERLA rows that remain.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import wfis.view.model.ProbeImportModel;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** "Daten übernehmen": an imported PERLA sample goes with its sampling event, physiography, taxa, result and documents
 * into the FIS tables; the PERLA rows still used stay; a sample of a site unknown to FIS cannot be ticked. */
class CmdPanelProbeImportTest {

    @Test
    void selectedSampleIsTransferredWithItsSamplingEvent() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (9661, 'Mühlbach 96')");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (9661, 9661)");
        db.update("insert into OFW_AUFTRAG (AUFTRAG_NR, NAME) values (9661, 'MZB 2024')");
        db.update("insert into PERLA_EXPORT (EXPORT_NR) values (9661)");
        db.update("insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR) values (9661, 9661)");
        // Event 9662 points at site and sampling site 9669, which have no FIS rows; its sample
        // 9663 is the unknown-site case.
        db.update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PNST_NR, DATUM) values"
                + " (9661, 9661, 9661, 9661, TIMESTAMP '2024-05-06 10:30:00'), (9662, 9661, 9669, 9669, TIMESTAMP '2024-05-07 09:00:00')");
        // Samples 9661 and 9662 share event 9661, and only 9661 is ticked later, so the event must
        // stay in PERLA for 9662.
        db.update("insert into PERLA_PROBE (PROB_NR, PN_NR, AUFTRAG_NR, PNST_NR, M_BIOKOMPONENTE, BEMERKUNG, C_PHYS) values"
                + " (9661, 9661, 9661, 9661, 3, 'trüb', true), (9662, 9661, 9661, 9661, 12, null, true),"
                + " (9663, 9662, 9661, 9669, 3, null, true)");
        // Ordering by DV_NR later yields 5 then 12.
        db.update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, MESSWERT, DIMENSION_NR) values (9661, 9661, 9661, 5, 8),"
                + " (9662, 9661, 9662, 12, 8)");
        db.update("insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, WASSERTEMP) values (9661, 12.5)");
        db.update("insert into PERLA_PROBE_AUSW (PROB_NR, ZK_DEGRADATION) values (9661, 2)");
        db.update("insert into PERLA_DOCUMENT (DOCUMENT_ID, IMPORT_FILENAME) values ('d-9661', 'ufer.jpg')");
        db.update("insert into PERLA_ZT_PROBE_DOCUMENT (PROB_NR, DOCUMENT_ID, DOCUMENT_ANNOTATION_NR) values (9661, 'd-9661', 7)");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("PERLA_PROBE_IMPORT")
                    .andWhere("PN.EXPORT_NR=9661").generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            int unknownSite = row(model, 9663);
            assertFalse(model.isCellEditable(unknownSite, model.findColumn("IMPORT_PROBENAHME")));
            assertEquals(Color.RED, ((ProbeImportModel) model).getTableColor(unknownSite, 0));
            int row = row(model, 9661);
            model.setValueAt(true, row, model.findColumn("IMPORT_PROBENAHME"));
            model.setValueAt(true, row, model.findColumn("IMPORT_PROBE"));
            int view = panel.getJTable().convertRowIndexToView(row);
            panel.getJTable().setRowSelectionInterval(view, view);
            TestHost.button(panel, "Daten übernehmen").doClick();
        });
        // The FIS event number is looked up by site and timestamp, not assumed equal to the PERLA
        // PN_NR.
        Long pnNr = db.queryForObject("select PN_NR from GEW_PROBENAHME where MST_NR=9661 and DATUM=TIMESTAMP '2024-05-06 10:30:00'",
                Long.class);
        Map<String, Object> probe = db.queryForMap("select * from OFW_PROBE where PN_NR=?", pnNr);
        // List equality compares types as well, so M_BIOKOMPONENTE must come back as Integer 3,
        // the status as 1, and AUFTRAG_NR as Long.
        assertEquals(List.of(3, 1, "trüb", 9661L), List.of(probe.get("M_BIOKOMPONENTE"), probe.get("PROB_STATUS_NR"),
                probe.get("BEMERKUNG"), probe.get("AUFTRAG_NR")));
        // Transferring creates a PERLA_IMPORT row for the export, and its reference is stamped on
        // the sample and the physiography.
        String importRef = db.queryForObject("select IMPORT_REF from PERLA_IMPORT where EXPORT_NR=9661", String.class);
        assertEquals(importRef, probe.get("IMPORT_REF"));
        assertEquals(Map.of("WASSERTEMP", 12.5, "IMPORT_REF", importRef),
                db.queryForMap("select WASSERTEMP, IMPORT_REF from OFW_PHYSIOGRAFIE_FL where PN_NR=?", pnNr));
        Object probNr = probe.get("PROB_NR");
        assertEquals(List.of(5.0, 12.0), db.queryForList("select MESSWERT from OFW_MESSWERT where PROB_NR=? order by DV_NR",
                Double.class, probNr));
        assertEquals(2, db.queryForObject("select ZK_DEGRADATION from OFW_PROBE_AUSW where PROB_NR=?", Integer.class, probNr));
        // The URL keeps the ${perla.documents} placeholder literally and appends the document id.
        assertEquals(Map.of("IMPORT_FILENAME", "ufer.jpg", "DOCUMENT_URL", "file:///${perla.documents}/d-9661"),
                db.queryForMap("select IMPORT_FILENAME, DOCUMENT_URL from OFW_ZT_PROBE_DOCUMENT where PROB_NR=?", probNr));
        // Only the transferred sample 9661 leaves PERLA_PROBE; 9662 shares the event but was not
        // ticked, and 9663 could not be.
        assertEquals(List.of(9662L, 9663L), db.queryForList("select PROB_NR from PERLA_PROBE where PROB_NR between 9661 and 9663"
                + " order by PROB_NR", Long.class)); // the others stay, and so does their sampling event
        // 0 values and 0 document rows remain for 9661, and both events stay, because 9661 is
        // still used by sample 9662.
        assertEquals(List.of(0, 0, 2), List.of(db.queryForObject("select count(*) from PERLA_MESSWERT where PROB_NR=9661", Integer.class),
                db.queryForObject("select count(*) from PERLA_DOCUMENT where DOCUMENT_ID='d-9661'", Integer.class),
                db.queryForObject("select count(*) from PERLA_PN where EXPORT_NR=9661", Integer.class)));
    }

    @Test
    void sampleWithoutSamplingEventLeavesEarlierTransfersOfTheRun() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_MST (MST_NR, NAME) values (67841, 'Mühlbach 678')");
        db.update("insert into GEW_PNST (PNST_NR, MST_NR) values (67841, 67841)");
        db.update("insert into OFW_AUFTRAG (AUFTRAG_NR, NAME) values (67841, 'MZB 2024')");
        db.update("insert into PERLA_EXPORT (EXPORT_NR) values (67841)");
        db.update("insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR) values (67841, 67841)");
        db.update("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PNST_NR, DATUM) values"
                + " (67841, 67841, 67841, 67841, TIMESTAMP '2024-06-03 10:00:00'), (67842, 67841, 67841, 67841, TIMESTAMP '2024-06-04 10:00:00')");
        db.update("insert into PERLA_PROBE (PROB_NR, PN_NR, AUFTRAG_NR, PNST_NR, M_BIOKOMPONENTE, C_PHYS) values"
                + " (67841, 67841, 67841, 67841, 3, true), (67842, 67842, 67841, 67841, 3, true)");
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("PERLA_PROBE_IMPORT")
                    .andWhere("PN.EXPORT_NR=67841").generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            model.setValueAt(true, row(model, 67841), model.findColumn("IMPORT_PROBENAHME"));
            model.setValueAt(true, row(model, 67841), model.findColumn("IMPORT_PROBE"));
            model.setValueAt(true, row(model, 67842), model.findColumn("IMPORT_PROBE")); // its sampling event is not in FIS
            // Both rows are selected so the run processes 67841 first and then 67842.
            panel.getJTable().selectAll();
            TestHost.button(panel, "Daten übernehmen").doClick();
        });
        String importRef = db.queryForObject("select IMPORT_REF from PERLA_IMPORT where EXPORT_NR=67841", String.class);
        // Exactly one FIS sample at site 67841 remains, and it carries the import reference.
        assertEquals(List.of(importRef), db.queryForList("select P.IMPORT_REF from OFW_PROBE P join GEW_PROBENAHME G"
                + " on G.PN_NR=P.PN_NR where G.MST_NR=67841", String.class));
        // The untransferable sample stays in PERLA while 67841 is removed.
        assertEquals(List.of(67842L), db.queryForList("select PROB_NR from PERLA_PROBE where PROB_NR between 67841 and 67842",
                Long.class));
    }

    /**
     * Scans the model rows linearly and compares through Number, so Integer and Long columns match
     * alike; a missing number fails the test with an AssertionError that names it.
     */
    private static int row(ViewModel model, long probNr) {
        for (int row = 0; row < model.getRowCount(); row++) {
            if (((Number) model.getValueAt(row, model.findColumn("PROB_NR"))).longValue() == probNr) {
                return row;
            }
        }
        throw new AssertionError("no row " + probNr);
    }
}
