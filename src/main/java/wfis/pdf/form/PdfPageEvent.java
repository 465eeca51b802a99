/*
 * Draws page decoration while iText writes a document. onOpenDocument must run first: it loads the
 * Helvetica font, captures the direct content, page width and right margin, and creates a 50×50
 * template. Each page start adds a borderless header table with the top-left text and spacing.
 * Each page end writes the bottom-left text, an optional centered date, and "Seite n von" followed
 * by the template. At close, the total page count is written into that template, so every page
 * shows the final total.
 */
package wfis.pdf.form;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import gew.pdf.fop.pdf.ExportTable;

import java.io.IOException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDate;

public final class PdfPageEvent extends PdfPageEventHelper {
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	private static final float FOOTER_SIZE = 9.0f;
	private static final float BOTTOM_POS = 50.0f;
	private PdfContentByte byteContent;
	private BaseFont baseFont;
	private PdfTemplate template;
	private float docWidth;
	private float rightMargin;
	private ColumnDescDate myCd = new ColumnDescDate();
	private final String myTopLeft;
	private final String myBottomLeft;
	private final boolean myPrintDate;

	/**
	 * PdfPageEvent
	 * 
	 * @param topLeft    String
	 * @param bottomLeft String
	 * @param printDate  boolean
	 */
	public PdfPageEvent(final String topLeft, final String bottomLeft, final boolean printDate) {
		myTopLeft = topLeft;
		myBottomLeft = bottomLeft;
		myPrintDate = printDate;
	}

	@Override
	public void onOpenDocument(final PdfWriter writer, final Document document) {
		try {
			// If the font cannot be created, the failure is only logged, and the page-end drawing
			// then runs without these fields set.
			baseFont = BaseFont.createFont("Helvetica", "Cp1252", false);
			byteContent = writer.getDirectContent();
			template = byteContent.createTemplate(50, 50);
			final Rectangle pageSize = document.getPageSize();
			docWidth = pageSize.getWidth();
			rightMargin = document.rightMargin();
			myCd = new ColumnDescDate(true);
		} catch (final IOException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
	}

	@Override
	public void onStartPage(final PdfWriter writer, final Document document) {
		final float[] width = { 1.0f };
		final ExportTable table = new ExportTable(width);
		table.setFont(10);
		table.setBottompadding(1.0f);
		table.setBorder(false, false, false, false);
		table.setCellLeftPadding(0);
		table.addText(myTopLeft, false, "center", 1);
		addSpace(table, 1, 20);
		document.add(table);
	}

	/**
	 * Adds lines empty entries with bottom padding 8, then sets the bottom padding to padding for
	 * whatever is added next.
	 */
	private static void addSpace(final ExportTable table, final int lines, final int padding) {
		table.setBottompadding(8);
		for (int i = 0; i < lines; i++) {
			table.addText("", false, "center", 8);
		}
		table.setBottompadding(padding);
	}

	@Override
	public void onEndPage(final PdfWriter writer, final Document document) {
		byteContent.beginText();
		byteContent.setFontAndSize(baseFont, FOOTER_SIZE);
		byteContent.setTextMatrix(52, BOTTOM_POS);
		byteContent.showText(myBottomLeft);
		byteContent.endText();

		final String datum = myCd.formatValue(Calendar.getInstance().getTime());
		float len = baseFont.getWidthPoint(datum, FOOTER_SIZE);
		// Centers the date on the full page width, ignoring the margins.
		final float middlePos = (docWidth - len) / 2;
		if (myPrintDate) {
			byteContent.beginText();
			byteContent.setFontAndSize(baseFont, FOOTER_SIZE);
			byteContent.setTextMatrix(middlePos, BOTTOM_POS);
			byteContent.showText(datum);
			byteContent.endText();
		}

		final int pageN = writer.getPageNumber();
		final String text = "Seite " + pageN + " von ";
		final String pageText = String.valueOf(pageN);
		len = baseFont.getWidthPoint(text, FOOTER_SIZE);
		final float tWidth = baseFont.getWidthPoint(pageText, FOOTER_SIZE);
		final float margin = rightMargin + 48;
		byteContent.beginText();
		byteContent.setFontAndSize(baseFont, FOOTER_SIZE);
		// Right-aligns the label so the page number fits between it and the margin. Example: with
		// width 595, right margin 36 (margin 84), label width 40 and number width 5, the label
		// starts at 466 and the template at 506. The current page number's width stands in for the
		// total's width.
		byteContent.setTextMatrix(docWidth - (margin + len + tWidth), BOTTOM_POS);
		byteContent.showText(text);
		byteContent.endText();
		byteContent.addTemplate(template, docWidth - (margin + tWidth), BOTTOM_POS);
	}

	public void onCloseDocument(final PdfWriter writer, final Document document) {
		template.beginText();
		template.setFontAndSize(baseFont, FOOTER_SIZE);
		// When the document closes, the writer already counts one page past the last, so
		// subtracting 1 gives the total.
		template.showText(String.valueOf(writer.getPageNumber() - 1));
		template.endText();
	}
}
