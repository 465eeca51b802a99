/*
 * Describes a new section, read through getters: its column count, PDF widths parsed from a
 * whitespace-separated string, and four flags for PDF line break, overflow, block separator and
 * separator. makeItem returns null and a space before is always requested.
 */
package wfis.pdf.form;

import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;

public final class NewSection implements IItemParams {
    private final int myColumns;
    private float[] myWidth;
    private boolean myPdfNewLine;
    private boolean myOverflow;
    private boolean myNoBlockSep;
    private boolean myNoSep;

    public NewSection(
        final int columns,
        final String widths,
        final boolean pdfNewLine,
        final boolean overflow,
        final boolean noBlockSep,
        final boolean noSep) {
        myColumns = columns;
        makeWidth(widths);
        myPdfNewLine = pdfNewLine;
        myOverflow = overflow;
        myNoBlockSep = noBlockSep;
        myNoSep = noSep;
    }

    /**
     * Overflow and both separator flags stay false.
     */
    public NewSection(final int columns, final String widths, final boolean pdfNewLine) {
        myColumns = columns;
        makeWidth(widths);
        myPdfNewLine = pdfNewLine;
    }

    /**
     * All four flags stay false.
     */
    public NewSection(final int columns, final String widths) {
        myColumns = columns;
        makeWidth(widths);
    }

    /**
     * One float per whitespace-separated token; a non-numeric token throws NumberFormatException,
     * and a null spec throws from the StringTokenizer constructor.
     */
    private void makeWidth(final String spec) {
        final var tokenizer = new StringTokenizer(spec);
        myWidth = new float[tokenizer.countTokens()];
        for (var i = 0; i < myWidth.length; i++) {
            myWidth[i] = Float.parseFloat(tokenizer.nextToken());
        }
    }

    public int getColumns() {
        return myColumns;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public float[] getWidth() {
        return myWidth;
    }

    public boolean hasPdfNewline() {
        return myPdfNewLine;
    }

    public boolean isOverflow() {
        return myOverflow;
    }

    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        return null;
    }

    @Override
    public boolean spacebefore() {
        return true;
    }

    public boolean isNoBlockSep() {
        return myNoBlockSep;
    }

    public boolean isNoSep() {
        return myNoSep;
    }
}
