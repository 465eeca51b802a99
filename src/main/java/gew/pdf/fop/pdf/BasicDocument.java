/*
 * Builds an iText PDF document written to a file, with the page size taken from a format code, an
 * orientation flag, the margins and an optional page event handler. The setters for format,
 * margins and factor must run before openDoc, because openDoc reads them once when it creates the
 * Document. setHeader, setFooter, closeDoc and getDocument all work on the Document that openDoc
 * stores, so openDoc has to come first. The header is a borderless three-column table: left text,
 * then middle text or a configured image, then right text.
 */
package gew.pdf.fop.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;

public class BasicDocument {

  private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
  private static final int A2 = 2;
  private static final int A3 = 3;
  private static final int A4 = 4;
  private static final int A5 = 5;
  /**
   * Format code for a custom page whose size is A4 in points multiplied by aFactor.
   */
  public static final int A = 10;

  protected Document myDoc;
  protected boolean myLandscape = true;
  private int myFormat = A4;

  private int leftMargin = 10;
  private int rightMargin = 10;
  private int topMargin = 30;
  private int bottomMargin = 20;

  /**
   * Used only by format A. The other formats take the fixed page sizes.
   */
  private float aFactor = 1;

  public void setParams(int format, boolean landscape) {
    myFormat = format;
    myLandscape = landscape;
  }

  public File openDoc(File output, PdfPageEventHelper pageEvent) throws IOException {
    if (output == null) {
      // With no target given, output goes to a new temp file, and that file is returned so the
      // caller can find it.
      output = File.createTempFile("PdfBericht", ".pdf");
    }

    Rectangle rec = getRectangle();
    myDoc = new Document(rec, leftMargin, rightMargin, topMargin, bottomMargin);
    // Binds the writer to the document so that everything added to myDoc is streamed into the
    // output file.
    PdfWriter myWriter = PdfWriter.getInstance(myDoc, new FileOutputStream(output));
    if (pageEvent != null) {
      myWriter.setPageEvent(pageEvent);
    }
    return output;
  }

  private Rectangle getRectangle() {
    Rectangle result;
    switch (myFormat)
    {
    case BasicDocument.A2:
      result = PageSize.A2;
      break;
    case BasicDocument.A3:
      result = PageSize.A3;
      break;
    case BasicDocument.A4:
      result = PageSize.A4;
      break;
    case BasicDocument.A5:
      result = PageSize.A5;
      break;
    case BasicDocument.A:
      // 595 x 842 points is the A4 portrait size. For example, aFactor 2 gives a 1190 x 1684 page.
      result = new Rectangle(0, 0, 595 * aFactor, 842 * aFactor);
      break;
    default:
      result = PageSize.A4;
      break;
    }

    // rotate() swaps width and height. Landscape is the default, so an unchanged instance produces
    // landscape A4.
    return myLandscape ? result.rotate() : result;
  }

  protected void setHeader(ViewContext context, String left, String middle, String right) {
    float[] width = new float[3];
    for (int i = 0; i < width.length; i++) {
      width[i] = 1;
    }
    ExportTable table = new ExportTable(width);
    table.setFont(7);
    table.setBottompadding(2);
    table.setBorder(false, false, false, false);
    table.addText(left, false, "left", 1);
    // A null middle text makes the header look up an image from the HeaderImage variable instead.
    if (middle == null) {
      try {
        String path = context.getInstance(VariableManager.class).getValue("HeaderImage", null);
        if (path != null) {
          // The configured path becomes a URL with a file prefix so that Image.getInstance(URL)
          // can load it.
          path = "file:\\" + path;
          URL url = new URL(path);
          Image image = Image.getInstance(url);
          // Scales the image to a fixed 16 x 16 points so it fits the 7-point header row.
          image.scaleAbsolute(16, 16);
          table.addImage(image, false, "center", 0, 0, 0, 0, 1);
        }
        else {
          table.addText("", false, "center", 1);
        }
      }
      catch (IOException exc) {
        // Every branch adds exactly one middle cell, so the three-column row stays complete even
        // when the image fails.
        table.addText("can't load image", false, "center", 1);
        logger.debug("", exc);
      }
    }
    else {
      table.addText(middle, false, "center", 1);
    }

    table.addText(right, false, "right", 1);

    Paragraph paragraph = new Paragraph();
    paragraph.add(table);

    // false disables page numbering in the header.
    HeaderFooter headerFooter = new HeaderFooter(paragraph, false);
    headerFooter.setBorder(Rectangle.BOTTOM);
    myDoc.setHeader(headerFooter);
  }

  protected void setFooter() {
    // true makes iText append the page number to the empty phrase, so the footer shows only the
    // number.
    HeaderFooter footer = new HeaderFooter(new Phrase(), true);
    footer.disableBorderSide(Rectangle.BOTTOM);
    footer.setBorderWidth(0.2f);
    footer.setAlignment(Rectangle.BOTTOM);
    myDoc.setFooter(footer);
  }

  public void closeDoc() {
    if (myDoc.isOpen()) {
      myDoc.close();
    }
  }

  public Document getDocument() {
    return myDoc;
  }

  public void setMargins(int left, int right, int top, int bottom) {
    leftMargin = left;
    rightMargin = right;
    topMargin = top;
    bottomMargin = bottom;
  }

  public void setAFactor(float aFactor) {
    this.aFactor = aFactor;
  }
}
