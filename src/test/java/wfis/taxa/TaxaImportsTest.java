/*
 * Builds an XDE ZIP in a temporary folder holding one OFW_TAXA file, with column metadata and two
 * data rows. It points the dialog file property at that ZIP, clicks the start menu item and
 * collects the shown messages through MessageDialogs. Finally it reads the taxa back with JDBC.
 */
package wfis.taxa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.Global;

/** "Taxa-Import (XDE)" of the start menu puts the taxa of the chosen XDE ZIP into their view; missing values are NULL. */
class TaxaImportsTest {

    @Test
    void importTaxaFromXdeZip(@TempDir Path dir) throws Exception {
        Path zip = dir.resolve("taxa.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("taxa/OFW_TAXA.xml"));
            // Each data element lists its values in the order of the column metadata. The nil
            // value of the first row stands for a missing RL_BY.
            z.write(("<viewData view=\"OFW_TAXA\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<viewMetadata viewName=\"OFW_TAXA\"><columnMetadata><column name=\"DV_NR\" type=\"NUMBER\"/>"
                    + "<column name=\"TAXON_NAME\" type=\"VARCHAR\"/><column name=\"RL_BY\" type=\"VARCHAR\"/></columnMetadata>"
                    + "</viewMetadata><data><v>101801</v><v>Gammarus roeselii</v><v xsi:nil=\"true\"/></data>"
                    + "<data><v>101802</v><v>Baetis rhodani</v><v>3</v></data></viewData>").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        TestHost.start();
        // The import reads the file named by this property.
        System.setProperty("xcnf.dialogs.file", zip.toString());
        // While this is open, shown messages are collected into its messages list instead of
        // blocking the test.
        try (MessageDialogs dialogs = new MessageDialogs()) {
            TestHost.onEdt(() -> TestHost.find(Global.getMainFrame().getJMenuBar(), JMenuItem.class,
                    i -> "Taxa-Import (XDE)".equals(i.getText())).get(0).doClick());
            // Exactly one message, naming the ZIP path, is expected.
            assertEquals(List.of("Taxa aus " + zip + " importiert."), dialogs.messages);
        } finally {
            // Cleared in finally so that a later test does not read this ZIP.
            System.clearProperty("xcnf.dialogs.file");
        }
        // nvl turns NULL into "-", so "Gammarus roeselii:-" proves the nil element was stored as
        // NULL and not as text.
        assertEquals(List.of("Gammarus roeselii:-", "Baetis rhodani:3"), TestHost.jdbc().queryForList(
                "select TAXON_NAME || ':' || nvl(RL_BY, '-') from OFW_TAXA where DV_NR between 101801 and 101802 order by DV_NR",
                String.class));
    }
}
