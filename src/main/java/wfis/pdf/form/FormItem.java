/*
 * Pairs an optional label with a field as one entry of a form row. The field handles isEmpty,
 * loadValue and clear. layout and pdf place the label first and then the field, and return the
 * running column count: the label's advance plus the field's column width.
 */
package wfis.pdf.form;

import java.io.IOException;
import java.util.List;

import xcnf.basicPackage.IMaskItem;

/**
 * Ein Eintrag einer Formularzeile: Beschriftung (oder keine) und Feld.
 */
public final class FormItem implements IFormItem {

    private final FormLabel myLabel;
    private final IFormField myField;
    private final IMaskItem myMaskItem;

    public FormItem(FormLabel label, IFormField field, IFormOptions options) {
        this(label, field, options, null);
    }

    public FormItem(FormLabel label, IFormField field, IFormOptions options, IMaskItem maskItem) {
        myLabel = label;
        myField = field;
        myMaskItem = maskItem;
        // The label takes the anchor the field asks for. The field is dereferenced by every other
        // method, so it cannot be null.
        if (label != null) {
            label.setAnchor(field.getLabelAnchor());
        }
    }

    @Override
    public boolean isEmpty(int row) {
        return myField.isEmpty(row);
    }

    @Override
    public void loadValue(int row) {
        myField.loadValue(row);
    }

    @Override
    public void clear() {
        myField.clear();
    }

    @Override
    public int layout(Form ngp, int count, List<IMaskItem> maskItemList) {
        // The mask item is added before the label and the field are laid out; a null list skips
        // the collection.
        if (myMaskItem != null && maskItemList != null) {
            maskItemList.add(myMaskItem);
        }
        if (myLabel != null) {
            count = myLabel.layout(ngp, count, maskItemList);
        }
        myField.layout(ngp, maskItemList);
        // Example: a label that moves count from 2 to 3, followed by a 2-column field, returns 5.
        return count + myField.getColumns();
    }

    @Override
    public int pdf(PdfFormTable pdfTable, int count) throws IOException {
        if (myLabel != null) {
            count = myLabel.pdf(pdfTable, count);
        }
        // The field is drawn across its own row and column span; the label's advance is already in
        // count.
        myField.pdf(pdfTable, myField.getRows(), myField.getColumns());
        return count + myField.getColumns();
    }
}
