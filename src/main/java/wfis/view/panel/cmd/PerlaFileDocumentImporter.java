/*
 * Stores the file of a PERLA document in the document directory, with the document reference as
 * its file name, but only when PERLA_DOCUMENT has a row with that DOCUMENT_ID; without such a row
 * it reports an info line to the tracker, copies nothing and returns false.
 */
package wfis.view.panel.cmd;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;

import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.progress.ProgressTracker;

/**
 * Stores an image file of a PERLA document whose metadata came with the XDE import (PERLA_DOCUMENT) in the
 * document directory (property perla.documents), named by its document id.
 */
final class PerlaFileDocumentImporter implements PerlaDocumentImporter {

    private final ViewContext ctx;
    private final ProgressTracker tracker;

    PerlaFileDocumentImporter(ViewContext ctx, ProgressTracker tracker) {
        this.ctx = ctx;
        this.tracker = tracker;
    }

    @Override
    public boolean importDocument(String documentRef, DocumentInputStreamCreator inCreator) throws IOException {
        try {
            // A SQLException is wrapped in an IOException, the only checked exception
            // importDocument declares.
            if (SqlExecutor.selectSingleValue(ctx, "select count(*) from PERLA_DOCUMENT where DOCUMENT_ID=?",
                    Integer.class, documentRef) == 0) {
                tracker.info(String.format("Bilddatei %s: kein PERLA-Dokument mit dieser ID.", documentRef));
                return false;
            }
        } catch (SQLException exc) {
            throw new IOException(exc);
        }
        Path dir = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory();
        Files.createDirectories(dir);
        try (InputStream in = inCreator.create()) {
            // A file with the same name is replaced, and the try block closes the stream from
            // inCreator even when the copy fails.
            Files.copy(in, dir.resolve(documentRef), StandardCopyOption.REPLACE_EXISTING);
        }
        return true;
    }
}
