/*
 * A headline item for note text, anchored to the top-left. makeItem copies the text and column
 * count into a new note. Its PDF output passes the table's column count on to the inherited pdf,
 * then turns bold off.
 */
package wfis.pdf.form;

import java.awt.GridBagConstraints;

import xcnf.basicPackage.IDataModel;

public class FormNote extends FormHeadline {
	private static final long serialVersionUID = 1L;

	protected FormNote(String headline, int columns) {
		init(headline, columns, false);
	}

	@Override
	protected void init(String headline, int columns, boolean plain) {
		this.setColumns(columns);
		setText(headline);
		myAnchor = GridBagConstraints.NORTHWEST;
	}

	@Override
	public IFormItem makeItem(IDataModel dataModel) {
		return new FormNote(getText(), myColumns);
	}

	@Override
	public int pdf(PdfFormTable formTable, int startColumn) {
		pdf(formTable, 1, formTable.getColumns());
		formTable.setFontBold(false);
		// The returned start column moves on by the table's full column count.
		return startColumn + formTable.getColumns();
	}
}
