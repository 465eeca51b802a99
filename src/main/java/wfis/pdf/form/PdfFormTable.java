/*
 * Builds iText PDF table rows for a form, one styled cell at a time. The table keeps a current
 * style (background, padding, alignment, font and the four border sides) in mutable fields. Each
 * add method builds a PdfPCell and routes it through the private addCell, which stamps that style
 * onto the cell, so setters must run before the add they should affect. Fields and text areas are
 * nested one-column tables wrapped in a single cell. Style persists across adds until it is
 * changed or resetFormat restores the defaults.
 */
package wfis.pdf.form;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.awt.GridBagConstraints;

public final class PdfFormTable extends PdfPTable {

	private final Font normalFont = new Font(Font.HELVETICA, 8, Font.NORMAL);
	private final Font boldFont = new Font(Font.HELVETICA, 8, Font.BOLD);
	private final Font underlineFont = new Font(Font.HELVETICA, 8, Font.UNDERLINE);
	private IPdfFormParams params;
	private int myColumns;
	private Color myDefaultBg = Color.LIGHT_GRAY;
	private Color myBackground = myDefaultBg;
	private float topPad = 4.0f;
	private float leftPad = 4.0f;
	private float bottomPad = 4.0f;
	private float rightPad = 4.0f;
	private int horizontalAlign = Element.ALIGN_CENTER;
	private int verticalAlign = Element.ALIGN_CENTER;
	private Font myFont = normalFont;
	private boolean leftBorder = true;
	private boolean rightBorder = true;
	private boolean topBorder = true;
	private boolean bottomBorder = true;

	private PdfFormTable(final int columns) {
		super(columns);
	}

	public PdfFormTable(final float[] relativeWidth) {
		super(relativeWidth);
		myColumns = relativeWidth.length;
	}

	/**
	 * Scales every width relative to the first, so {2, 4, 6} becomes {1, 2, 3}. A null array
	 * yields a single column, and the first width must be non-zero because it is the divisor.
	 */
	public static PdfFormTable makeTable(float[] width) {
		if (width == null) {
			width = new float[] { 1.0f };
		}
		final float[] relativeWidth = new float[width.length];
		for (int k = 0; k < relativeWidth.length; k++) {
			relativeWidth[k] = width[k] / width[0];
		}
		return new PdfFormTable(relativeWidth);
	}

	public void setParams(final IPdfFormParams params) {
		this.params = params;
	}

	public int getColumns() {
		return myColumns;
	}

	public void addLabel(final String label, final int columns) {
		final Chunk chunk = new Chunk(label);
		chunk.setFont(myFont);
		final Phrase phrase = new Phrase(chunk);
		final PdfPCell cell = new PdfPCell(phrase);
		addCell(cell, columns);
	}

	void addLabelUl(final String label, final int columns) {
		final Chunk chunk = new Chunk(label);
		chunk.setFont(underlineFont);
		final Phrase phrase = new Phrase(chunk);
		final PdfPCell cell = new PdfPCell(phrase);
		addCell(cell, columns);
	}

	/**
	 * Draws the text as a bordered white box nested in one cell spanning columns. Padding comes
	 * from params when set, otherwise 1, 4, 3, 2 for top, left, bottom, right.
	 */
	void addField(final String text, final int columns) {
		final PdfFormTable table = new PdfFormTable(1);
		table.setFontSize((int) myFont.getSize());
		table.setBorder(true, true, true, true);
		table.setBackground(Color.WHITE);
		table.setAlignment(Element.ALIGN_LEFT, Element.ALIGN_CENTER);
		final float top = params != null ? params.getFieldTop() : 1.0f;
		final float left = params != null ? params.getFieldLeft() : 4.0f;
		final float bottom = params != null ? params.getFieldBottom() : 3.0f;
		final float right = params != null ? params.getFieldRight() : 2.0f;
		table.setCellPadding(top, left, bottom, right);
		table.addLabel(text, 1);
		addTable(table, columns);
	}
	
	/**
	 * Renders multi-line text as a nested one-column table of exactly rows lines. With rows 3 and
	 * text "a\nb\n\n", the trailing breaks are stripped, "a" and "b" fill rows one and two, and
	 * one blank row pads the rest. Lines beyond rows are not shown.
	 */
	void addArea(String text, final int rows, final int columns) {
		final PdfFormTable table = new PdfFormTable(1);
		table.setFontSize((int) myFont.getSize());
		table.setBackground(Color.WHITE);
		table.setAlignment(Element.ALIGN_LEFT, Element.ALIGN_CENTER);
		table.setCellPadding(1.0f, 4.0f, 2.0f, 2.0f);
		// strip trailing line breaks
		int lastPos = text.length() - 1;
		while (lastPos >= 0 && text.charAt(lastPos) == '\n') {
			text = text.substring(0, lastPos);
			lastPos -= 1;
		}
		int count = 0;
		int pos = text.indexOf('\n');
		while (pos != -1 && count < rows) {
			final String term = text.substring(0, pos);
			text = text.substring(pos + 1);
			if (count == 0) {
				table.setBorder(true, true, true, false);
			} else if (count + 1 == rows) {
				table.setBorder(true, true, false, true);
			}
			if (count > 0) {
				table.setBorder(true, true, false, false);
			}
			// setAreaBorder runs last, so its border choice overrides the one set just above.
			table.setAreaBorder(count, rows);
			table.addLabel(term, 1);
			count += 1;
			pos = text.indexOf('\n');
		}
		// The text after the last break becomes a row only if room remains.
		if (count < rows && !text.isEmpty()) {
			table.setAreaBorder(count, rows);
			table.addLabel(text, 1);
			count += 1;
		}
		for (; count < rows; count++) {
			table.setAreaBorder(count, rows);
			table.addLabel("\n", 1);
		}
		addTable(table, columns);
	}

	/**
	 * Keeps the left and right sides always on and draws the top only on the first row. The bottom
	 * is drawn only on the last row, and never when rows is 1, because that row is also the first.
	 */
	private void setAreaBorder(final int count, final int rows) {
		final boolean topFlag = count == 0 ? true : false;
		final boolean bottomFlag = topFlag == false && count + 1 == rows ? true : false;
		setBorder(true, true, topFlag, bottomFlag);
	}	

	void addImage(final Image image, final int columns) {
		final PdfPCell cell = new PdfPCell(image);
		addCell(cell, columns);
	}

	public void addTable(final PdfPTable table, final int columns) {
		final PdfPCell cell = new PdfPCell(table);
		addCell(cell, columns);
	}

	/**
	 * Adds an empty full-width cell whose height comes from the top padding points. The border,
	 * background, padding and alignment it sets stay in effect for later cells.
	 */
	public void addSeparator(final int points, final Color color) {
		setBorder(false, false, false, false);
		setBackground(color);
		setCellPadding(points, 0, 0, 0);
		setAlignment(Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		addLabel("", myColumns);
	}

	void addSeparator(final int columns, final int points, final Color color) {
		setBorder(false, false, false, false);
		setBackground(color);
		setCellPadding(points, 0, 0, 0);
		setAlignment(Element.ALIGN_CENTER, Element.ALIGN_MIDDLE);
		addLabel("", columns);
	}

	/**
	 * Applies the current style to the cell. Colspan is set only above 1, so 0 or 1 leave the cell
	 * at one column.
	 */
	private void addCell(final PdfPCell cell, final int columns) {
		cell.setBackgroundColor(myBackground);
		setBorderSide(cell);
		cell.setPaddingTop(topPad);
		cell.setPaddingLeft(leftPad);
		cell.setPaddingBottom(bottomPad);
		cell.setPaddingRight(rightPad);
		cell.setHorizontalAlignment(horizontalAlign);
		cell.setVerticalAlignment(verticalAlign);
		if (columns > 1) {
			cell.setColspan(columns);
		}
		addCell(cell);
	}

	public void setBackground(final Color color) {
		// A null color falls back to the default light gray.
		myBackground = color != null ? color : myDefaultBg;
	}

	public Color getBackground() {
		return myBackground;
	}

	public void setCellPadding(final float top, final float left, final float bottom, final float right) {
		topPad = top;
		leftPad = left;
		bottomPad = bottom;
		rightPad = right;
	}

	public void setAlignment(final int horizontal, final int vertical) {
		horizontalAlign = horizontal;
		verticalAlign = vertical;
	}

	/**
	 * Resizes all three fonts, so it affects bold and underlined text as well as the current font.
	 */
	public void setFontSize(final int size) {
		normalFont.setSize(size);
		boldFont.setSize(size);
		underlineFont.setSize(size);
	}

	public void setFontBold(final boolean bold) {
		myFont = bold ? boldFont : normalFont;
	}

	public void setBorder(final boolean left, final boolean right, final boolean top, final boolean bottom) {
		leftBorder = left;
		rightBorder = right;
		topBorder = top;
		bottomBorder = bottom;
	}

	private void setBorderSide(final PdfPCell cell) {
		if (leftBorder) {
			cell.enableBorderSide(Rectangle.LEFT);
		} else {
			cell.disableBorderSide(Rectangle.LEFT);
		}
		if (rightBorder) {
			cell.enableBorderSide(Rectangle.RIGHT);
		} else {
			cell.disableBorderSide(Rectangle.RIGHT);
		}
		if (topBorder) {
			cell.enableBorderSide(Rectangle.TOP);
		} else {
			cell.disableBorderSide(Rectangle.TOP);
		}
		if (bottomBorder) {
			cell.enableBorderSide(Rectangle.BOTTOM);
		} else {
			cell.disableBorderSide(Rectangle.BOTTOM);
		}
	}
	
	/**
	 * Maps a GridBagConstraints anchor to an iText horizontal and vertical alignment. For example,
	 * NORTHEAST gives right and top. Anchors outside the nine listed get 17 for both.
	 */
	public void convertAlignment(final int anchor) {
		setAlignment(getHorizontalAlign(anchor), getVerticalAlign(anchor));
	}

	private static int getHorizontalAlign(final int anchor) {
		switch (anchor) {
		case GridBagConstraints.CENTER:
		case GridBagConstraints.NORTH:
		case GridBagConstraints.SOUTH:
			return Element.ALIGN_CENTER;
		case GridBagConstraints.NORTHEAST:
		case GridBagConstraints.EAST:
		case GridBagConstraints.SOUTHEAST:
			return Element.ALIGN_RIGHT;
		case GridBagConstraints.SOUTHWEST:
		case GridBagConstraints.WEST:
		case GridBagConstraints.NORTHWEST:
			return Element.ALIGN_LEFT;
		default:
			return 17;
		}
	}

	private static int getVerticalAlign(final int anchor) {
		switch (anchor) {
		case GridBagConstraints.CENTER:
		case GridBagConstraints.EAST:
		case GridBagConstraints.WEST:
			return Element.ALIGN_CENTER;
		case GridBagConstraints.NORTH:
		case GridBagConstraints.NORTHEAST:
		case GridBagConstraints.NORTHWEST:
			return Element.ALIGN_TOP;
		case GridBagConstraints.SOUTHEAST:
		case GridBagConstraints.SOUTH:
		case GridBagConstraints.SOUTHWEST:
			return Element.ALIGN_BOTTOM;
		default:
			return 17;
		}
	}

	/**
	 * Restores every style field to its starting value, but leaves font sizes and params
	 * untouched.
	 */
	public void resetFormat() {
		myDefaultBg = Color.LIGHT_GRAY;
		myBackground = myDefaultBg;
		topPad = 4.0f;
		leftPad = 4.0f;
		bottomPad = 4.0f;
		rightPad = 4.0f;
		horizontalAlign = Element.ALIGN_CENTER;
		verticalAlign = Element.ALIGN_CENTER;
		myFont = normalFont;
		leftBorder = true;
		rightBorder = true;
		topBorder = true;
		bottomBorder = true;
	}
}
