/*
 * A FormHeadline whose text is width spaces, used to reserve horizontal space in a form. It spans
 * its own columns, or all of the form's columns when that value is 0. In the PDF output it draws
 * nothing and only advances the column count. makeItem copies it with a 2-point font, and
 * configurePdf sets no borders, alignment from the anchor, and a yellow background.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;

public final class WidthItemParams extends FormHeadline {
	private static final long serialVersionUID = 1L;
	private final int myWidth;

	public WidthItemParams(final int width, final int columns) {
		myWidth = width;
		init(" ".repeat(width), columns, false);
	}

	@Override
	public IFormItem makeItem(IDataModel dataModel) {
		final Font font = getFont().deriveFont(2.0f);
		final WidthItemParams headLine = new WidthItemParams(myWidth, myColumns);
		headLine.setFont(font);
		return headLine;
	}

	/**
	 * layout
	 *
	 * @param main       Form
	 * @param count      int
	 * @param mitemList  List
	 * @return int
	 */
	@Override
	public int layout(final Form main, final int count, final List<IMaskItem> mitemList) {
		final int columns = myColumns == 0 ? main.getColumns() : myColumns;
		layout(main, 1, columns, mitemList);
		return count + columns;
	}

	/**
	 * pdf
	 *
	 * @param pdfTable PdfFormTable
	 * @param count    int
	 * @return int
	 */
	@Override
	public int pdf(final PdfFormTable pdfTable, final int count) {
		// Adds no cell and only moves the running column count forward.
		return count + myColumns;
	}

	/**
	 * configurePdf
	 *
	 * @param table PdfFormTable
	 */
	@Override
	protected void configurePdf(final PdfFormTable table) {
		table.setBorder(false, false, false, false);
		table.convertAlignment(myAnchor);
		table.setBackground(Color.YELLOW);
	}
}
