/*
 * Rejects a detail row whose M_MST_TYP value shares no bit with the master row's MST_TYP_NR. It
 * returns 1 with a message, and 0 otherwise. A missing master model or a null type on either side
 * passes.
 */
package gew;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.AbstractValidator;

/**
 * Validator, prüft die Messstellentypen.
 */
public final class
AuftragMstValidator extends AbstractValidator {

    public int
    validate(final ViewModel model, final int row) {
        final ViewModel m = model.getMasterModel();
        if (m == null) {
            return 0;
        }

        final ViewModel master = m.getBaseModel();
        final int masterRow = model.getMasterBaseRow();
        final int masterColumn = master.findColumn("MST_TYP_NR");
        final Integer masterType = (Integer) master.getValueAt(masterRow, masterColumn);

        final int detailColumn = model.findColumn("M_MST_TYP");
        final Integer detailType = (Integer) model.getValueAt(row, detailColumn);

        if (masterType == null || detailType == null) {
            return 0;
        }
        // Example: master type 6 (binary 110) with detail 1 (001) gives 0 and fails, while detail
        // 2 (010) passes.
        if ((masterType & detailType) == 0) {
            myMsg = "Enthät eine Messstelle mit unerlaubtem Typ";
            return 1;
        }
        return 0;
    }
}
