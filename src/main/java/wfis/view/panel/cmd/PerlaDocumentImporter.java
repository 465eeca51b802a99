/*
 * Imports a document by reference, opening its content through a caller-supplied factory that may
 * throw IOException.
 */
package wfis.view.panel.cmd;

import java.io.IOException;
import java.io.InputStream;

public interface PerlaDocumentImporter {

    boolean importDocument(String documentRef, 
            DocumentInputStreamCreator inCreator) throws IOException;

    @FunctionalInterface
    public interface DocumentInputStreamCreator {
        InputStream create() throws IOException;
    }
    
}
