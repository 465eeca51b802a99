/*
 * Multi-line comment field. setJTable creates the column's data field, wires it to the table's
 * cell editor and fills the panel with it, and loading, clearing and storing go through that
 * field. For PDF output the value is rendered by the column description and split at line feeds.
 * It is written into a white, bordered inner table nested in the grey value cell, with the line
 * height taken from the configured row count.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.FopParams;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JTable;

import xcnf.basicPackage.IMaskField;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ViewTable;

/**
 * Darstellung eines mehrzeiligen Kommentarfeldes
 */
public final class CommentPaneField extends AbstractPaneField {

    private static final long serialVersionUID = 1L;

    private IMaskField myCommentTextField;
    private final int myLineHeight;

    public CommentPaneField(final String column) {
        super();
        myColumn = column;
        // Three rows by default. The row count serves both as getRows and as the printed
        // line-height.
        myLineHeight = 3;
    }

    public CommentPaneField(final String column, final int lineHeight) {
        super();
        myColumn = column;
        myLineHeight = lineHeight;
    }

    @Override
    public void setJTable(final JTable table) {
        super.setJTable(table);
        final AbstractColumnDesc cd = getModel().getColumnDesc(getColumnIndex());
        myCommentTextField = cd.createDataField();
        myCommentTextField.setModel(getModel(), getColumnIndex());
        myCommentTextField.setEditor(((ViewTable) table).getBaseCellEditor(getColumnIndex()));
        final BorderLayout bl = new BorderLayout();
        setLayout(bl);
        setBackground(COLOR);
        add(myCommentTextField.getComponent(), BorderLayout.CENTER);
    }

    @Override
    public int getRows() {
        return myLineHeight;
    }

    @Override
    public void loadValue(final int row) {
        // Records the row so that the inherited not-null check can see it.
        myCurrentRow = row;
        myCommentTextField.loadValue(row);
    }

    @Override
    public void clearValue() {
        myCommentTextField.clearValue();
    }

    @Override
    public void storeValue() {
        if (isCaching()) {
            final int row = JTables.selectedModelRowOf(getJTable());
            // With caching on, the value in model row 0 is copied to the model row selected in the
            // table.
            final Object value = getModel().getValueAt(0, getColumnIndex());
            getModel().setValueAt(value, row, getColumnIndex());
        }
    }

    @Override
    protected void printValue(final FopDocument doc,
                              final ViewModel mod,
                              final int row) throws IOException {

        openPrintValue(doc);
        if (mod != null) {
            final Object value = mod.getValueAt(row, getColumnIndex());
            final AbstractColumnDesc cd = mod.getColumnDesc(getColumnIndex());
            // Prints the column description's rendered form of the value, not its raw string.
            final String text = cd.getRenderedValue(mod, row, value);
            printText(doc, text);
        } else {
            // Without a model, a blank leader fills the cell instead of text.
            doc.selfClosingTag("leader", "leader-pattern=\"space\" leader-length=\"100%\"");
        }
        closePrintValue(doc);
    }

    // Schreibt den Text zeilenweise (getrennt an '\n') in das Dokument
    private static void printText(final FopDocument doc,
                                  final String text)
            throws IOException {
        // Each segment is preceded by a 0.8 mm leader, and start holds the last split position
        // that controls the 3pt spaces. Tracing "ab\ncd\nef": ab is written with no space and cd
        // is followed by one space. The space after the loop then adds another before ef. A text
        // without line feeds is written once with no space.
        int start = 0;
        // 10 is the line feed character.
        int pos = text.indexOf(10);
        String txt = text;
        while (pos != -1) {
            final String t = txt.substring(0, pos);
            doc.selfClosingTag("leader", "leader-length=\"0.8mm\" leader-pattern=\"space\"");
            doc.write(t);
            if (start != 0) {
                doc.space("3pt");
            }
            // The rest after the line feed becomes the text searched next, so pos is always
            // relative to it.
            txt = txt.substring(pos + 1);
            start = pos;
            pos = txt.indexOf(10);
        }
        if (start != 0) {
            doc.space("3pt");
        }
        doc.selfClosingTag("leader", "leader-length=\"0.8mm\" leader-pattern=\"space\"");
        doc.write(txt);
    }

    /**
     * Opens a grey cell, a one-column fixed inner table 14.75 cm wide, a white bordered cell and a
     * text block. closePrintValue closes them in reverse order, so the two methods must stay
     * paired.
     */
    private void openPrintValue(final FopDocument doc) throws IOException {
        doc.openTag("table-cell", "background-color=\"#F0F0F0\" padding=\"2.5pt\"");

        doc.openTag("table", "table-layout=\"fixed\"");
        doc.selfClosingTag("table-column", "column-width=\"14.75cm\"");
        doc.openTag("table-body", null);
        doc.openTag("table-row", null);

        FopParams p = new FopParams();
        p.add("background-color", "#FFFFFF");
        p.add("border", "0.5pt solid black");
        p.add("padding", "2pt");
        doc.openTag("table-cell", p.toXml());

        p = new FopParams();
        p.add("start-indent", "0mm");
        // The row count is written as a bare number, which XSL-FO reads as a multiple of the font
        // size.
        p.add("line-height", Integer.toString(myLineHeight));
        p.add("text-align", "left");
        p.add("font-size", "9pt");
        doc.openTag("block", p.toXml());
    }

    private static void closePrintValue(final FopDocument doc) throws IOException {
        doc.closeTag("block", false);
        doc.closeTag("table-cell");
        doc.closeTag("table-row");
        doc.closeTag("table-body");
        doc.closeTag("table");

        doc.closeTag("table-cell");
    }
}
