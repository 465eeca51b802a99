/*
 * Renders an XSL-FO input file to PDF with the Apache FOP Driver and opens the result. showPdf
 * creates a temporary PDF file, has saveToPdf fill it, then hands it to DocumentViewer, which
 * shows it or asks to save it if showing fails. saveToPdf streams the input through a Driver set
 * to the PDF renderer, with FOP logging switched off.
 */
package gew.pdf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.FOPException;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

import xcnf.core.util.DocumentViewer;

@Deprecated(forRemoval = true)
public final class FopPrinter {

    private FopPrinter() {
        //Konstruktor
    }

    public static void showPdf(final File fopInput) throws IOException {
        // The output goes to a new file in the default temporary directory, with a random name
        // between the prefix and the .pdf suffix.
        final File outputPdfFile = File.createTempFile("WaterFrame", ".pdf");
        saveToPdf(fopInput, outputPdfFile);
        DocumentViewer.showDocumentOrAskToSaveOnFailure(outputPdfFile);
    }

    private static void saveToPdf(final File fopInput, final File pdfOutput) throws IOException {
        try (InputStream inStream = new BufferedInputStream(new FileInputStream(fopInput));
                OutputStream out = new FileOutputStream(pdfOutput)) {

            // Construct driver
            final Driver myDriver = new Driver(new InputSource(inStream), out);

            // Setup logger
            final Logger myLogger = new ConsoleLogger(ConsoleLogger.LEVEL_DISABLED);
            // setScreenLogger is static, so the disabled logger also governs FOP's message output
            // beyond this Driver.
            MessageHandler.setScreenLogger(myLogger);
            myDriver.setLogger(myLogger);

            myDriver.setRenderer(Driver.RENDER_PDF);

            // run parses the whole input and writes the PDF before returning; try-with-resources
            // then closes both streams, even on failure.
            myDriver.run();
        } catch (FOPException exc) {
            // FOPException is wrapped so callers handle only IOException.
            throw new IOException(exc);
        }
    }
}
