/*
 * Tests "Importieren (Bilddateien)" of the PERLA_IMPORT view. The test builds a ZIP with two
 * entries under "bilder/", and each entry holds its own id as bytes. Only one of the ids is
 * registered in PERLA_DOCUMENT, and the ZIP and target directory are passed through system
 * properties. The test then checks that only the registered id's file is written, with its entry's
 * bytes.
 */
package wfis.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** Image files of a ZIP are stored under their document id when PERLA knows the document; unknown ones are skipped. */
class CmdPanelPerlaImportTest {

    @Test
    void storesKnownDocumentsOnly(@TempDir Path dir) throws Exception {
        TestHost.jdbc().update("insert into PERLA_DOCUMENT (DOCUMENT_ID) values ('gap-doc-1')");
        Path zip = dir.resolve("bilder.zip");
        Path docs = dir.resolve("docs");
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (String id : new String[] {"gap-doc-1", "gap-doc-2"}) {
                ZipParameters p = new ZipParameters();
                p.setFileNameInZip("bilder/" + id);
                // Each entry's content is its own id, so the later byte comparison proves the file
                // came from the matching entry.
                zf.addStream(new java.io.ByteArrayInputStream(id.getBytes()), p);
            }
        }
        System.setProperty("perla.documents", docs.toString());
        // The ZIP path goes through this property for the click only and is cleared in finally, so
        // later tests see no file.
        System.setProperty("xcnf.dialogs.file", zip.toString());
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("PERLA_IMPORT")
                        .generateViewFrame().getViewPanel();
                TestHost.button(panel, "Importieren (Bilddateien)").doClick();
            });
        } finally {
            System.clearProperty("xcnf.dialogs.file");
        }
        // The known document lands in the directory named by perla.documents, under its bare id.
        assertArrayEquals("gap-doc-1".getBytes(), Files.readAllBytes(docs.resolve("gap-doc-1")));
        assertFalse(Files.exists(docs.resolve("gap-doc-2")));
    }
}
