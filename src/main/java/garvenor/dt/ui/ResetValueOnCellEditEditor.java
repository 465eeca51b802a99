/*
 * Editor factory that hands out an integer editor which, each time cell editing starts, reloads
 * its text field from the model's value at the edited row and column. The select-mode editor is
 * the same kind.
 */
package garvenor.dt.ui;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.IntegerEditor;

/**
 * Integer editor that starts cell editing with the model's current value.
 */
public final class ResetValueOnCellEditEditor implements EditorFactoryLegacy<EditField, EditField> {


    public static final class Editor extends IntegerEditor {

        private static final long serialVersionUID = 1L;

        public void startCellEditing() {
            final Object value = myModel.getValueAt(myRow, myColumn);
            // A null model value yields an empty text field rather than the text "null".
            textField.setText(Objects.toString(value, ""));
        }

    }

    @Override
    public Editor getEditor(final ViewContext ctx, final String params) {
        // The cast relies on initalizeEditor returning an Editor, such as the instance it was
        // given.
        return (Editor) Editors.initalizeEditor(ctx, new Editor(), params);
    }


    @Override
    public Editor getSelectEditor(final ViewContext ctx, final String params) {
        return getEditor(ctx, params);
    }


}
