/*
 * Cell renderer that left-pads a value's string form with zeros to ten characters and shows it as
 * dddd-dd-dddd; null is shown as empty text.
 */
package garvenor.dt.ui;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Renderer formatting ids as zero-padded "dddd-dd-dddd".
 *
 */
public final class KapIdRenderer extends XcnfDefaultRenderer {

	/**
	 * Public constructor for reflection.
	 */
	public KapIdRenderer() {
		// Only for reflection
	}

	/**
	 * Private constructor for {@link #makeClone()}
	 */
	private KapIdRenderer(KapIdRenderer renderer) {
		super(renderer);
	}


	/**
	 * Passes this renderer to the private copy constructor, which hands it to the base class.
	 */
	public CellRenderer makeClone() {
		return new KapIdRenderer(this);
	}

	@Override
	public Component getModelCellRendererComponent(IDataModel m, Object o, int row, int col) {

		if (o == null) {
			setText("");
		} else {
			String val = o.toString();
			
			int length = val.length();
			// Example: 12345 becomes 0000012345 and then 0000-01-2345. Strings longer than ten
			// characters skip the dash formatting and are shown unchanged.
			while (length < 10) {
				val = "0" + val;
				length = val.length();
			}
			if (length == 10) {
				val = val.substring(0, 4) + "-" + val.substring(4, 6) + "-" + val.substring(6, 10);
			}
			setText(val);
		}

		return getLabel();
	}
	
}
