/*
 * Renders selected columns of a ViewModel as a PDF table and acts as its own item parameters and
 * form item, so it can sit in a mask's item list. Its data is read from srcModel when pdf is
 * called, so loadValue, clear and the layout methods do nothing and there is no Swing component.
 * makeTable builds the nested table: an optional header page, a title, a column label row and one
 * row per model row.
 */
package wfis.pdf.form.print;

import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormLabel;
import wfis.pdf.form.FormPage;
import wfis.pdf.form.IFormElement;
import wfis.pdf.form.IFormItem;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.PdfFormDocument;
import wfis.pdf.form.PdfFormTable;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

public final class PrintTable implements IFormElement, IItemParams, IFormItem {
  private static final Color TABLE_BACKGROUND = Color.WHITE;
  private static final Color HEADER_BACKGROUND = Form.COLOR;

  private final ViewModel srcModel;
  private final String[] columns;
  private final float[] width;
  private final int[] align;
  private String title = "Tabelle";

  /**
   * When set, makeTable renders this page above the title.
   */
  private FormPage myHeader;

  public PrintTable(final ViewModel src,
                    final String[] column,
                    final float[] width,
                    final int[] align)
  {
    this.columns = column;
    this.width = width;
    this.align = align;
    this.srcModel = src;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public void setHeader(FormPage formPage) {
    myHeader = formPage;
  }

  @Override
  public IFormItem makeItem(final IDataModel viewModel) {
    // Returns itself; the given model is ignored, since rows come from srcModel.
    return this;
  }

  @Override
  public boolean spacebefore() {
    return true;
  }

  @Override
  public boolean isEmpty(final int row) {
    return false;
  }

  @Override
  public void loadValue(final int row) {}

  @Override
  public void clear() {}

  @Override
  public int layout(final Form ngp, final int count, final List<IMaskItem> maskItemList) {
    return count;
  }

  /**
   * Adds the whole table and returns count plus one, however many rows the model has.
   */
  @Override
  public int pdf(final PdfFormTable table, final int count) throws IOException {
    pdf(table);
    return count + 1;
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  @Override
  public void layout(final Form ngp, final List<IMaskItem> maskItemList) {}

  @Override
  public void layout(final Form ngp, final int rows, final int columns, final List<IMaskItem> maskItemList) {}

  @Override
  public void pdf(final PdfFormTable table) throws IOException {
    pdf(table, 1, 1);
  }

  @Override
  public void pdf(final PdfFormTable table, final int rows, final int columns) throws IOException {
    // The inner table spans the given number of columns in the outer table, which is first set to
    // no padding and a white background.
    PdfFormTable inner = makeTable();

    table.setCellPadding(0.0f, 0.0f, 0.0f, 0.0f);
    table.setBackground(TABLE_BACKGROUND);
    table.addTable(inner, columns);
  }

  public void pdf(final PdfFormDocument doc) throws IOException {
    PdfFormTable table = makeTable();

    doc.getDocument().add(table);
  }

  private FormPage retrieveHeaderPage() {
    return myHeader;
  }

  private PdfFormTable makeTable() throws IOException {
    IDataModel model = srcModel;
    PdfFormTable inner = PdfFormTable.makeTable(width);
    inner.setKeepTogether(false);
    inner.setBackground(HEADER_BACKGROUND);

    FormPage headerPage = retrieveHeaderPage();

    // 6 or 4 matches the leading entries added below: the header table and white separator, then
    // the coloured separator, title, separator and column label row.
    inner.setHeaderRows(headerPage != null ? 6 : 4);

    if (headerPage != null) {
      float[] widths = headerPage.getWidth();
      PdfFormTable header = new PdfFormTable(widths);
      header.setCellPadding(0.0f, 0.0f, 0.0f, 0.0f);
      // No document is passed; the header page is rendered into its own table, then nested across
      // all columns.
      header = headerPage.pdf(null, headerPage, header);
      inner.setBorder(false, false, false, false);
      inner.setCellPadding(0.0f, 0.0f, 0.0f, 0.0f);
      inner.addTable(header, width.length);
      inner.addSeparator(4, Color.WHITE);
    }

    inner.addSeparator(2, Form.COLOR);

    FormLabel formLabel = new FormLabel(null, this.title);
    formLabel.setInsets(new Insets(4, 2, 6, 2));
    formLabel.setBackground(HEADER_BACKGROUND);
    formLabel.setAnchor(GridBagConstraints.WEST);
    // The title spans all columns in bold at size 10; the font then drops to plain size 7 for
    // labels and rows.
    inner.setFontBold(true);
    inner.setFontSize(10);
    formLabel.pdf(inner, 1, width.length);                  // Titel
    inner.setFontSize(7);
    inner.setFontBold(false);

    inner.addSeparator(4, HEADER_BACKGROUND);

    inner.resetFormat();
    // Maps each column name to its model index once; -1 marks an unknown name, which gets an empty
    // cell in the label row and in every data row so cells stay aligned.
    int[] cmap = new int[columns.length];
    for (int k = 0; k < cmap.length; ++k) {
      cmap[k] = model.findColumn(columns[k]);
    }
    inner.setBackground(HEADER_BACKGROUND);
    for (int k = 0; k < cmap.length; ++k) {

      if (cmap[k] != -1) {    // Spaltenname bekannt?
        EditDesc editDesc = model.getEditDesc(cmap[k]);
        // Without an align array every column uses alignment 1; otherwise align needs an entry per
        // column.
        inner.setAlignment((align != null) ? align[k] : 1, 4);

        inner.addLabel(Strings.nullToEmpty(editDesc.columnLabel), 1);
      } else {
        inner.addLabel("", 1);
      }
    }
    inner.setBackground(TABLE_BACKGROUND);

    int rowCount = model.getRowCount();

    for (int i = 0; i < rowCount; i++) {
      for (int k = 0; k < cmap.length; k++) {
        if (cmap[k] != -1) {
          Object value = model.getValueAt(i, cmap[k]);
          EditDesc editDesc = model.getEditDesc(cmap[k]);
          String label;
          // Boolean values of boolean columns print as ja or nein; anything else uses the column's
          // rendered value, with null shown as an empty string.
          if (!(editDesc instanceof ColumnDescBoolean && value instanceof Boolean)) {
            label = Strings.nullToEmpty(editDesc.getRenderedValue(model, i, value));
          } else {
            Boolean val = (Boolean)value;
            label = (val) ? "ja" : "nein";
          }

          inner.setAlignment((align != null) ? align[k] : 1, 4);

          inner.addLabel(label, 1);
        } else {
          inner.addLabel("", 1);
        }
      }
    }

    // Short tables get white spacer rows: one for a single row, two for none, none for two or
    // more.
    if (rowCount == 1) {
      inner.addSeparator(1, Color.WHITE);
    } else if (rowCount == 0) {
      inner.addSeparator(1, Color.WHITE);
      inner.addSeparator(1, Color.WHITE);
    }

    return inner;
  }
}
