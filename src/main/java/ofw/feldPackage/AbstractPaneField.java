/*
 * Base for one labelled field of an input mask that shows a single column of a table's ViewModel
 * and can print itself as a two-cell PDF table row. A subclass sets myColumn first, then setJTable
 * binds the table, its model and the column index. Label creation, the not-null check and printing
 * all depend on that binding. Subclasses load rows by updating myCurrentRow and supply the value
 * cell through printValue. They reach the table, model and caching flag through the protected
 * getters.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.FopParams;
import gew.pdf.fop.IPaneField;

import java.awt.Color;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJLabel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Basis-Dateneingabekomponente zur textuellen Darstellung eines Feldes
 */
public abstract class AbstractPaneField extends JPanel implements IPaneField {

    private static final long serialVersionUID = 1L;

    /**
     * Light grey background. 240 is F0 in hex, which matches the #F0F0F0 used for the printed
     * label cell.
     */
    public static final Color COLOR = new Color(240, 240, 240);

    private JTable table;
    private boolean isCaching;
    private ViewModel model;
    private int columnIndex;
    private JLabel label;

    /**
     * Model row currently shown, where -1 means no row has been loaded.
     */
    protected int myCurrentRow;
    /**
     * Column name that setJTable resolves, so it must be set before that call.
     */
    protected String myColumn;

    public AbstractPaneField() {
        super();
        myCurrentRow = -1;
    }

    @Override
    public void setJTable(final JTable jtable) {
        table = jtable;
        // Assumes the table's model is a ViewModel; any other model type fails this cast.
        model = (ViewModel) table.getModel();
        columnIndex = ViewModels.findColumn(model, myColumn);
    }

    @Override
    public void setCaching(final boolean value) {
        isCaching = value;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public JLabel getLabel() {
        // The label is created once from the column's mask label and reused afterwards.
        if (label == null) {
            label = new XJLabel(model.getColumnDesc(columnIndex).maskLabel);
        }
        return label;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void checkSetNotNull() {
        // Runs only when a row is loaded and the column is marked not-null. An empty value turns
        // the background to the configured not-null colour, and a filled one turns it back to
        // COLOR.
        if ((myCurrentRow != -1) && model.isNotNull(myCurrentRow, columnIndex)) {
            final Object value = model.getValueAt(myCurrentRow, columnIndex);
            setBGround(value != null ? COLOR : XCNFSettings.getInstance().getNotNullColor());
        }
    }

    /**
     * setzt die Hintergrundfarbe
     */
    protected void setBGround(Color color) {
        this.setBackground(color);
    }

    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public int getCurrentRowIndex() {
        return myCurrentRow;
    }

    @Override
    public void print(final FopDocument doc,
                      final ViewModel mod,
                      final int row) throws IOException {
        // The subclass's printValue must write its own table-cell, so the row holds the label cell
        // followed by the value cell.
        doc.openTag("table-body", null);
        doc.openTag("table-row", null);
        printLabel(doc);
        printValue(doc, mod, row);
        doc.closeTag("table-row");
        doc.closeTag("table-body");
    }

    private void printLabel(final FopDocument doc)
            throws IOException {
        // Uses the column label rather than the on-screen mask label, and reads it from the model
        // bound in setJTable, not from mod.
        final String columnLabel = model.getColumnDesc(columnIndex).columnLabel;

        FopParams params = new FopParams();
        params.add("background-color", "#F0F0F0");
        params.add("padding", "0pt");
        doc.openTag("table-cell", params.toXml());

        params = new FopParams();
        params.add("start-indent", "2mm");
        params.add("space-before", "3mm");
        params.add("text-align", "left");
        params.add("font-size", "6.5pt");
        doc.openTag("block", params.toXml());
        doc.write(columnLabel);
        doc.closeTag("block", false);

        doc.closeTag("table-cell");
    }

    protected abstract void printValue(final FopDocument doc,
                                       final ViewModel mod,
                                       final int row) throws IOException;

    /**
     * @return the table
     */
    protected final JTable getJTable() {
        return table;
    }

    /**
     * @return the isCaching
     */
    protected final boolean isCaching() {
        return isCaching;
    }

    /**
     * @return the model
     */
    protected final ViewModel getModel() {
        return model;
    }
}
