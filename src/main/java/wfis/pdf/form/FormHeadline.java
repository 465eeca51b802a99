/*
 * A form label that spans a number of grid columns, where 0 means every column of the form or PDF
 * table. layout and pdf both place it in one row across that width and return the running column
 * count advanced by the same width.
 */
package wfis.pdf.form;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;

/**
 * Überschrift (fett) über myColumns Spalten, 0 = über die ganze Zeile.
 */
public class FormHeadline extends FormLabel implements IItemParams {
    private static final long serialVersionUID = 1L;

    private boolean myBold;

    public FormHeadline() {
        super("");
    }

    public FormHeadline(String headline) {
        this(headline, 0);
    }

    public FormHeadline(String headline, int columns) {
        super(headline);
        init(headline, columns, false);
    }

    /**
     * plain=false makes the label bold and records that in myBold for the PDF output. The
     * no-argument constructor skips init, so it keeps the FormLabel defaults.
     */
    protected void init(String headline, int columns, boolean plain) {
        setColumns(columns);
        setText(headline);
        myAnchor = GridBagConstraints.WEST;
        myBold = !plain;
        if (myBold) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
        setInsets(new Insets(4, 6, 2, 6));
    }

    @Override
    public IFormItem makeItem(IDataModel dataModel) {
        // Goes through the two-argument constructor, so the new headline is bold.
        return new FormHeadline(getText(), myColumns);
    }

    @Override
    public boolean spacebefore() {
        return false;
    }

    @Override
    public int layout(Form ngp, int count, List<IMaskItem> maskItemList) {
        // Example: myColumns 0 on a 4-column form spans all 4 columns and returns count + 4.
        int columns = myColumns == 0 ? ngp.getColumns() : myColumns;
        layout(ngp, 1, columns, maskItemList);
        return count + columns;
    }

    @Override
    public int pdf(PdfFormTable pdfTable, int count) {
        int columns = myColumns == 0 ? pdfTable.getColumns() : myColumns;
        pdfTable.setFontBold(myBold);
        pdf(pdfTable, 1, columns);
        // Bold is switched off right after, so the table's following cells do not inherit it.
        pdfTable.setFontBold(false);
        return count + columns;
    }
}
