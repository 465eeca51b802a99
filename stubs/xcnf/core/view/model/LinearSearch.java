// Stand-in for the xcnf host framework's LinearSearch (not the maker's code): finds the first row matching column values.
package xcnf.core.view.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class LinearSearch {

    private final TableModel model;
    private final List<Object[]> terms = new ArrayList<>();

    public LinearSearch(TableModel model) {
        this.model = model;
    }

    public void reset() {
        terms.clear();
    }

    public void addValue(Object value, int column) {
        terms.add(new Object[] {value, column});
    }

    public void addValue(Object value, String column) {
        for (int c = 0; c < model.getColumnCount(); c++) {
            if (model.getColumnName(c).equalsIgnoreCase(column)) {
                addValue(value, c);
                return;
            }
        }
        throw new IllegalArgumentException("Spalte " + column + " fehlt");
    }

    public int findRow() {
        return findRowExcl(-1);
    }

    /** First row with all added values, the given row left out; -1 if none. */
    public int findRowExcl(int excluded) {
        for (int r = 0; r < model.getRowCount(); r++) {
            if (r != excluded && matches(r)) {
                return r;
            }
        }
        return -1;
    }

    /** First row whose column has the value (the added values are replaced). */
    public int findRow(Object value, int column) {
        reset();
        addValue(value, column);
        return findRow();
    }

    private boolean matches(int row) {
        for (Object[] t : terms) {
            if (ViewModel.compareValues(model.getValueAt(row, (Integer) t[1]), t[0]) != 0) {
                return false;
            }
        }
        return true;
    }
}
