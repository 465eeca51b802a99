/*
 * Text field for numeric columns whose screen width is capped at 20 text columns, and which prints
 * its value as rendered text in a bordered cell 3cm wide. openPrintValue and closePrintValue are
 * static helpers that open and close the same six nested elements. Any content written between
 * them has to be closed before closePrintValue runs.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.FopParams;

import java.io.IOException;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public class NumberPaneField extends TextPaneField
{
    private static final long serialVersionUID = 1L;
    private static final String TABLE_CELL_TAG = "table-cell";
    private static final String TABLE_TAG = "table";
    private static final String TABLE_BODY_TAG = "table-body";
    private static final String TABLE_ROW_TAG = "table-row";
    private static final String BLOCK_TAG = "block";

    public NumberPaneField(String columnName, int maxSize)
    {
        super(columnName, maxSize);
    }

    @Override
    protected int getFieldSize()
    {
        // For example, maxSize 0 with precision 30 gives 32, which is capped to 20; an explicit
        // maxSize of 8 stays 8.
        return Math.min(super.getFieldSize(), 20);
    }

    @Override
    protected void printValue(final FopDocument doc, final ViewModel model, final int row) throws IOException
    {
        openPrintValue(doc, "3cm", "left");

        // With a model, the value formatted by the column description follows a small leader.
        // Without one, a full-width space leader prints an empty box.
        if (model != null)
        {
            Object value = model.getValueAt(row, getColumnIndex());
            AbstractColumnDesc columnDesc = model.getColumnDesc(getColumnIndex());
            doc.selfClosingTag("leader", "leader-length=\"0.8mm\" leader-pattern=\"space\"");
            doc.write(columnDesc.getRenderedValue(model, row, value));
        }
        else
            doc.selfClosingTag("leader", "leader-pattern=\"space\" leader-length=\"100%\"");

        closePrintValue(doc);
    }

    /**
     * size sets the width of the single column and align the text alignment. The 9pt block is left
     * open for the caller's content.
     */
    protected static void openPrintValue(FopDocument doc, String size, String align) throws IOException
    {
        doc.openTag(TABLE_CELL_TAG, "background-color=\"#F0F0F0\" padding=\"2.5pt\"");
        doc.openTag(TABLE_TAG, "table-layout=\"fixed\"");
        doc.selfClosingTag("table-column", "column-width=\"" + size + "\"");
        doc.openTag(TABLE_BODY_TAG, null);
        doc.openTag(TABLE_ROW_TAG, null);

        FopParams tableCellParams = new FopParams();
        tableCellParams.add("background-color", "#FFFFFF");
        tableCellParams.add("border", "0.5pt solid black");
        tableCellParams.add("padding", "2pt");
        doc.openTag(TABLE_CELL_TAG, tableCellParams.toXml());

        FopParams blockParams = new FopParams();
        blockParams.add("start-indent", "0mm");
        blockParams.add("line-height", "1.25");
        blockParams.add("text-align", align);
        blockParams.add("font-size", "9pt");
        doc.openTag(BLOCK_TAG, blockParams.toXml());
    }

    /**
     * Closes the elements in the reverse order of openPrintValue, starting with the block opened
     * last.
     */
    protected static void closePrintValue(FopDocument doc) throws IOException
    {
        doc.closeTag(BLOCK_TAG, false);
        doc.closeTag(TABLE_CELL_TAG);
        doc.closeTag(TABLE_ROW_TAG);
        doc.closeTag(TABLE_BODY_TAG);
        doc.closeTag(TABLE_TAG);
        doc.closeTag(TABLE_CELL_TAG);
    }
}
