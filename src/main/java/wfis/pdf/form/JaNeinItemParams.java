/*
 * Builds a choice form item for one data column whose field is a FormFieldJaNein instead of the
 * parent's FormFieldChoice, given a view context and the key list named by myKlName.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.LabelMaskItem;

public final class JaNeinItemParams extends KeylistItemParams {
    private final ViewContext context;
    private final String myKlName;

    public JaNeinItemParams(
        final ViewContext ctx,
        final IFormOptions options,
        final String columnName,
        final int spanColumnsField,
        final String internalWidths,
        final String klName) {
        // Fixes the internal column count at 4; this constructor passes no keys, so keys stays
        // null.
        super(options, columnName, spanColumnsField, 4, internalWidths);
        context = ctx;
        myKlName = klName;
    }

    /**
     * The mask item here is a LabelMaskItem over the edit descriptor's data field, not one from
     * SimpleCnfMask, and the label text comes from the descriptor's maskLabel. The field gets its
     * internal layout, keys, model and span before build runs.
     */
    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        var column = dataModel.findColumn(columnName);
        final var editDesc = dataModel.getEditDesc(column);
        IMaskItem maskItem = new LabelMaskItem(editDesc.createDataField());
        maskItem.setModel(dataModel, column);
        final var label = new FormLabel(maskItem);
        label.setColumns(spanColumnsLabel);
        label.setText(editDesc.maskLabel);
        final FormFieldChoice field = new FormFieldJaNein(
            context,
            options,
            maskItem.getMaskField(),
            myKlName);
        field.setInternalColumns(internalColumns);
        field.setInternalWidth(field.parseInternalWidths(internalWidths));
        field.parseKeys(keys);
        field.setModel(dataModel, column);
        field.setColumns(spanColumnsField);
        field.build();
        return new FormItem(label, field, options);
    }
}
