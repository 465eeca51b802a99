package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;

/**
 * A layout marker with no form content: makeItem returns null and spacebefore reports the flag
 * given, true by default.
 */
public final class NewLine implements IItemParams {
    private final boolean spaceBefore;

    public NewLine() {
        this(true);
    }

    public NewLine(boolean spaceBefore) {
        this.spaceBefore = spaceBefore;
    }

    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        return null;
    }

    @Override
    public boolean spacebefore() {
        return spaceBefore;
    }
}
