/*
 * Seeds two exports, with an order, sampling point, site and staff member only for export 8301,
 * and names the target ZIP through the dialog file property. It then selects 8301 in the export
 * view and presses the export button. The ZIP is opened as a file system to check each XML file of
 * the folder, and the export row is read back with JDBC.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The selected export goes with its orders, sites and staff into the ZIP folder of the variant, renamed for PERLA;
 * the export row records who exported. */
class CmdPanelPerlaExportTest {

    @Test
    void writesXdeZipOfSelectedExport(@TempDir Path dir) throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // The "gap-" names are markers searched for in the exported XML.
        db.update("insert into PERLA_EXPORT (EXPORT_NR, NAME) values (8301, 'gap-exp'), (8302, 'gap-other')");
        db.update("insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR, NAME) values (8301, 8301, 'gap-auftrag')");
        db.update("insert into PERLA_PNST (PNST_NR, EXPORT_NR, AUFTRAG_NR, MST_NR, PNST) values (8301, 8301, 8301, 8301, 'gap-pnst')");
        db.update("insert into PERLA_MST (EXPORT_NR, MST_NR, NAME) values (8301, 8301, 'gap-mst')");
        db.update("insert into PERLA_BEARBEITER (BEARBEITER_NR, EXPORT_NR, NAME) values (8301, 8301, 'gap-bearb')");
        Path zip = dir.resolve("export.zip");
        // The export writes to the path named by this property, which is cleared in finally.
        System.setProperty("xcnf.dialogs.file", zip.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("PERLA_EXPORT_FIS")
                        .generateViewFrame().getViewPanel();
                ViewModel model = panel.getViewModel();
                int row = 0;
                // The model row is found by number, then converted to a view row for the
                // selection.
                while (((Number) model.getValueAt(row, model.findColumn("EXPORT_NR"))).longValue() != 8301) {
                    row++;
                }
                int view = panel.getJTable().convertRowIndexToView(row);
                panel.getJTable().setRowSelectionInterval(view, view);
                TestHost.button(panel, "PERLA-Export (XDE)").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // A ZIP path opens as a read-only view of its entries through the zip file system
        // provider.
        try (FileSystem fs = FileSystems.newFileSystem(zip)) {
            Path folder = fs.getPath("/fisgequa2perla");
            assertTrue(Files.readString(folder.resolve("PERLA_EXPORT.xml")).contains("gap-exp"));
            // The unselected export must not appear.
            assertTrue(!Files.readString(folder.resolve("PERLA_EXPORT.xml")).contains("gap-other"));
            assertTrue(Files.readString(folder.resolve("PERLA_AUFTRAG.xml")).contains("gap-auftrag"));
            assertTrue(Files.readString(folder.resolve("PERLA_MST.xml")).contains("gap-mst"));
            assertTrue(Files.readString(folder.resolve("PERLA_BEARBEITER.xml")).contains("gap-bearb"));
            // This file is only checked to exist, because no source rows were seeded for it.
            assertTrue(Files.exists(folder.resolve("PERLA_DATENQUELLE.xml")));
        }
        // The export stamps the row with a date and a user, and exactly one such row is expected.
        assertEquals(1, db.queryForObject("select count(*) from PERLA_EXPORT where EXPORT_NR=8301 and EXP_DATUM is not null"
                + " and EXP_BENUTZER_NR is not null", Integer.class));
    }
}
