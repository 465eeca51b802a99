/*
 * A label-less, one-column field item for one data column with a given right padding.
 */
package wfis.pdf.form;

public final class MaskJaNeinParams extends MaskFieldParams {
    public MaskJaNeinParams(
        final IFormOptions options,
        final String columnName,
        final int pad) {
        super(options, columnName, 1);
        // Set after super so it replaces the -1 default.
        rightPad = pad;
    }
}
