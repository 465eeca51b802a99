package wfis.pdf.form;

import xcnf.basicPackage.IMaskField;

/**
 * FormField mit interner Breite
 * 
 */
class FormFieldInternalWidth extends FormField {
	
	/**
	 * Widths of the internal columns. Null until a setter runs; subclasses read it when writing
	 * the PDF.
	 */
	protected float[] internalWidths;
	
	/**
	 * Standardkonstruktor
	 * 
	 * @param options
	 */
	public FormFieldInternalWidth(final IFormOptions options) {
		super(options);
	}
	
	/**
	 * Konstruktor
	 * 
	 * @param options
	 * @param field
	 */
	public FormFieldInternalWidth(final IFormOptions options, final IMaskField field) {
		super(options, field);
	}
	
	/**
	 * @param internalWidthsParam
	 */
	public final void setInternalWidths(final String internalWidthsParam) {
		this.internalWidths = parseInternalWidths(internalWidthsParam);
	}
	
	/**
	 * @param internalWidths
	 */
	public final void setInternalWidth(final float[] internalWidths) {
		// Keeps the given array itself, so later changes by the caller show through.
		this.internalWidths = internalWidths;
	}
	
}
