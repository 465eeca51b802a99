/*
 * Builds label/value grid tables on top of BasicTable. Each label or text call stores its styling
 * in the my* fields, addT turns them into the inherited cell and block attribute strings, and
 * BasicTable.addText then places the text in the current row. Label cells use the configurable
 * label settings with a grey background, while text cells default to a white background with a
 * fixed black border. addModelRow and addModel fill such tables from a ViewModel's column labels
 * and rendered values.
 */
package gew.pdf.fop;

import java.io.IOException;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public final class SimpleTable extends BasicTable {

    public final static String DEFAULT_TEXT_BORDER = "0.5pt solid black";

    public final static String VALIGN_CENTER = "center";
    public final static String VALIGN_LEFT = "left";
    public final static String VALIGN_RIGHT = "right";

    public final static String LAYOUT_FIXED = "fixed";

    /**
     * Label styling defaults, copied into the per-cell fields by addLabel; the public fields can
     * be changed between calls.
     */
    public String myLabelBackground = "#DCDCDC"; // gainsboro
    public String myLabelBorder = "0.5pt solid black";
    public String myLabelPadding = "8pt";
    private String myLabelLineHeight;
    public String myLabelFontSize = "10pt";
    public String myLabelStartIndent;
    public String myLabelSpaceBefore;

    public String myTextPadding = "8pt";
    public String myTextLineHeight;
    public String myTextFontSize = "10pt";

    private String myTextStartIndent;
    private String myTextSpaceBefore;

    /**
     * Settings for the next cell, filled by addLabel or addText and used at once by addT.
     */
    private String myColspan;
    private String myBackground;
    private String myBorder;
    private String myPadding;
    private String myLineHeight;
    private String myFontSize;
    private String myAlign;

    public SimpleTable(FopDocument doc, double[] widths) {
        super(doc, widths);
    }

    public void addSpanHeader(String text, String align) throws IOException {
        // A colspan equal to the number of widths makes the single header cell span the whole
        // table.
        String cellParams = makeCellParams(String.valueOf(myWidths.length), myLabelBackground, myLabelBorder, myLabelPadding);

        FopParams fopParams = new FopParams();
        fopParams.add("font-weight","bold");
        fopParams.add("text-align",align);
        addSpanHeader(text, cellParams, fopParams.toXml());
    }

    public void addSpanHeader(String text, String cellParams, String blockParams) throws IOException {
        // Written as table-header, which XSL-FO requires before table-body, so call this after
        // open and before openBody; the row is opened and closed here, and addCell skips the
        // column count.
        myDoc.openTag("table-header", null);
        myDoc.openTag("table-row", null);

        setCellParams(cellParams);
        setBlockParams(blockParams);

        addCell(text);

        myDoc.closeTag("table-row");
        myDoc.closeTag("table-header");
    }

    public void addLabel(String text, String align) throws IOException {
        addLabel(text, align, 1);
    }

    private void addLabel(String text, String align, int colspan) throws IOException {
        myColspan = String.valueOf(colspan);
        myBackground = myLabelBackground;
        myBorder = myLabelBorder;
        myPadding = myLabelPadding;
        myLineHeight = myLabelLineHeight;
        myFontSize = myLabelFontSize;
        myAlign = align;

        // Inherited fields that makeBlockParams reads, so they must be set before addT.
        myStartIndent = myLabelStartIndent;
        mySpaceBefore = myLabelSpaceBefore;

        addT(text);
    }

    public void addText(String text, String align) throws IOException {
        addText(text, "#FFFFFF", align, 1);
    }

    public void addText(String text, String background, String align, int colspan) throws IOException {
        myColspan = String.valueOf(colspan);
        myBackground = background;
        // Text cells always get the fixed black border, unlike labels, whose border can be
        // configured.
        myBorder = DEFAULT_TEXT_BORDER;
        myPadding = myTextPadding;
        myLineHeight = myTextLineHeight;
        myFontSize = myTextFontSize;
        myAlign = align;

        myStartIndent = myTextStartIndent;
        mySpaceBefore = myTextSpaceBefore;

        addT(text);
    }

    private void addT(String text) throws IOException {
        myCellParams = makeCellParams(myColspan, myBackground, myBorder, myPadding);
        myBlockParams = makeBlockParams(myLineHeight, myFontSize, myAlign);

        addText(text);
    }

    public void addModelRow(ViewModel viewModel, int row, int[] columns, String labelAlign, String valueAlign, boolean fill)
            throws IOException {
        for (int col : columns) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(col);
            addLabel(columnDesc.columnLabel, labelAlign);

            // With fill false the value is empty and becomes a space leader, which gives a blank
            // form field; with two widths each label/value pair fills one row.
            String text = (fill ? columnDesc.getRenderedValue(viewModel, row, viewModel.getValueAt(row, col)) : "");
            addText(text, valueAlign);
        }
    }

    public void addModel(ViewModel viewModel, int[] columns, String labelAlign, String valueAlign) throws IOException {
        for (int col : columns) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(col);
            addLabel(columnDesc.columnLabel, labelAlign);
        }

        // Labels come first, then values row by row; where rows break depends on the number of
        // widths, e.g. three columns with three widths give one label row and then one row per
        // model row.
        int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            for (int col : columns) {
                AbstractColumnDesc columnDesc = viewModel.getColumnDesc(col);
                String renderedValue = columnDesc.getRenderedValue(viewModel, i, viewModel.getValueAt(i, col));

                addText(renderedValue, valueAlign);
            }
        }
    }

}
