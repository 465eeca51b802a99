// Stand-in for the xcnf host framework's DocumentViewer (not the maker's code): opens a document with the desktop's
// viewer; where that fails the user may save it elsewhere. In silent mode the file is only logged.
package xcnf.core.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.dialog.JDialogs;

public final class DocumentViewer {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentViewer.class);

    private DocumentViewer() {
    }

    public static void showDocumentOrAskToSaveOnFailure(File file) {
        LOGGER.info("Dokument: {}", file.getAbsolutePath());
        if (JDialogs.isSilent()) {
            return;
        }
        try {
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                throw new IOException("Kein Anzeigeprogramm verfügbar");
            }
            Desktop.getDesktop().open(file);
        } catch (IOException | RuntimeException exc) {
            LOGGER.warn("Anzeige von {} fehlgeschlagen", file, exc);
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Dokument kann nicht angezeigt werden - speichern unter");
            chooser.setSelectedFile(new File(file.getName()));
            if (chooser.showSaveDialog(Global.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
                try {
                    java.nio.file.Files.copy(file.toPath(), chooser.getSelectedFile().toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException copyExc) {
                    LOGGER.error("Speichern fehlgeschlagen", copyExc);
                }
            }
        }
    }
}
