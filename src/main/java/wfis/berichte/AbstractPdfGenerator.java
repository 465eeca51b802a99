package wfis.berichte;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import xcnf.report.Utils;
import xcnf.report.pdf.PDFGenerator;

/**
 * The document is created in the constructor. Subclasses supply the writer settings and the
 * content, which generatePdf writes into it.
 */
public abstract class AbstractPdfGenerator implements PDFGenerator {

  protected Document document;

  /**
   * Creates a new abstract PDF generator with a right margin equal to the
   * left margin of 49.7 and a bottom margin of 56.5.
   * 
   * @see AbstractPdfGenerator#AbstractPdfGenerator(Rectangle, float, float)
   * @see AbstractPdfGenerator#AbstractPdfGenerator(Rectangle, float, float,
   *      float, float)
   */
  protected AbstractPdfGenerator(final Rectangle pageSize, final float topMargin) {
    // 49.7 is used for both the left and the right margin. The bottom margin of 56.5 comes from
    // the next constructor.
    this(pageSize, 49.7f, topMargin);
  }

  /**
   * Creates a new abstract PDF generator with a left margin of 49.7 and a
   * bottom margin of 56.5.
   * 
   * @see AbstractPdfGenerator#AbstractPdfGenerator(Rectangle, float)
   * @see AbstractPdfGenerator#AbstractPdfGenerator(Rectangle, float, float,
   *      float, float)
   */
  protected AbstractPdfGenerator(final Rectangle pageSize, final float rightMargin, final float topMargin) {
    // Argument order is left, right, top, bottom. Here left is 49.7 and bottom is 56.5.
    this(pageSize, 49.7f, rightMargin, topMargin, 56.5f);

  }

  /**
   * Creates a new abstract PDF generator; the document is opened later in
   * {@link #generatePdf(OutputStream)}.
   * 
   * @param pageSize
   *          document page size.
   * @param leftMargin
   *          document left margin.
   * @param rightMargin
   *          document right margin.
   * @param topMargin
   *          document top margin.
   * @param bottomMargin
   *          document bottom margin.
   * 
   * @see AbstractPdfGenerator#AbstractPdfGenerator(Rectangle, float)
   * @see AbstractPdfGenerator#AbstractPdfGenerator(Rectangle, float, float)
   */
  protected AbstractPdfGenerator(final Rectangle pageSize, final float leftMargin, final float rightMargin,
                                 final float topMargin, final float bottomMargin) {
    document = new Document(pageSize, leftMargin, rightMargin, topMargin, bottomMargin);
  }

  /**
   * The order is required: the writer must be attached before open(), and content is added only
   * between open() and close().
   */
  @Override
  public void generatePdf(final OutputStream out) throws Exception {
    configWriter(PdfWriter.getInstance(document, out));
    document.open();
    generatePdfContent();
    document.close();
  }

  /**
   * generatePdf ignores the returned writer. Settings must therefore be applied to the writer that
   * is passed in.
   */
  protected abstract PdfWriter configWriter(final PdfWriter writer);

  /**
   * Left and top alignment with a padding of 2.0. The variants below change only the padding.
   */
  protected PdfPCell getDefaultCell() {
    return Utils.createPdfPCell(Element.ALIGN_LEFT,
                                Element.ALIGN_TOP,
                                true, // borderBottom default true
                                true, // border default true
                                2.0f);
  }

  /**
   * Keeps the default top and bottom padding and clears only the sides.
   */
  protected PdfPCell getNoLeftRightPaddingDefaultCell() {
    final PdfPCell cell = getDefaultCell();
    cell.setPaddingLeft(0.0f);
    cell.setPaddingRight(0.0f);
    return cell;
  }
  
  protected PdfPCell getNoPaddingDefaultCell() {
    final PdfPCell cell = getDefaultCell();
    cell.setPadding(0.0f);
    return cell;
  }
  
  protected abstract void generatePdfContent() throws IOException, ParseException;

}
