/*
 * Extends PdfPTable with a current font, a style name and four border flags, which subclasses
 * apply to each cell they build. The table takes 90% of the available width.
 */
package gew.pdf.fop.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

class BasicTable extends PdfPTable {
  protected Font myFont = new Font(Font.HELVETICA, 10, Font.NORMAL);
  private boolean leftBorder = true;
  private boolean rightBorder = true;
  private boolean topBorder = true;
  private boolean bottomBorder = true;
  private String myStyle = "normal";

  protected BasicTable(float[] relativeWidths) {
    super(relativeWidths);
    setWidthPercentage(90);
  }

  /**
   * Takes the default font of a fresh Chunk and applies the size and the current style. setStyle
   * must therefore be called before this for the style to apply.
   */
  public void setFont(int size) {
    Chunk chunk = new Chunk("test");
    Font font = chunk.getFont();
    font.setSize(size);
    font.setStyle(myStyle);
    myFont = font;
  }

  /**
   * Sets the style before the size so that the newly built font picks the style up.
   */
  public void setFont(String style, int size) {
    setStyle(style);
    setFont(size);
  }

  public void setStyle(String style) {
    myStyle = style;
  }

  public void setBorder(boolean leftBorder, boolean rightBorder,
      boolean topBorder, boolean bottomBorder) {
    this.leftBorder = leftBorder;
    this.rightBorder = rightBorder;
    this.topBorder = topBorder;
    this.bottomBorder = bottomBorder;
  }

  private static void setBorderEnabled(PdfPCell cell, int borderSide,
      boolean enabled) {
    if (enabled) {
      cell.enableBorderSide(borderSide);
    }
    else {
      cell.disableBorderSide(borderSide);
    }
  }

  /**
   * Each side is enabled or disabled explicitly from its flag, so the cell's own default borders
   * never leak through.
   */
  protected void setBorderSide(PdfPCell cell) {
    setBorderEnabled(cell, Rectangle.LEFT, leftBorder);
    setBorderEnabled(cell, Rectangle.RIGHT, rightBorder);
    setBorderEnabled(cell, Rectangle.TOP, topBorder);
    setBorderEnabled(cell, Rectangle.BOTTOM, bottomBorder);
  }
}
