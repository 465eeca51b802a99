/*
 * A MaskItemParams with omitLabel set, so makeItem yields the field alone, spanning one row.
 */
package wfis.pdf.form;

public class MaskFieldParams extends MaskItemParams {
    public MaskFieldParams(
        final IFormOptions options,
        final String columnName,
        final int spanColumnsField) {
        super(options, columnName, spanColumnsField);
        omitLabel = true;
    }
}
