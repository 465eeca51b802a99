/*
 * Renders export cells for a handful of named columns by deriving text from other columns of the
 * model rather than from the passed value. P4 and P5 split the PARAMETER string, and the date and
 * time columns cut fixed character ranges out of the formatted DATUM value; any other column
 * yields null.
 */
package ofw.ubaPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public final class UbaExportRenderer extends PlainExportRenderer {

	@Override
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		// P4 keeps at most the first four characters of PARAMETER: "ABCDEF" gives "ABCD" and "AB"
		// stays "AB".
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "P4")) {
			String parameter = (String) model.getValueAt(ViewModels.findColumn(model, "PARAMETER"));
			if (parameter != null)
				return (parameter.length() >= 4) ? parameter.substring(0, 4) : parameter;
			return null;
		}
		// P5 is the remainder after those four characters: "ABCDEF" gives "EF", exactly four
		// characters give an empty string, and shorter strings give null.
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "P5")) {
			String parameter = (String) model.getValueAt(ViewModels.findColumn(model, "PARAMETER"));
			if (parameter != null)
				return (parameter.length() >= 4) ? parameter.substring(4) : null;
			return null;
		}
		// Each date part is a fixed slice of the same formatted DATUM string.
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "TAG"))
			return getDate(model, 0, 2);
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "MONAT"))
			return getDate(model, 3, 5);
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "JAHR"))
			return getDate(model, 6, 10);
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "STUNDE"))
			return getDate(model, 11, 13);
		if (ViewModels.isColumnIndexAnyOf(model, columnIndex, "MINUTE"))
			return getDate(model, 14, 16);

		return null;
	}

	/*
	 * Liefert einen Ausschnitt des formatierten Wertes der Spalte DATUM.
	 */
	private static String getDate(SequentialViewModel seqModel, int from, int to) {
		Object value = seqModel.getValueAt(ViewModels.findColumn(seqModel, "DATUM"));
		if (value != null) {
			AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(seqModel, "DATUM");

			// The formatted text must be at least to characters long, otherwise substring throws
			// StringIndexOutOfBoundsException.
			String datum = columnDesc.formatValue(value);
			return (datum == null) ? null : datum.substring(from, to);
		}

		return null;
	}

}
