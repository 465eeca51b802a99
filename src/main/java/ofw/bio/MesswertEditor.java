/*
 * Supplies a double editor, for both the edit and the select case, whose edit text depends on the
 * row. Select mode shows the raw value; otherwise an empty value shows as empty text, rows with
 * DIMENSION_NR 2 or 3 show an integer, and all others use the configured double format.
 */
package ofw.bio;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.DoubleEditor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.table.TableModels;

public final class MesswertEditor implements EditorFactoryLegacy<EditField, EditField> {

	@Override
	public Editor getEditor(ViewContext ctx, String params) {
		return (Editor) Editors.initalizeEditor(ctx, new Editor(), params);
	}
	
	@Override
	public Editor getSelectEditor(ViewContext ctx, String params) {
		return getEditor(ctx, params);
	}
	
	private static class Editor extends DoubleEditor {

		private static final long serialVersionUID = 1L;

		protected String getTextToEdit() {
			// Select mode skips all formatting, and a null value stays null instead of "".
			if (isSelectMode) {
				return myValue != null ? myValue.toString() : null;
			}
			if (myValue == null) {
				return "";
			}
			Integer dimNr = (Integer) TableModels.getValueAt(myModel, myRow, "DIMENSION_NR", Integer.class);
			if (dimNr != null) {
				switch (dimNr) {
				// bei Dimension 2 oder 3 wird der Wert ganzzahlig angezeigt
				case 2:
				case 3:
					// intValue truncates, so 12.7 shows as "12".
					return Integer.toString(((Number)myValue).intValue());
				}
			}
			return XCNFSettings.getInstance().createDoubleFormat().format(myValue);
		}
		
		protected boolean editOnNull() {
			return true;
		}

	}	
	
}
