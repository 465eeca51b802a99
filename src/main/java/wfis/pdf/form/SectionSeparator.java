/*
 * Form separator that passes 4 and white to FormSeparator.
 */
package wfis.pdf.form;

import java.awt.Color;

public final class SectionSeparator extends FormSeparator {
	private static final long serialVersionUID = 1L;

	public SectionSeparator() {
		super(4, Color.WHITE);
	}
}
