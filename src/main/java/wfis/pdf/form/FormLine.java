/*
 * Lays out one line of form items side by side, in the Swing Form and in the PDF table alike. Each
 * item takes the column count used so far and returns the new count, and an empty FormLabel fills
 * the rest of the last grid row. The constructor drops null items, and isEmpty, loadValue and
 * clear are passed on to every item.
 */
package wfis.pdf.form;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import xcnf.basicPackage.IMaskItem;

/**
 * Eine Zeile eines Formularblocks; ihre Items werden nebeneinander gesetzt, der Rest der Zeile bleibt leer.
 */
public final class FormLine {

    private final IFormItem[] myItems;
    private boolean mySpaceBefore;

    public FormLine(IFormItem[] items) {
        myItems = Arrays.stream(items).filter(Objects::nonNull).toArray(IFormItem[]::new);
    }

    public void setSpaceBefore(boolean spaceBefore) {
        mySpaceBefore = spaceBefore;
    }

    public boolean hasSpaceBefore() {
        return mySpaceBefore;
    }

    public void layout(Form ngp, List<IMaskItem> maskItemList) {
        int count = 0;
        for (IFormItem item : myItems) {
            count = item.layout(ngp, count, maskItemList);
        }
        // Example: items that use 5 columns of a 4-column grid leave rest 1, so an empty 3-column
        // label closes the second row; rest 0 adds nothing.
        int rest = count % ngp.getColumns();
        if (rest != 0) {
            new FormLabel("").layout(ngp, 1, ngp.getColumns() - rest, maskItemList);
        }
    }

    public boolean isEmpty(int row) {
        // A line with no items counts as empty, since allMatch on an empty stream is true.
        return Arrays.stream(myItems).allMatch(item -> item.isEmpty(row));
    }

    public void loadValue(int row) {
        for (IFormItem item : myItems) {
            item.loadValue(row);
        }
    }

    public void clear() {
        for (IFormItem item : myItems) {
            item.clear();
        }
    }

    public PdfFormTable pdf(PdfFormDocument doc, FormPage header, PdfFormTable pdfTable) throws IOException {
        int count = 0;
        for (IFormItem item : myItems) {
            count = item.pdf(pdfTable, count);
        }
        int rest = count % pdfTable.getColumns();
        if (rest != 0) {
            new FormLabel("").pdf(pdfTable, 1, pdfTable.getColumns() - rest);
        }
        return pdfTable;
    }
}
