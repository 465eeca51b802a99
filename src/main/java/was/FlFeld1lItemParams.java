/*
 * Builds a form item from a label and a field, each placed with its own inset and padding.
 * makeItem finds the column by name and creates one data field through that column's EditDesc. It
 * binds a LabelMaskItem to the model, wraps it in an FlFeld1FormLabel using the right inset and
 * padding, and wraps its mask field in an FlFeld1FormField using the left ones. Both parts are
 * then combined into one FormItem.
 */
package was;

import wfis.pdf.form.FormItem;
import wfis.pdf.form.FormLabel;
import wfis.pdf.form.IFormField;
import wfis.pdf.form.IFormItem;
import wfis.pdf.form.IFormOptions;
import wfis.pdf.form.MaskItemParams;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.LabelMaskItem;

/**
 * Mask item whose label and field are placed with configurable insets and paddings.
 */
public final class FlFeld1lItemParams extends MaskItemParams {

	/**
	 * Defaults used by the three-argument constructor; the eight-argument constructor replaces all
	 * four.
	 */
	private int rightIns = -75;
	private float rightPad = -56;
	private int leftIns = 82;
	private float leftPad = 62;

	public FlFeld1lItemParams(IFormOptions pdfItemPanel, String columnName, int spanColumnsField) {
		super(pdfItemPanel, columnName, spanColumnsField);
	}

	public FlFeld1lItemParams(IFormOptions pdfItemPanel, String columnName, int spanRows, int spanColumnsField, int rigthIns, float rightPad, int leftIns,
			float leftPad) {
		super(pdfItemPanel, columnName, spanColumnsField);
		this.rightIns = rigthIns;
		this.rightPad = rightPad;
		this.leftIns = leftIns;
		this.leftPad = leftPad;
		// The inherited spanRows is set only here. When it is zero, makeItem leaves the field's
		// row count untouched.
		this.spanRows = spanRows;
	}

	@Override
	public IFormItem makeItem(IDataModel anyDataModel) {
		// columnName must exist in the model, because the returned index is used unchecked by
		// getEditDesc and both setModel calls.
		int column = anyDataModel.findColumn(columnName);
		EditDesc editDesc = anyDataModel.getEditDesc(column);
		{
			IMaskItem maskItem = new LabelMaskItem(editDesc.createDataField());

			maskItem.setModel(anyDataModel, column);

			final FormLabel contents = new FlFeld1FormLabel(maskItem, rightIns, rightPad);
			contents.setColumns(spanColumnsLabel);
			contents.setText(editDesc.maskLabel);

			final IFormField maskField = new FlFeld1FormField(myOptions, maskItem.getMaskField(), leftIns, leftPad);
			maskField.setModel(anyDataModel, column);
			maskField.setColumns(spanColumnsField);
			if (spanRows != 0)
				maskField.setRows(spanRows);
			maskField.build();

			return new FormItem(contents, maskField, myOptions);
		}
	}
}
