// Stand-in for the xcnf host framework's ViewTable (not the maker's code): the JTable over a view model, with its column descs' labels, renderers and editors.
package xcnf.core.view.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.model.ViewModel;

public class ViewTable extends JTable {
    private static final long serialVersionUID = 1L;

    private TableCellRenderer renderer;

    public ViewTable(TableModel model) {
        super(model);
        setAutoCreateRowSorter(true);
        setFillsViewportHeight(true);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    private AbstractColumnDesc desc(int modelColumn) {
        return getModel() instanceof ViewModel && modelColumn < getModel().getColumnCount()
                ? ((ViewModel) getModel()).getColumnDesc(modelColumn) : null;
    }

    /** Columns with the descs' labels and widths; columns not present are left out. */
    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        for (int i = getColumnModel().getColumnCount() - 1; i >= 0; i--) {
            TableColumn tc = getColumnModel().getColumn(i);
            AbstractColumnDesc d = desc(tc.getModelIndex());
            if (d != null && !d.columnPresent) {
                getColumnModel().removeColumn(tc);
            } else if (d != null) {
                String label = d.columnLabel != null ? d.columnLabel : d.columnName;
                tc.setHeaderValue(label);
                tc.setPreferredWidth(7 * Math.max(6, Math.min(Math.max(label.length(), d.columnWidth), 40)));
            }
        }
        // columns with a position (columnPosition) come first in that order; of two at one place the later one stays
        java.util.TreeMap<Integer, TableColumn> placed = new java.util.TreeMap<>();
        for (int i = getColumnModel().getColumnCount() - 1; i >= 0; i--) {
            TableColumn tc = getColumnModel().getColumn(i);
            AbstractColumnDesc d = desc(tc.getModelIndex());
            if (d != null && d.columnPosition >= 0) {
                placed.putIfAbsent(d.columnPosition, tc);
                getColumnModel().removeColumn(tc);
            }
        }
        int place = 0;
        for (TableColumn tc : placed.values()) {
            getColumnModel().addColumn(tc);
            getColumnModel().moveColumn(getColumnModel().getColumnCount() - 1, place++);
        }
    }

    /** The renderer of the cells whose column has no renderer of its own (only the plain default one). */
    public void setDefaultRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
        repaint();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        AbstractColumnDesc d = desc(convertColumnIndexToModel(column));
        TableCellRenderer own = d != null ? d.getRenderer() : null;
        if (renderer != null && (own == null || own.getClass() == XcnfDefaultRenderer.class)) {
            return renderer;
        }
        return own != null ? own : super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        Editor<?> e = getBaseCellEditor(convertColumnIndexToModel(column));
        return e != null ? e : super.getCellEditor(row, column);
    }

    public Editor<?> getBaseCellEditor(int modelColumn) {
        AbstractColumnDesc d = desc(modelColumn);
        return d == null ? null : d.getEditor();
    }

    public JTable getComponent() {
        return this;
    }

    /** Clears the column model; configure() builds it anew from the model. */
    public void setTcNull() {
        while (getColumnModel().getColumnCount() > 0) {
            getColumnModel().removeColumn(getColumnModel().getColumn(0));
        }
    }

    public void configure() {
        createDefaultColumnsFromModel();
    }

    /** Clicks that start editing in the default editors. */
    public void setEditingClickCount(int count) {
        for (Class<?> c : new Class<?>[] {Object.class, Number.class, Boolean.class}) {
            if (getDefaultEditor(c) instanceof DefaultCellEditor) {
                ((DefaultCellEditor) getDefaultEditor(c)).setClickCountToStart(count);
            }
        }
    }

    /** Columns from switchSize on alternate their rendering (not done here). */
    public void setSwitchRendering(boolean on, int switchSize) {
    }
}
