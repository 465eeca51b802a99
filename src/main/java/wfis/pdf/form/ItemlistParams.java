/*
 * Builds one form row out of several data columns named in a whitespace-separated list, for both
 * the Swing form and the PDF form. makeItem must run first: it resolves each column through the
 * data model, creates its mask item and places the fields on a TableLayout panel. layout and pdf
 * then read the stored mask items and panel. layout puts a right-anchored label for the first item
 * into the outer form and the whole panel beside it, while pdf rebuilds the same row as a nested
 * PdfFormTable. isEmpty, loadValue and clear act on all stored mask items together.
 */
package wfis.pdf.form;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.EditArea;
import xcnf.core.view.column.EditBox;
import xcnf.core.view.form.pane.SimpleCnfMask;

public final class ItemlistParams extends ItemParams implements IFormItem {
    /**
     * Supplies form mode, new/modified flags, select-dialog panel and PDF font size to the mask
     * items and PDF cells.
     */
    private final IFormOptions myOptions;
    /**
     * Number of outer form columns the panel or inner PDF table spans; it is also added to the
     * count that layout and pdf return.
     */
    private final int mySpanColumnsField;
    /**
     * Whitespace-separated column names; the first becomes the leading field, and each later one
     * gets its own label cell before its field.
     */
    private final String myItemList;
    private final int myHgap;
    /**
     * Whitespace-separated TableLayout column sizes, parsed as doubles; makeItem places cells up
     * to column 3(n-1) for n items, so n items use 3n-2 columns.
     */
    private final String myCols;
    /**
     * Whitespace-separated float widths for the inner PDF table; pdf adds one cell for the first
     * item and three for each later one, again 3n-2 cells.
     */
    private final String myWidths;
    /**
     * Left padding of the first field in the PDF; every later field uses a fixed 4.
     */
    private final int myLeftPad;
    /**
     * Created by makeItem and placed into the form by layout; null until makeItem has run.
     */
    private JPanel myPanel;
    /**
     * Insets handed to the outer form for the panel in layout.
     */
    private final Insets myInsets = new Insets(0, 6, 0, 6);
    /**
     * Zero insets for the PDF labels between fields, so they sit flush in the inner table.
     */
    private final Insets myPdfInsets = new Insets(0, 0, 0, 0);
    /**
     * Starts empty so isEmpty, loadValue, clear and layout can run before makeItem; makeItem
     * replaces it with one entry per listed column.
     */
    private IMaskItem[] maskItems = new IMaskItem[0];

    public ItemlistParams(
        IFormOptions options,
        int spanColumnsField,
        String itemList,
        int hgap,
        String cols,
        String widths,
        int leftPad) {
        myOptions = options;
        mySpanColumnsField = spanColumnsField;
        myItemList = itemList;
        myHgap = hgap;
        myCols = cols;
        myWidths = widths;
        myLeftPad = leftPad;
    }

    /**
     * Each call builds a new panel and new mask items, replacing those of any earlier call.
     * Example with names "a b": a's field fills cell 0,0 and col becomes 2; b's label goes to 2,0,
     * right-aligned and vertically centred, col becomes 3 for b's field, and col ends at 5, so
     * column 1 stays empty between the first field and the next label.
     */
    @Override
    @SuppressWarnings("java:S134")
    public IFormItem makeItem(IDataModel dataModel) {
        myPanel = new JPanel();
        final TableLayout layout = new TableLayout();
        layout.setHGap(myHgap);
        myPanel.setLayout(layout);
        // Column sizes come from myCols, one per token; the layout has a single row of preferred
        // height.
        StringTokenizer tokenizer = new StringTokenizer(myCols);
        var count = tokenizer.countTokens();
        layout.setColumn(parseColumns(count, tokenizer));
        layout.setRow(getRows());
        tokenizer = new StringTokenizer(myItemList);
        count = tokenizer.countTokens();
        maskItems = new IMaskItem[count];
        var col = 0;
        for (var i = 0; i < count; i++) {
            // Names are resolved in list order; the options are read again for each item.
            final var column = dataModel.findColumn(tokenizer.nextToken());
            final var type = myOptions.getFormMode();
            final var allNew = myOptions.getAllNew();
            final var modified = myOptions.getModified();
            final var panel = myOptions.getSelectDialogPanel();
            maskItems[i] =
                SimpleCnfMask.makeMaskItem(type, dataModel, column, allNew, modified, panel);
            maskItems[i].setModel(dataModel, column);
            final var maskField = maskItems[i].getMaskField();
            final var field = maskItems[i].getField();
            // EditBox fields get the form colour; every other field kind gets the configured field
            // border instead.
            if (maskField instanceof EditBox) {
                field.setBackground(Form.COLOR);
            } else {
                field.setBorder(XCNFSettings.getInstance().getFieldBorder());
            }
            // The first item gets no label on the panel, since layout and pdf show its label in
            // the outer form.
            if (i == 0) {
                myPanel.add(field, "0,0,f,f");
                col += 2;
            } else {
                myPanel.add(maskItems[i].getLabel(), col + ",0,r,c");
                col++;
                myPanel.add(field, col + ",0,f,f");
                col += 2;
            }
        }
        return this;
    }

    /**
     * Reads exactly count tokens from the tokenizer; a non-numeric token throws
     * NumberFormatException.
     */
    private static double[] parseColumns(
        final int count,
        final StringTokenizer tokenizer) {
        final var res = new double[count];
        for (var i = 0; i < count; i++) {
            res[i] = Double.parseDouble(tokenizer.nextToken());
        }
        return res;
    }

    private static double[] getRows() {
        return new double[]{TableLayout.PREFERRED};
    }

    /**
     * True when makeItem has produced no items or every item reports the row empty; one filled
     * item makes the row non-empty.
     */
    @Override
    public boolean isEmpty(final int row) {
        return maskItems.length == 0
            || Arrays.stream(maskItems).allMatch(maskItem -> maskItem.isEmpty(row));
    }

    @Override
    public void loadValue(final int row) {
        Arrays.stream(maskItems)
            .filter(Objects::nonNull)
            .forEach(maskItem -> maskItem.loadValue(row));
    }

    @Override
    public void clear() {
        Arrays.stream(maskItems)
            .forEach(IMaskItem::clearValue);
    }

    /**
     * Adds one label cell for the first item, then the panel spanning mySpanColumnsField columns,
     * and returns the column count after them. If the label pushes count past the form's columns,
     * that count is returned at once and the panel is not placed: with 4 columns and count 4, the
     * label makes it 5 and 5 is returned. With count 1 and a span of 2 the label makes it 2 and
     * the result is 2+1+2 = 5.
     */
    @Override
    public int layout(
        final Form ngp,
        int count,
        final List<IMaskItem> maskItemList) {
        if (maskItems.length == 0) {
            return count;
        }
        final var columns = ngp.getColumns();
        final IFormLabel label =
            maskItems[0] != null ? new FormLabel(maskItems[0]) : null;
        if (label != null) {
            label.setAnchor(GridBagConstraints.EAST);
            label.getComponent().setBackground(ngp.getBackground());
            label.layout(ngp, maskItemList);
            if (++count > columns) {
                return count;
            }
        }
        // The fill, anchor, weights and insets are set on the form before setItem places the
        // panel.
        configure(ngp);
        setBg(ngp.getBackground());
        ngp.setItem(myPanel, 1, mySpanColumnsField);
        // A non-null list collects the non-null mask items for the caller.
        if (maskItemList != null) {
            maskItemList.addAll(Arrays.stream(maskItems)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
        }
        return count + 1 + mySpanColumnsField;
    }

    /**
     * Gives the panel and every item's field the same background.
     */
    private void setBg(final Color background) {
        myPanel.setBackground(background);
        if (maskItems == null) {
            return;
        }
        for (final var element : maskItems) {
            element.getField().setBackground(background);
        }
    }

    /**
     * Horizontal fill, centred anchor and horizontal weight 1.0 let the panel stretch across its
     * span.
     */
    private void configure(final Form ngp) {
        ngp.setFill(GridBagConstraints.HORIZONTAL);
        ngp.setAnchor(GridBagConstraints.CENTER);
        ngp.setWeights(1.0, 0.0);
        ngp.setInsets(myInsets);
    }

    /**
     * Writes the first item's label into the outer table, then a nested table holding the fields,
     * with an empty spacer cell and a right-anchored label before each later field. It returns
     * early, like layout, when the label overflows the columns. Example with three items: the
     * inner table receives field, spacer, label, field, spacer, label, field, seven cells, so
     * myWidths should hold seven widths.
     */
    @Override
    @SuppressWarnings("java:S134")
    public int pdf(
        final PdfFormTable formTable,
        int count) throws IOException {
        if (maskItems == null) {
            return count;
        }
        final var innerTable = new PdfFormTable(parseWidths(myWidths));
        innerTable.setFontSize(myOptions.getFontSize());
        innerTable.setBackground(Form.COLOR);
        final var columns = formTable.getColumns();
        final IFormLabel formLabel =
            maskItems[0] != null ? new FormLabel(maskItems[0]) : null;
        if (formLabel != null) {
            formLabel.setAnchor(GridBagConstraints.EAST);
            formLabel.setBackground(Form.COLOR);
            formLabel.pdf(formTable, 1, 1);
            if (++count > columns) {
                return count;
            }
        }
        final var emptyLabel = new FormLabel("");
        emptyLabel.setInsets(myPdfInsets);
        emptyLabel.setBackground(formTable.getBackground());
        for (var i = 0; i < maskItems.length; i++) {
            if (i > 0) {
                emptyLabel.pdf(innerTable, 1, 1);
                final var itemLabel = new FormLabel(maskItems[i]);
                itemLabel.setInsets(myPdfInsets);
                // Font size 6 gives the outer label top inset 2, any other size gives 1; it is set
                // again for each later item.
                if (formLabel != null) {
                    switch (myOptions.getFontSize()) {
                        case 6:
                            formLabel.setTopInset(2);
                            break;
                        default:
                            formLabel.setTopInset(1);
                    }
                }
                itemLabel.setAnchor(GridBagConstraints.EAST);
                itemLabel.setBackground(formTable.getBackground());
                itemLabel.pdf(innerTable, 1, 1);
            }
            final var maskField = maskItems[i].getMaskField();
            final var field = new FormField(myOptions, maskField);
            field.setLeftPad(i == 0 ? myLeftPad : 4);
            // EditArea fields span their own row count; all others span one row.
            final var rows =
                maskField instanceof EditArea ? ((EditArea) maskField).getRows() : 1;
            field.pdf(innerTable, rows, 1);
        }
        // Clears the outer table's cell padding just before the nested table goes in as one cell
        // spanning mySpanColumnsField columns.
        formTable.setCellPadding(0.0f, 0.0f, 0.0f, 0.0f);
        formTable.addTable(innerTable, mySpanColumnsField);
        return count + 1 + mySpanColumnsField;
    }

    /**
     * One float per whitespace-separated token; a non-numeric token throws NumberFormatException.
     */
    private static float[] parseWidths(final String spec) {
        final var tokenizer = new StringTokenizer(spec);
        final var count = tokenizer.countTokens();
        final var res = new float[count];
        for (var i = 0; i < count; i++) {
            res[i] = Float.parseFloat(tokenizer.nextToken());
        }
        return res;
    }
}
