/*
 * A layout marker with no form content: makeItem returns null and spacebefore reports the flag
 * given, true by default.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;

public final class NewBlock implements IItemParams {
    private final boolean spaceBefore;

    public NewBlock() {
        this(true);
    }

    public NewBlock(boolean spaceBefore) {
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
