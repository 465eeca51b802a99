// Stand-in for the xcnf host framework's PDFGenerator (not the maker's code): a report that writes a PDF document.
package xcnf.report.pdf;

import java.io.OutputStream;

public interface PDFGenerator {
    void generatePdf(OutputStream out) throws Exception;

    /** Text of the page header, null for none. */
    default String getHeaderText() {
        return null;
    }
}
