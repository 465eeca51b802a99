// Stand-in for the xcnf host framework's ChoiceModel (not the maker's code): rows of a choice dialog (col 0 chosen, 1 text, 3 key).
package xcnf.core.view.column.editor;

import javax.swing.table.DefaultTableModel;

public class ChoiceModel extends DefaultTableModel {
    private static final long serialVersionUID = 1L;

    public ChoiceModel() {
        super(new Object[] {"", "Text", "Info", "Key"}, 0);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? Boolean.class : column == 3 ? Integer.class : Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }
}
