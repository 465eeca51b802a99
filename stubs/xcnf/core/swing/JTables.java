// Stand-in for the xcnf host framework's JTables (not the maker's code): selection in model row numbers.
package xcnf.core.swing;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JTable;

public final class JTables {

    private JTables() {
    }

    /** The model row of the lead selected row, -1 if none. */
    public static int selectedModelRowOf(JTable table) {
        int viewRow = table.getSelectedRow();
        return viewRow < 0 ? -1 : table.convertRowIndexToModel(viewRow);
    }

    /** The model rows of the selected rows, ascending. */
    public static int[] selectedModelRowsOf(JTable table) {
        int[] rows = Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray();
        Arrays.sort(rows);
        return rows;
    }

    public static void selectModelRowOf(JTable table, int modelRow) {
        selectModelRowOf(table, modelRow, false);
    }

    public static void selectModelRowOf(JTable table, int modelRow, boolean scroll) {
        selectViewRowOf(table, table.convertRowIndexToView(modelRow), scroll);
    }

    public static void selectViewRowOf(JTable table, int viewRow, boolean scroll) {
        if (viewRow < 0 || viewRow >= table.getRowCount()) {
            return;
        }
        table.setRowSelectionInterval(viewRow, viewRow);
        if (scroll) {
            Rectangle cell = table.getCellRect(viewRow, 0, true);
            table.scrollRectToVisible(cell);
        }
    }

    public static void addModelRowSelectionOn(JTable table, int... modelRows) {
        for (int modelRow : modelRows) {
            int viewRow = table.convertRowIndexToView(modelRow);
            if (viewRow >= 0) {
                table.addRowSelectionInterval(viewRow, viewRow);
            }
        }
    }
}
