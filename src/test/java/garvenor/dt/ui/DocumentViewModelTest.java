/*
 * Creates a new document through "Neu" and "Datei wählen..." in the GEW_DOKUMENT view, with a
 * repeating Swing timer approving a temp file in any JFileChooser, then saves and reads the row
 * back. The file Pegelbuch.txt must give its file URI and its name without extension. It must also
 * give the type row whose extension is txt (100802 rather than the pdf row) and ABLAGE_IN false.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** A new document refers to the file chosen with "Datei wählen...": URL, name and type come from the file. */
class DocumentViewModelTest {

    @Test
    void chosenFileGivesUrlNameAndType(@TempDir Path dir) throws Exception {
        Path doc = Files.writeString(dir.resolve("Pegelbuch.txt"), "Pegel");
        TestHost.jdbc().update("insert into UIS_DOKUMENTTYP values (100801, 'application/pdf', 'pdf'), (100802, 'text/plain', 'txt')");
        Timer chooser = new Timer(100, e -> { // the user picks the file
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    // Each tick searches every showing window, so it also finds a chooser nested
                    // inside a dialog; setSelectedFile followed by approveSelection approves the
                    // temp file.
                    TestHost.find(w, JFileChooser.class, c -> true).forEach(c -> {
                        c.setSelectedFile(doc.toFile());
                        c.approveSelection();
                    });
                }
            }
        });
        chooser.start();
        try {
            TestHost.onEdt(() -> {
                ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_DOKUMENT")
                        .where("D.DOKUMENT_NR<0").generateViewFrame().getViewPanel();
                TestHost.button(panel, "Neu").doClick();
                TestHost.button(panel, "Datei wählen...").doClick();
                TestHost.button(panel, "Speichern").doClick();
            });
        } finally {
            // Stopped in finally so the repeating timer cannot keep approving choosers after the
            // test.
            chooser.stop();
        }
        assertEquals(Map.of("URL", doc.toFile().toURI().toString(), "LANGNAME", "Pegelbuch", "DOKUMENTTYP_NR", 100802, "ABLAGE_IN", false),
                TestHost.jdbc().queryForMap("select URL, LANGNAME, DOKUMENTTYP_NR, ABLAGE_IN from GEW_DOKUMENT"
                        + " where URL like '%Pegelbuch.txt'"));
    }
}
