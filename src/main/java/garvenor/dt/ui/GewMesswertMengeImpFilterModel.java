/*
 * Table filter model that locks every cell of a row whose X_APPROVED column holds Boolean true;
 * all other rows defer to the base model's editability.
 */
package garvenor.dt.ui;

import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * The Class GewMesswertMengeImpFilterModel.
 *
 */
public final class GewMesswertMengeImpFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {

        Object value = ViewModels.getValueAt(this, rowIndex, "X_APPROVED");

        // A null or non-Boolean value counts as not approved.
        if (value instanceof Boolean && (Boolean)value) {
            return false;
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }
}
