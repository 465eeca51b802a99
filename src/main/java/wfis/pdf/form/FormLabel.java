/*
 * Shows a text as a label cell in both the Swing form grid and the PDF table, and uses one anchor,
 * column span and inset setting for both outputs. The layout overloads set fill, anchor, zero
 * weights and insets on the Form, then place the label over one row and the given columns. The pdf
 * overloads set border, alignment, padding and background on the PdfFormTable, then add the text.
 * The overloads that take a count return it plus myColumns, and FormLine uses this to track the
 * columns a line has used; the label carries no value, so isEmpty always returns true and
 * loadValue and clear do nothing.
 */
package wfis.pdf.form;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.IMaskItem;

/**
 * Beschriftung in der Formularmaske und im PDF (eine Zelle über myColumns Spalten).
 */
public class FormLabel extends JLabel implements IFormLabel, IFormItem {
    private static final long serialVersionUID = 1L;

    protected int myAnchor = GridBagConstraints.WEST;
    protected int myColumns = 1;
    private Insets myInsets = new Insets(0, 6, 0, 6);

    public FormLabel(String text) {
        super(text);
        setBackground(Form.COLOR);
    }

    /** Beschriftung eines Maskenelements (dessen Label-Text). */
    public FormLabel(IMaskItem item) {
        this(item, null);
    }

    /** Beschriftung eines Maskenelements; text ersetzt, wenn nicht null, dessen Label-Text. */
    public FormLabel(IMaskItem item, String text) {
        this(text != null ? text : textOf(item));
    }

    /**
     * Uses the item's label text when that label is a JLabel, and an empty text when the item is
     * null or its label is null or of another type.
     */
    private static String textOf(IMaskItem item) {
        JComponent label = item == null ? null : item.getLabel();
        return label instanceof JLabel ? ((JLabel) label).getText() : "";
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setAnchor(int anchor) {
        myAnchor = anchor;
    }

    @Override
    public void setInsets(Insets insets) {
        myInsets = insets;
    }

    @Override
    public void setTopInset(int topInset) {
        // Builds a new Insets that keeps the other three sides, so an Insets object given to
        // setInsets is never changed here.
        myInsets = new Insets(topInset, myInsets.left, myInsets.bottom, myInsets.right);
    }

    @Override
    public void setColumns(int columns) {
        myColumns = columns;
    }

    @Override
    public void layout(Form ngp, List<IMaskItem> maskItemList) {
        layout(ngp, 1, myColumns, maskItemList);
    }

    @Override
    public void layout(Form ngp, int rows, int columns, List<IMaskItem> maskItemList) {
        configure(ngp);
        ngp.setItem(this, rows, columns);
    }

    protected void configure(Form ngp) {
        ngp.setFill(GridBagConstraints.NONE);
        ngp.setAnchor(myAnchor);
        ngp.setWeights(0, 0);
        ngp.setInsets(myInsets);
    }

    @Override
    public void pdf(PdfFormTable pdfTable) {
        pdf(pdfTable, 1, myColumns);
    }

    @Override
    public void pdf(PdfFormTable pdfTable, int rows, int columns) {
        configurePdf(pdfTable);
        String text = getText() == null ? "" : getText();
        // a label in HTML (for the mask) prints its text, underlined where the HTML underlines it
        String plain = text.replaceAll("<[^>]*>", "");
        if (text.contains("<u>")) {
            pdfTable.addLabelUl(plain, columns);
        } else {
            pdfTable.addLabel(plain, columns);
        }
    }

    protected void configurePdf(PdfFormTable pdfTable) {
        pdfTable.setBorder(false, false, false, false);
        pdfTable.convertAlignment(myAnchor);
        pdfTable.setCellPadding(myInsets.top, myInsets.left, myInsets.bottom, myInsets.right);
        pdfTable.setBackground(getBackground());
    }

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
        layout(ngp, maskItemList);
        return count + myColumns;
    }

    @Override
    public int pdf(PdfFormTable pdfTable, int count) {
        pdf(pdfTable);
        return count + myColumns;
    }
}
