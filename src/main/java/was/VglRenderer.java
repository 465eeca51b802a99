/*
 * Adjusts the cells the base renderer returns. In columns whose model name starts with PROB_, the
 * label is right-aligned and a null value gets a light grey background unless the cell is
 * selected. Cells of other columns are returned as the base renderer set them.
 */
package was;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;

/**
 * Renderer der Ähnlichkeitsmatrix (BioVglModel): Indexwerte rechtsbündig, das leere obere Dreieck grau.
 */
public final class VglRenderer extends XcnfRenderer {

    private static final Color EMPTY_COLOR = new Color(230, 230, 230);

    public VglRenderer() {
        super();
    }

    private VglRenderer(final VglRenderer original) {
        super(original);
    }

    public CellRenderer makeClone() {
        return new VglRenderer(this);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        final Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The view column index is converted to the model index, so the name check still holds
        // after the user reorders columns.
        final String name = table.getModel().getColumnName(table.convertColumnIndexToModel(column));
        if (name != null && name.startsWith("PROB_")) {
            if (ret instanceof JLabel) {
                ((JLabel) ret).setHorizontalAlignment(SwingConstants.RIGHT);
            }
            // Selected null cells keep the selection background set by the base renderer.
            if (value == null && !isSelected) {
                ret.setBackground(EMPTY_COLOR);
            }
        }
        return ret;
    }
}
