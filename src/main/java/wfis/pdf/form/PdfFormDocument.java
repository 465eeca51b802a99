/*
 * A BasicDocument with the landscape flag cleared that opens its document as part of openDoc.
 */
package wfis.pdf.form;

import com.lowagie.text.pdf.PdfPageEventHelper;

import gew.pdf.fop.pdf.BasicDocument;

import java.io.File;
import java.io.IOException;

public final class PdfFormDocument extends BasicDocument {
    public PdfFormDocument() {
        myLandscape = false;
    }

    @Override
    public File openDoc(
        final File output,
        final PdfPageEventHelper pageEvent) throws IOException {
        // myDoc is opened only after the superclass's openDoc has returned, and that call's result
        // is passed on unchanged.
        final var res = super.openDoc(output, pageEvent);
        myDoc.open();
        return res;
    }
}
