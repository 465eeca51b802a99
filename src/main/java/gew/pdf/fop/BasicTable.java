/*
 * Writes XSL-FO table markup through a FopDocument and splits cells into rows by counting them
 * against the width array. Callers go through open, openBody, any mix of addText or
 * openCell/closeCell, then closeBody and close. The shared myColumn and rowOpen state opens a
 * table-row when the count is 0 and closes it once the count reaches the number of widths. The
 * cell and block attribute strings held in fields are applied to each cell added by addText.
 */
package gew.pdf.fop;

import java.io.IOException;

import xcnf.core.app.XCNFSettings;

class BasicTable {
	
	protected FopDocument myDoc;

	/**
	 * Column widths in centimetres; its length is the number of cells per row, and that decides
	 * when rows open and close.
	 */
	protected double[] myWidths;
	/**
	 * Index of the next cell within the current row, from 0 to widths length minus one; addText
	 * and openCell/closeCell share it.
	 */
	private int myColumn;

	protected String myCellParams;
	protected String myBlockParams;

	protected String myStartIndent;
	protected String mySpaceBefore;
	
	private boolean rowOpen;

	public BasicTable(FopDocument doc, double[] widths) {
		myDoc = doc;
		myWidths = widths;
		myColumn = 0;
	}

	/**
	 * A null argument leaves out its attribute; one table-column is written per width, formatted
	 * with XCNFSettings' US double format and given a cm suffix.
	 */
	public void open(String tableLayout, String textAlign, String border) throws IOException {
	    FopParams fopParams = new FopParams();
		if (tableLayout != null)
			fopParams.add("table-layout",tableLayout);
		if (textAlign != null)
			fopParams.add("text-align",textAlign);
		if (border != null)
			fopParams.add("border",border);
		myDoc.openTag("table", fopParams.toXml());
		for (double width: myWidths) {
			myDoc.selfClosingTag("table-column", "column-width=\"" + XCNFSettings.getInstance().createUsDoubleFormat().format(width) + "cm\"");
		}
	}

	public void openBody() throws IOException {
		myDoc.openTag("table-body", null);
	}

	/**
	 * Closes a row that is only partly filled, e.g. with three widths and five cells added, the
	 * second row holds two cells and is still open here.
	 */
	public void closeBody() throws IOException {
	    if (rowOpen) {
            myDoc.closeTag("table-row");
	    }

        myDoc.closeTag("table-body");
	}

	public void close() throws IOException {
		myDoc.closeTag("table");
	}
	
	protected void addText(String text) throws IOException {
		if (myColumn == 0) {
			myDoc.openTag("table-row", null);
			rowOpen = true;
		}
		addCell(text);		
		myColumn++;
		if (myColumn == myWidths.length) {
			myColumn = 0;
			myDoc.closeTag("table-row");
			rowOpen = false;
		}
	}
	
	protected void addCell(String text) throws IOException {
		myDoc.openTag("table-cell", myCellParams);
		addBlock(text);
		myDoc.closeTag("table-cell");
	}

	public void openCell(String cellParams) throws IOException {
		if (myColumn == 0) {
			myDoc.openTag("table-row", null);
			rowOpen = true;
		}
		// A null argument falls back to the stored cell attributes; the cell stays open for any
		// content until closeCell advances the column count.
		myDoc.openTag("table-cell", cellParams == null ? myCellParams : cellParams);
	}
	
	public void closeCell() throws IOException {
        myDoc.closeTag("table-cell");
        myColumn++;
        if (myColumn == myWidths.length) {
            myColumn = 0;
            myDoc.closeTag("table-row");
            rowOpen = false;
        }
	}
	
	private void addBlock(String text) throws IOException {
		myDoc.openTag("block", myBlockParams);
		if (text == null || text.isEmpty()) {
			// Empty or null text writes a full-width leader of spaces instead, so the block is not
			// empty.
			myDoc.selfClosingTag("leader", "leader-length=\"100%\" leader-pattern=\"space\"");
		} else {
			myDoc.write(text);
		}
		// Closed without a newline so no line break or indentation ends up inside the block's
		// text.
		myDoc.closeTag("block", false);
	}

	protected void setCellParams(String params) {
	    myCellParams = params;
	}

	protected String makeCellParams(String colspan, String background, String border, String padding) {
	    FopParams cellParams = new FopParams();
		// A colspan of null or "1" leaves out the attribute, since one column is the default.
		if (colspan != null && !"1".equals(colspan))
			cellParams.add("number-columns-spanned",colspan);
		if (background != null)
			cellParams.add("background-color",background);
		if (border != null)
			cellParams.add("border",border);
		if (padding != null)
			cellParams.add("padding",padding);
		return cellParams.toXml();
	}

    protected void setBlockParams(String params) {
        myBlockParams = params;
    }
	
    protected String makeBlockParams(String lineHeight, String fontSize, String textAlign) {
        FopParams blockParams = new FopParams();
		if (lineHeight != null)
			blockParams.add("line-height",lineHeight);
		if (fontSize != null)
			blockParams.add("font-size",fontSize);
		if (textAlign != null)
			blockParams.add("text-align",textAlign);
        // Start indent and space-before come from fields that SimpleTable sets before each call,
        // not from parameters.
        if (myStartIndent != null)
            blockParams.add("start-indent",myStartIndent);
		if (mySpaceBefore != null)
			blockParams.add("space-before",mySpaceBefore);
		return blockParams.toXml();
	}
}
