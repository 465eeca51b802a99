/*
 * Renders formula text by replacing the number inside each bracket pair with that parameter's
 * KURZNAME from the GEW_SL_PARAMETER keylist. It does this for table cells and for
 * ParBerFormelInterpreter's error messages. The keylist is fetched through the view context on
 * first use and reused afterwards.
 */
package gew;

import com.google.common.base.Suppliers;

import java.awt.Component;
import java.util.function.Supplier;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.model.ViewModels;

public final class ParFormelRenderer extends XcnfDefaultRenderer {
	private static final String PARAMETER_KEYLIST_NAME = "GEW_SL_PARAMETER";
	/**
	 * Memoized per instance, so the new instance from makeClone loads the keylist again on its
	 * first use.
	 */
	private final Supplier<Keylist> parameterKeylistSupplier = Suppliers.memoize(
			() -> getViewContext().getInstance(KeylistManager.class).getKeylist(PARAMETER_KEYLIST_NAME));

	public ParFormelRenderer() {
	}

	public CellRenderer makeClone() {
		return new ParFormelRenderer();
	}

	@Override
	public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
		if (value instanceof String) {
			setText(getRenderedText((String) value));
			return getLabel();
		}
		return super.getModelCellRendererComponent(model, value, row, column);
	}

	String getRenderedText(String s) {
		StringBuilder result = new StringBuilder();
		int current = 0;
		int i1 = s.indexOf('[');
		int i2 = s.indexOf(']');
		// Stops when no '[' or no ']' remains, at an empty '[]', or when the next ']' comes before
		// the next '['; the rest is then copied unchanged. Non-numeric bracket content throws
		// NumberFormatException.
		while (i1 != -1 && i2 != -1 && i1 + 1 < i2) {
			result.append(s.substring(current, i1 + 1));
			String nr = s.substring(i1 + 1, i2);
			Integer parameterKey = Integer.valueOf(nr);
			String parameterValue = getParameterValue(parameterKey);
			result.append(parameterValue);
			result.append(']');
			current = i2 + 1;
			i1 = s.indexOf('[', current);
			i2 = s.indexOf(']', current);
		}
		result.append(s.substring(current));
		return result.toString();
	}

	private String getParameterValue(Integer key) {
		Keylist parameterKeyList = parameterKeylistSupplier.get();
		int row = parameterKeylistSupplier.get().getRow(key);
		// An unknown key yields 'ungültig: ' plus the key instead of a name.
		return row == -1
				? "ungültig: " + key
				: ViewModels.getValueAt(parameterKeyList.getBaseModel(), row, "KURZNAME", String.class);
	}
}
