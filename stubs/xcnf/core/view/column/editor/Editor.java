// Stand-in for the xcnf host framework's Editor (not the maker's code): a table cell editor whose field is of type T.
package xcnf.core.view.column.editor;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

public interface Editor<T> extends TableCellEditor {
    Component getEditorComponent();
}
