/*
 * Builds PERLA zip archives in a temporary folder from XDE XML entries, with the order under
 * limno2perla and the captured data under perla2limno. It points xcnf.dialogs.file at the archive
 * and clicks "Einlesen" in the PERLA_EXPORT view. The tests then check the imported PERLA tables.
 * xde writes the text of one entry, and entry stores it in the archive.
 */
package wfis.perla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** "Einlesen" of a PERLA XDE file: the order makes the sampling events and samples, the captured data updates them. */
class ImportersTest {

    /** One XDE file: view name, "NAME:TYPE" columns, rows of value texts (null = NULL). */
    private static String xde(String view, String columns, String[]... rows) {
        // The xsi namespace is declared on the root so that null values can be written as xsi:nil.
        StringBuilder b = new StringBuilder("<viewData view=\"" + view + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<viewMetadata viewName=\"" + view + "\"><columnMetadata>");
        for (String c : columns.split(" ")) {
            // Each column is split on ':', so "EXPORT_NR:NUMBER" gives name EXPORT_NR and type
            // NUMBER. A column without a colon throws ArrayIndexOutOfBoundsException.
            b.append("<column name=\"").append(c.split(":")[0]).append("\" type=\"").append(c.split(":")[1]).append("\"/>");
        }
        b.append("</columnMetadata></viewMetadata>");
        for (String[] row : rows) {
            b.append("<data>");
            // Values are matched to columns by position, with no check that the counts agree. They
            // are appended without escaping, so they must not contain XML markup characters.
            for (String v : row) {
                // A null value becomes an empty element marked xsi:nil, which the import reads as
                // NULL.
                b.append(v == null ? "<v xsi:nil=\"true\"/>" : "<v>" + v + "</v>");
            }
            b.append("</data>");
        }
        return b.append("</viewData>").toString();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        // Written as UTF-8, so texts such as "Büro Bach" and "Mühlbach" keep their umlauts.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        // Each entry is closed before the next putNextEntry.
        zip.closeEntry();
    }

    @Test
    void importOfOrderWithCapturedData() throws Exception {
        TestHost.start();
        // The archive's own name is what the import later stores as FILENAME.
        Path file = Files.createTempDirectory("perla").resolve("auftrag9601.zip");
        // The try block closes the zip stream, and with it the archive, before the import reads
        // the file.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            // The limno2perla entries describe the order: export 9601, order, sampling site, site
            // and worker.
            entry(zip, "limno2perla/PERLA_EXPORT.xml", xde("PERLA_EXPORT",
                    "EXPORT_NR:NUMBER PERLA_VERSION:VARCHAR ANZ:NUMBER PN_PER_PNST:NUMBER ADD_PHYS:NUMBER AUFTRAGNEHMER:VARCHAR",
                    new String[] {"9601", "2.1", "1", "1", "1", "Büro Bach"}));
            entry(zip, "limno2perla/PERLA_AUFTRAG.xml", xde("PERLA_AUFTRAG", "AUFTRAG_NR:NUMBER EXPORT_NR:NUMBER M_BIOKOMPONENTE:NUMBER",
                    new String[] {"9601", "9601", "3"}));
            entry(zip, "limno2perla/PERLA_PNST.xml", xde("PERLA_PNST", "PNST_NR:NUMBER EXPORT_NR:NUMBER AUFTRAG_NR:NUMBER MST_NR:NUMBER",
                    new String[] {"9601", "9601", "9601", "9601"}));
            entry(zip, "limno2perla/PERLA_MST.xml", xde("PERLA_MST", "EXPORT_NR:NUMBER MST_NR:NUMBER NAME:VARCHAR M_MST_TYP:NUMBER",
                    new String[] {"9601", "9601", "Mühlbach", "256"}));
            entry(zip, "limno2perla/PERLA_BEARBEITER.xml", xde("PERLA_BEARBEITER", "BEARBEITER_NR:NUMBER EXPORT_NR:NUMBER NAME:VARCHAR",
                    new String[] {"1", "9601", "Meier"}));
            // The perla2limno entries hold the captured data: sampling event 77, sample 88, two
            // measured values, physiography, evaluation and a document.
            entry(zip, "perla2limno/PERLA_PROBENAHME.xml", xde("PERLA_PROBENAHME",
                    "PN_NR:NUMBER MST_NR:NUMBER PNST_NR:NUMBER BIOK_NR:NUMBER RANG:NUMBER DATUM:DATE PROBENEHMER:VARCHAR GCODE:VARCHAR",
                    new String[] {"77", "9601", "9601", "3", "1", "2024-05-06T10:30", "Meier", "G1"}));
            entry(zip, "perla2limno/PERLA_PROBE_EXPORT.xml", xde("PERLA_PROBE_EXPORT",
                    "PROB_NR:NUMBER PN_NR:NUMBER AUFTRAG_NR:NUMBER PNST_NR:NUMBER M_BIOKOMPONENTE:NUMBER BEMERKUNG:VARCHAR"
                    + " BEPROBTE_FLAECHE:NUMBER", new String[] {"88", "77", "9601", "9601", "3", "Probe trüb", "2.5"}));
            entry(zip, "perla2limno/PERLA_MESSWERT_EXPORT.xml", xde("PERLA_MESSWERT_EXPORT", "MW_NR:NUMBER PROB_NR:NUMBER DV_NR:NUMBER"
                    + " TAXON_NAME:VARCHAR DIMENSION_NR:NUMBER MESSWERT:NUMBER FORM_NR:NUMBER GESCHLECHT_NR:NUMBER ORIGINAL:VARCHAR",
                    new String[] {"1", "88", "96011", "Baetis", "1", "25", "2", "0", "x"},
                    new String[] {"2", "88", "96012", "Gammarus", "1", "10", "256", "0", "x"}));
            entry(zip, "perla2limno/PERLA_PHYSIOGRAFIE_FL.xml", xde("PERLA_PHYSIOGRAFIE_FL", "PN_NR:NUMBER NIEDERSCHLAG_NR:NUMBER",
                    new String[] {"77", "2"})); // the order's sampling event has its physiography row already
            entry(zip, "perla2limno/PERLA_PROBE_AUSW_ZOO.xml", xde("PERLA_PROBE_AUSW_ZOO", "PROB_NR:NUMBER ZK_DEGRADATION:NUMBER",
                    new String[] {"88", "2"}));
            entry(zip, "perla2limno/PERLA_ZT_PROBE_DOCUMENT_EXPORT.xml", xde("PERLA_ZT_PROBE_DOCUMENT_EXPORT",
                    "PROB_NR:NUMBER DOCUMENT_ID:VARCHAR DOCUMENT_ANNOTATION_NR:NUMBER IMPORT_FILENAME:VARCHAR",
                    new String[] {"88", "d-9601", "7", "ufer.jpg"}));
        }
        // The taxa are inserted before the import, which reads the values by their DV_NR.
        TestHost.jdbc().update("insert into OFW_TAXA (DV_NR, TAXON_NAME, BIOKOMPONENTE_NR) values (96011, 'Baetis', 1),"
                + " (96012, 'Gammarus', 1)");
        System.setProperty("xcnf.dialogs.file", file.toString());
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_EXPORT");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_EXPORT".equals(p.getViewName())).get(0);
            TestHost.button(panel, "Einlesen").doClick();
        });
        // Only the file name is stored, without its folder.
        assertEquals("auftrag9601.zip", TestHost.jdbc().queryForObject("select FILENAME from PERLA_EXPORT where EXPORT_NR=9601", String.class));
        // The sampling event is looked up by its export, and the sample by the PN_NR that this
        // event has in the database.
        Map<String, Object> pn = TestHost.jdbc().queryForMap("select * from PERLA_PN where EXPORT_NR=9601");
        assertEquals(3, pn.get("BIOK_NR"));
        assertEquals("Meier", pn.get("PROBENEHMER"));
        Map<String, Object> probe = TestHost.jdbc().queryForMap("select * from PERLA_PROBE where PN_NR=?", pn.get("PN_NR"));
        assertEquals(3, probe.get("M_BIOKOMPONENTE"));
        assertEquals("Probe trüb", probe.get("BEMERKUNG"));
        assertEquals(2, TestHost.jdbc().queryForObject("select NIEDERSCHLAG_NR from PERLA_PHYSIOGRAFIE_FL where PN_NR=?", Integer.class,
                pn.get("PN_NR")));
        // the taxa: individuals per m² of the sampled area, abundance class
        assertEquals(List.of(Map.of("INDIVIDUEN", 10.0, "ABUNDANZ", 2), Map.of("INDIVIDUEN", 4.0, "ABUNDANZ", 2)),
                TestHost.jdbc().queryForList("select INDIVIDUEN, ABUNDANZ from PERLA_MESSWERT where PROB_NR=? order by DV_NR",
                        probe.get("PROB_NR")));
        // The taxa keylist is cached, so it is reloaded to pick up the taxa inserted above.
        TestHost.start().getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA").setReload(true); // the new taxa
        for (String view : new String[] {"PERLA_MESSWERT", "PERLA_MESSWERT_EDIT_MZB"}) { // the taxa lists show the names
            // Each view is built with a filter on the imported sample.
            ViewModel taxa = ViewModelGenerators.generateViewModel(TestHost.start(), view, "M.PROB_NR=" + probe.get("PROB_NR"));
            // Names are compared as a set, so their order does not matter. The view name is the
            // failure message.
            assertEquals(Set.of("Baetis", "Gammarus"), IntStream.range(0, taxa.getRowCount()).mapToObj(r -> ViewModels
                    .findColumnDesc(taxa, "TAXON_NAME").formatValue(ViewModels.getValueAt(taxa, r, "TAXON_NAME")))
                    .collect(Collectors.toSet()), view);
        }
        assertEquals(2, TestHost.jdbc().queryForObject("select ZK_DEGRADATION from PERLA_PROBE_AUSW where PROB_NR=?", Integer.class,
                probe.get("PROB_NR")));
        // The document link keeps the annotation number 7 of the file.
        assertEquals(7, TestHost.jdbc().queryForObject("select DOCUMENT_ANNOTATION_NR from PERLA_ZT_PROBE_DOCUMENT where PROB_NR=?"
                + " and DOCUMENT_ID='d-9601'", Integer.class, probe.get("PROB_NR")));
        assertEquals("ufer.jpg", TestHost.jdbc().queryForObject("select IMPORT_FILENAME from PERLA_DOCUMENT where DOCUMENT_ID='d-9601'",
                String.class));
    }

    @Test
    void importOfCapturedDataUpdatesTaxonStoredWithoutOriginal() throws Exception {
        TestHost.start();
        Path file = Files.createTempDirectory("perla").resolve("auftrag9611.zip");
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            // This archive has only the export row and captured data. The order rows are inserted
            // into the database below.
            entry(zip, "limno2perla/PERLA_EXPORT.xml", xde("PERLA_EXPORT", "EXPORT_NR:NUMBER PERLA_VERSION:VARCHAR",
                    new String[] {"9611", "2.1"}));
            entry(zip, "perla2limno/PERLA_PROBENAHME.xml", xde("PERLA_PROBENAHME",
                    "PN_NR:NUMBER MST_NR:NUMBER PNST_NR:NUMBER BIOK_NR:NUMBER RANG:NUMBER", new String[] {"78", "9611", "9611", "3", "1"}));
            entry(zip, "perla2limno/PERLA_PROBE_EXPORT.xml", xde("PERLA_PROBE_EXPORT", "PROB_NR:NUMBER PN_NR:NUMBER AUFTRAG_NR:NUMBER"
                    + " PNST_NR:NUMBER M_BIOKOMPONENTE:NUMBER", new String[] {"89", "78", "9611", "9611", "3"}));
            // The file's value for taxon 96111 is 25, with ORIGINAL '0'.
            entry(zip, "perla2limno/PERLA_MESSWERT_EXPORT.xml", xde("PERLA_MESSWERT_EXPORT", "MW_NR:NUMBER PROB_NR:NUMBER DV_NR:NUMBER"
                    + " DIMENSION_NR:NUMBER MESSWERT:NUMBER FORM_NR:NUMBER GESCHLECHT_NR:NUMBER ORIGINAL:VARCHAR",
                    new String[] {"1", "89", "96111", "1", "25", "2", "0", "0"}));
        }
        // the order's sampling event and sample are there, with the taxon stored before without ORIGINAL
        TestHost.jdbc().update("insert into PERLA_PN (PN_NR, RANG, EXPORT_NR, MST_NR, PNST_NR, BIOK_NR)"
                + " values (96111, 1, 9611, 9611, 9611, 3)");
        // Sample 96111 belongs to event 96111 of export 9611.
        TestHost.jdbc().update("insert into PERLA_PROBE (PROB_NR, PN_NR, AUFTRAG_NR, PNST_NR, M_BIOKOMPONENTE)"
                + " values (96111, 96111, 9611, 9611, 3)");
        // The stored value is 5, and no ORIGINAL column is given.
        TestHost.jdbc().update("insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT, FORM_NR, GESCHLECHT_NR, CF,"
                + " MZB_GKL_NR, NEW_TAXA, FREITEXT_TAXON, USER_TAXA_VOLUMEN) values (96111, 96111, 96111, 1, 5, 2, 0, 0, 0, 0, '-', 0)");
        System.setProperty("xcnf.dialogs.file", file.toString());
        TestHost.onEdt(() -> {
            Main.openView(TestHost.start(), "PERLA_EXPORT");
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> "PERLA_EXPORT".equals(p.getViewName())).get(0);
            TestHost.button(panel, "Einlesen").doClick();
        });
        // The measured value 96111 now holds 25, so the import updated the stored row in place of
        // its value 5.
        assertEquals(25.0, TestHost.jdbc().queryForObject("select MESSWERT from PERLA_MESSWERT where MW_NR=96111", Double.class));
    }
}
