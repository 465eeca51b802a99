package wfis.berichte;

import com.lowagie.text.DocumentException;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import xcnf.report.pdf.PDFGenerator;

public final class PdfPrinter {
  
  public static final String PDF_SUFFIX = ".pdf";
  
  private PdfPrinter() {}

  /**Erzeugt den Bericht in einer temporären Datei und öffnet diese.
   * 
   * @param generator PDF-Generator
   * @throws DocumentException
   * @throws IOException
   * @throws Exception
   */
  public static void print(final PDFGenerator generator) throws DocumentException,
                                                                IOException,
                                                                Exception {
    print(generator,null);
  }

  /**Erzeugt den Bericht in der angegebenen Datei und öffnet diese mit dem Standardprogramm.
   * Eine <code>null</code>-Referenz lässt den Bericht in einer
   * temporären Datei in dem Standardverzeichnis ablegen.
   * 
   * @param generator PDF-Generator
   * @param file Zieldatei oder <code>null</code>
   * @throws DocumentException
   * @throws IOException
   * @throws Exception
   */
  public static void print( final PDFGenerator generator, final File file )
  throws DocumentException,
         IOException,
         Exception {
    // Fails before any file is created.
    Objects.requireNonNull(generator,"Für den angeforderten Bericht wurde kein PDF-Generator gefunden.");
    // Without a file, a new "XCNF…pdf" file is created in the default temp directory. It is not
    // deleted here.
    final File outFile = (file != null)
                       ? file
                       : File.createTempFile("XCNF", PDF_SUFFIX);
    // The stream is opened before generation and closed after the viewer has been launched.
    try( final OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
      generator.generatePdf(out);
      // Requires desktop support. Desktop.getDesktop throws in headless or unsupported
      // environments after the PDF has already been written.
      Desktop.getDesktop().open(outFile);
    }
  }

}
