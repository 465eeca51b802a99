/*
 * A form marker carrying a numeric id; it serves as its own item params, so makeItem returns this
 * instance and no space before it is requested.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;

public final class MarkerItemParams extends FormMarker implements IItemParams {
    private final int myId;

    public MarkerItemParams(final int id) {
        myId = id;
    }

    public int getId() {
        return myId;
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
