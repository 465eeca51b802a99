/*
 * Builds a form item for one data column whose field is a FormFieldChoice laid out in internal
 * columns, with widths and an optional key string. makeItem creates a mask item for the column,
 * configures and builds the choice field, then creates a second mask item that wraps that field.
 * This second item supplies the label and goes into the resulting FormItem. Subclasses reuse the
 * protected fields.
 */
package wfis.pdf.form;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.form.pane.SimpleCnfMask;

public class KeylistItemParams extends ItemParams {
    protected final IFormOptions options;
    /**
     * Number of columns the choice field lays its entries out in.
     */
    protected int internalColumns;
    protected String internalWidths;
    /**
     * Key string handed to parseKeys; null unless the six-argument constructor is used.
     */
    protected String keys;
    /**
     * False unless a subclass sets it; true makes makeItem return a FormItem with a null label.
     */
    protected boolean omitLabel;

    /**
     * Leaves keys null.
     */
    public KeylistItemParams(
        final IFormOptions options,
        final String columnName,
        final int spanColumnsField,
        final int internalColumns,
        final String internalWidths) {
        this(
            options,
            columnName,
            spanColumnsField,
            internalColumns,
            internalWidths,
            null);
    }

    public KeylistItemParams(
        final IFormOptions options,
        final String columnName,
        final int spanColumnsField,
        final int internalColumns,
        final String internalWidths,
        final String keys) {
        this.options = options;
        this.columnName = columnName;
        this.spanColumnsField = spanColumnsField;
        this.internalColumns = internalColumns;
        this.internalWidths = internalWidths;
        this.keys = keys;
    }

    /**
     * Sets the label span instead of keys; keys stays null.
     */
    public KeylistItemParams(
        final IFormOptions options,
        final String columnName,
        final int spanColumnsLabel,
        final int spanColumnsField,
        final int internalColumns,
        final String internalWidths) {
        this.options = options;
        this.columnName = columnName;
        this.spanColumnsLabel = spanColumnsLabel;
        this.spanColumnsField = spanColumnsField;
        this.internalColumns = internalColumns;
        this.internalWidths = internalWidths;
    }

    @Override
    public IFormItem makeItem(final IDataModel dataModel) {
        var column = dataModel.findColumn(columnName);
        final var type = options.getFormMode();
        final var allNew = options.getAllNew();
        final var modified = options.getModified();
        final var panel = options.getSelectDialogPanel();
        IMaskItem maskItem =
            SimpleCnfMask.makeMaskItem(type, dataModel, column, allNew, modified, panel);
        maskItem.setModel(dataModel, column);
        // The first mask item only supplies the mask field that the choice field is built on.
        final var formField = new FormFieldChoice(options, maskItem.getMaskField());
        formField.setInternalColumns(internalColumns);
        formField.setInternalWidth(formField.parseInternalWidths(internalWidths));
        formField.parseKeys(keys);
        formField.setModel(dataModel, column);
        formField.setColumns(spanColumnsField);
        // build runs after internal columns, widths, keys, model and span are all set.
        formField.build();
        // The replacement mask item is made with formField, so the label and the FormItem work
        // through the built choice field.
        maskItem = SimpleCnfMask.makeMaskItem(
            type,
            dataModel,
            column,
            formField,
            allNew,
            modified,
            panel);
        maskItem.setModel(dataModel, column);
        FormLabel label = null;
        if (!omitLabel) {
            label = new FormLabel(maskItem);
            label.setColumns(spanColumnsLabel);
        }
        return new FormItem(label, formField, options, maskItem);
    }
}
