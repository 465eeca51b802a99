/*
 * Describes the layout of a new page: a column count, PDF column widths parsed from a
 * whitespace-separated string and one GridBagConstraints per column. Each constraint fills
 * horizontally, anchors top-left and has horizontal weight 1.0. The column space is split into
 * half-gaps on the inner sides of neighbouring columns. makeItem returns null and a space before
 * is always requested.
 */
package wfis.pdf.form;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;

public final class NewPage implements IItemParams {
    private final int myColumns;
    private float[] myWidth;
    private GridBagConstraints[] myGbc;
    private final int myHeaderSize;
    private final int myAdjustSize;

    public NewPage(final int columns, final String pdfWidths, final int columnSpace) {
        myColumns = columns;
        makeWidth(pdfWidths);
        makeGbc(columnSpace);
        // Header and adjust sizes are fixed at 0 for every page.
        myHeaderSize = 0;
        myAdjustSize = 0;
    }

    private void makeWidth(final String spec) {
        final StringTokenizer tokenizer = new StringTokenizer(spec);
        myWidth = new float[tokenizer.countTokens()];
        for (var i = 0; i < myWidth.length; i++) {
            myWidth[i] = Float.parseFloat(tokenizer.nextToken());
        }
    }

    /**
     * Example with columnSpace 10 and three columns: space is 5, so the insets are (0,0,0,5),
     * (0,5,0,5) and (0,5,0,0). One column gets zero insets. Integer division drops an odd
     * remainder, so 7 gives 3.
     */
    private void makeGbc(final int columnSpace) {
        var space = columnSpace / 2;
        myGbc = new GridBagConstraints[myColumns];
        for (var i = 0; i < myGbc.length; i++) {
            myGbc[i] = new GridBagConstraints();
            myGbc[i].gridwidth = 1;
            myGbc[i].gridheight = 1;
            myGbc[i].fill = GridBagConstraints.HORIZONTAL;
            myGbc[i].ipadx = 0;
            myGbc[i].ipady = 0;
            myGbc[i].anchor = GridBagConstraints.NORTHWEST;
            myGbc[i].weightx = 1.0;
            myGbc[i].weighty = 0.0;
            if (i == 0) {
                myGbc[i].insets = myColumns > 1
                    ? new Insets(0, 0, 0, space)
                    : new Insets(0, 0, 0, 0);
            } else if (i == myGbc.length - 1) {
                myGbc[i].insets = new Insets(0, space, 0, 0);
            } else {
                myGbc[i].insets = new Insets(0, space, 0, space);
            }
        }
    }

    public int getColumns() {
        return myColumns;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in later calls.
     */
    public float[] getWidth() {
        return myWidth;
    }

    /**
     * Returns the stored array itself, so a caller's changes to the constraints show up in later
     * calls.
     */
    public GridBagConstraints[] getGbc() {
        return myGbc;
    }

    public int getHeaderSize() {
        return myHeaderSize;
    }

    public int getAdjustSize() {
        return myAdjustSize;
    }

    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        return null;
    }

    @Override
    public boolean spacebefore() {
        return true;
    }
}
