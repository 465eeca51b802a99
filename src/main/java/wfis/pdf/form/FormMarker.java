package wfis.pdf.form;

import java.util.List;

import xcnf.basicPackage.IMaskItem;

/**
 * Markierung in der Item-Liste (schaltet Gruppen um); im Formular und im PDF ohne Wirkung.
 */
public class FormMarker implements IFormItem {

    @Override
    public boolean isEmpty(int row) {
        return true;
    }

    @Override
    public void loadValue(int row) {
    }

    @Override
    public void clear() {
    }

    @Override
    public int layout(Form ngp, int count, List<IMaskItem> maskItemList) {
        return count;
    }

    @Override
    public int pdf(PdfFormTable pdfTable, int count) {
        return count;
    }
}
