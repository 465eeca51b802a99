/*
 * Table that adds text and image cells, each given the current font, padding, border flags,
 * horizontal alignment, optional background colour and column span. Cells fill the row left to
 * right in the order they are added. Font, padding and background settings affect only cells added
 * after the setting changes.
 */
package gew.pdf.fop.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;

import javax.swing.JPanel;

public final class ExportTable extends BasicTable {

  /**
   * Uses the default background colour of a Swing panel, read once when the class loads.
   */
  private static final Color HEAVY_BACKGROUND = new JPanel().getBackground();
  private static final Color LIGHT_BACKGROUND = new Color(242, 238, 230);

  private float cellLeftPadding = 8;
  private float cellRightPadding = 8;
  private float myBottomPadding = 6;
  private Color myBackground = HEAVY_BACKGROUND;

  public ExportTable(float[] relativeWidth) {
    super(relativeWidth);
  }

  public void addLabel(String label, String alignment) {
    addText(label, true, alignment, 1);
  }

  public void addValue(String value, String alignment) {
    addText(value, false, alignment, 1);
  }

  public void addText(String text, boolean background, String alignment, int colspan) {
    // The chunk takes myFont as it is now, so setFont must come before the cells it should affect.
    addText(new Chunk(text, myFont), background, alignment, colspan);
  }

  private void addText(Chunk chunk, boolean background, String alignment, int colspan) {
    addCell(new PdfPCell(new Phrase(chunk)), background, alignment, cellLeftPadding, cellRightPadding, myBottomPadding, colspan);
  }

  /**
   * The alignment string also chooses which padding applies. "left" sets only left padding,
   * "right" only right padding, and "center" both. Any other string leaves the cell's default
   * alignment and side padding.
   */
  private void addCell(PdfPCell cell, boolean background, String alignment,
      float leftPadding, float rightPadding, float bottomPaddding, int colspan) {
    cell.setPaddingBottom(bottomPaddding);
    setBorderSide(cell);

    if (background) {
      cell.setBackgroundColor(myBackground);
    }

    switch (alignment) {
      case "left": {
        cell.setPaddingLeft(leftPadding);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        break;
      }
      case "center": {
        cell.setPaddingLeft(leftPadding);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingRight(rightPadding);
        break;
      }
      case "right": {
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setPaddingRight(rightPadding);
        break;
      }
      default: {
        break;
      }
    }

    // A span of 1 or less keeps the cell's default single column.
    if (colspan > 1) {
      cell.setColspan(colspan);
    }

    addCell(cell);
  }

  public void addImage(Image image, boolean background, String alignment,
      float leftPadding, float rightPadding, float topPadding,
      float bottomPaddding, int colspan) {
    // Only image cells set a top padding. Text cells keep the PdfPCell default.
    PdfPCell cell = new PdfPCell(image);
    cell.setPaddingTop(topPadding);
    addCell(cell, background, alignment, leftPadding, rightPadding,
        bottomPaddding, colspan);
  }

  public void setCellLeftPadding(float padding) {
    cellLeftPadding = padding;
  }

  public void setCellRightPadding(float padding) {
    cellRightPadding = padding;
  }

  public void setBottompadding(float points) {
    myBottomPadding = points;
  }

  public void setLightBackground() {
    myBackground = LIGHT_BACKGROUND;
  }

  public void setHeavyBackground() {
    myBackground = HEAVY_BACKGROUND;
  }
}
