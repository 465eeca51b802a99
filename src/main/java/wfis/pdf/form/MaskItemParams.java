/*
 * Builds a form item for one data column from a mask item, an optional label and a FormField,
 * packed into a FormItem. The constructors differ in whether row span and label span are given;
 * the first fixes the row span at 1. Subclasses change omitLabel and rightPad after calling a
 * constructor.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.form.pane.SimpleCnfMask;

public class MaskItemParams extends ItemParams {
    /**
     * Supplies form mode, flags and select-dialog panel for the mask item and field.
     */
    protected IFormOptions myOptions;
    protected boolean omitLabel;
    /**
     * -1 means the FormField keeps its own right padding.
     */
    protected int rightPad;

    public MaskItemParams(
        final IFormOptions options,
        final String columnName,
        final int spanColumnsField) {
        rightPad = -1;
        myOptions = options;
        this.columnName = columnName;
        spanRows = 1;
        this.spanColumnsField = spanColumnsField;
    }

    public MaskItemParams(
        final IFormOptions options,
        final String columnName,
        final int spanRows,
        final int spanColumnsField) {
        rightPad = -1;
        myOptions = options;
        this.columnName = columnName;
        this.spanRows = spanRows;
        this.spanColumnsField = spanColumnsField;
    }

    public MaskItemParams(
        final IFormOptions options,
        final String columnName,
        final int spanRows,
        final int spanColumnsLabel,
        final int spanColumnsField) {
        rightPad = -1;
        myOptions = options;
        this.columnName = columnName;
        this.spanRows = spanRows;
        this.spanColumnsLabel = spanColumnsLabel;
        this.spanColumnsField = spanColumnsField;
    }

    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        // No column name yields an empty label spanning spanColumnsLabel as a placeholder cell,
        // with no data binding.
        if (columnName == null) {
            final var label = new FormLabel("");
            label.setColumns(spanColumnsLabel);
            return label;
        }
        var column = dataModel.findColumn(columnName);
        final var type = myOptions.getFormMode();
        final var allNew = myOptions.getAllNew();
        final var modified = myOptions.getModified();
        final var panel = myOptions.getSelectDialogPanel();
        var maskItem =
            SimpleCnfMask.makeMaskItem(type, dataModel, column, allNew, modified, panel);
        maskItem.setModel(dataModel, column);
        FormLabel label = null;
        if (!omitLabel) {
            label = new FormLabel(maskItem);
            label.setColumns(spanColumnsLabel);
        }
        IFormField formField = new FormField(myOptions, maskItem.getMaskField());
        if (rightPad != -1) {
            formField.setRightPad(rightPad);
        }
        formField.setColumns(spanColumnsField);
        // A row span of 0 leaves the field's own row count.
        if (spanRows != 0) {
            formField.setRows(spanRows);
        }
        // build runs after padding, column span and row span are set.
        formField.build();
        return new FormItem(label, formField, myOptions, maskItem);
    }
}
