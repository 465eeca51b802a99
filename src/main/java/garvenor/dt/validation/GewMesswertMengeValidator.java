/*
 * Validates one row of measurement data. A row whose FLAGS has the derived bit set is rejected
 * first. After that, a DATUM that is missing, not a Date, or later than now is rejected. Each
 * failure stores an HTML message in myMsg and returns 1, otherwise 0.
 */
package garvenor.dt.validation;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.AbstractValidator;

public final class GewMesswertMengeValidator extends AbstractValidator {

	
	@Override
    public int validate(final ViewModel model, final int row) {
    	Object flags = ViewModels.getValueAt(model, row, "FLAGS");
    	// FLAGS is tested only when it is an Integer; e.g. 3 & 1 == 1 counts as derived, 2 & 1 ==
    	// 0 does not.
    	if (flags instanceof Integer && (((Integer) flags).intValue() & BIT_MASK_DERIVED) == BIT_MASK_DERIVED) {
    		myMsg = "<html>Abgeleitete Messwerte k&ouml;nnen nicht ge&auml;ndert werden.</html>";
    		return 1;
    	}
    	Object val = ViewModels.getValueAt(model, row, "DATUM");
    	if (!(val instanceof Date) || Calendar.getInstance().getTime().before((Date) val)) {
    		DateFormat df = (DateFormat) DateFormat.getDateTimeInstance().clone();
    		String dstr = val instanceof Date ? df.format((Date) val) : String.valueOf(val);
    		String now = df.format(Calendar.getInstance().getTime());
    		myMsg = "<html><b>Datum</b> der Messung (" + dstr + ") darf nicht j&uuml;nger sein als aktuelles Datum (" + now + ").</html>";
    		return 1;
    	}
        return 0;
    }

    @Override
    public int validate(final ViewModel model) { return 0; }

    private static final long BIT_MASK_DERIVED = 0x01;
}
