/*
 * A fixed text label that serves as its own item params: makeItem returns this same object, so the
 * configured label is what gets placed in the form. By default it spans one column and is
 * left-aligned, and it never asks for space before it.
 */
package wfis.pdf.form;

import java.awt.GridBagConstraints;

import xcnf.basicPackage.IDataModel;

public final class LabelItemParams extends FormLabel implements IItemParams {
    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_COLUMN = 1;
    private static final char DEFAULT_ALIGNMENT = 'l';

    public LabelItemParams(final String headline) {
        this(headline, DEFAULT_COLUMN);
    }

    public LabelItemParams(
        final String headline,
        final int columns) {
        this(headline, columns, DEFAULT_ALIGNMENT);
    }

    public LabelItemParams(final String headline, final char align) {
        this(headline, DEFAULT_COLUMN, align);
    }

    /**
     * 'c', 'l' and 'r' map to top-centre, top-left and top-right anchors; any other character
     * leaves the anchor that FormLabel set.
     */
    public LabelItemParams(
        final String headline,
        final int columns,
        final char align) {
        super(headline);
        setColumns(columns);
        switch (align) {
            case 'c':
                setAnchor(GridBagConstraints.NORTH);
                break;
            case 'l':
                setAnchor(GridBagConstraints.NORTHWEST);
                break;
            case 'r':
                setAnchor(GridBagConstraints.NORTHEAST);
                break;
            default:
                break;
        }
    }

    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        return this;
    }

    @Override
    public boolean spacebefore() {
        return false;
    }
}
