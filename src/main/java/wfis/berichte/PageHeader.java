/*
 * A page event that writes up to three texts onto each finished page: the generator's header text,
 * aligned by mAlignment at the left content edge; an optional right-aligned text; and an optional
 * page number centered between the left and right content edges. All three are drawn at the same
 * height, doc.top(mUpperMargin). The right text is built anew for each page from the page-number
 * flag and a fixed extra string.
 */
package wfis.berichte;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import xcnf.report.pdf.PDFGenerator;

/**
 * Fügt Seiten-Kopfzeile und Seiten-Nummerierung ein
 * (Seiten-Nummerierung rechts oder zentriert).
 */
public final class PageHeader extends PdfPageEventHelper {

  /**
   * Queried on every page, so its header text can differ from page to page.
   */
  private final PDFGenerator mPDFGenerator;
  private final Font mHeaderFont;
  private final int mAlignment;
  private final boolean mAddPageNumber;
  private final String mRightText;
  /**
   * Font for both the right-hand text and the centered page number; the header uses mHeaderFont.
   */
  private final Font mRightTextFont;
  private final boolean mCenteredPageNumber;
  private final float mUpperMargin;


  /**
   * Same as the full constructor with the page number drawn on the right, not centered.
   */
  public PageHeader( final PDFGenerator pdfGenerator, final Font font, final int alignment, final float upperMargin,
                     final boolean addPageNumber, final String rightText, final Font rightTextFont ) {

    this(pdfGenerator, font, alignment, upperMargin, addPageNumber, rightText, rightTextFont, false);
  }

  public PageHeader( final PDFGenerator pdfGenerator, final Font font, final int alignment, final float upperMargin,
                     final boolean addPageNumber, final String rightText, final Font rightTextFont, final boolean centerdPageNumber ) {

    mPDFGenerator = pdfGenerator;
    mHeaderFont = font;
    mAlignment = alignment;
    mRightText = rightText;
    mAddPageNumber = addPageNumber;
    mRightTextFont = rightTextFont;
    mCenteredPageNumber = centerdPageNumber;
    mUpperMargin = upperMargin;

  }

  /**
   * Called by the writer each time a page ends, so every page receives the header and numbering.
   */
  @Override
  public void onEndPage( final PdfWriter writer, final Document doc ) {

    // Kopfzeile setzen
    ColumnText.showTextAligned(writer.getDirectContent(), mAlignment,
                               new Phrase(mPDFGenerator.getHeaderText(), mHeaderFont), doc.left(),
                               doc.top(mUpperMargin), 0);

    // Seiten-Nummerierung oder anderer String auf rechter Seite hinzufügen
    String rightText = null;
    // A right-side page number only when numbering is on and not centered.
    if (mAddPageNumber && !mCenteredPageNumber) {
  
      rightText = "Seite " + doc.getPageNumber();
    }

    if (mRightText != null) {
      // When both parts exist, they are joined with a run of spaces; on page 3 with extra text
      // "X", this yields "Seite 3", spaces, then "X". Without numbering, only "X" is shown.
      rightText = (rightText != null) ? rightText + "                       " + mRightText : mRightText;
    }

    if (rightText != null) {
      ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase(rightText, mRightTextFont),
                                 doc.right(), doc.top(mUpperMargin), 0);
    }

    // centerered page number
    if (mCenteredPageNumber) {
      // Drawn whenever centering is set, even if addPageNumber is false; the x-position is the
      // midpoint of the left and right content edges.
      ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("Seite " + doc.getPageNumber(),mRightTextFont),
                                 (doc.right() + doc.left()) / 2, doc.top(mUpperMargin), 0);
    }
  }
}
