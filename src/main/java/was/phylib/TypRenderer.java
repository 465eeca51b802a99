/*
 * Shows an Integer value as the text the keylist renderer sets, followed by the number in
 * brackets; any other non-null value is marked as invalid, and null leaves the cell empty.
 */
package was.phylib;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

public final class TypRenderer extends KeylistRenderer {
    public TypRenderer() {
    }

    protected TypRenderer(final TypRenderer renderer) {
        super(renderer);
    }

    /**
     * Clones through the copy constructor, which hands this renderer to the base copy constructor.
     */
    public CellRenderer makeClone() {
        return new TypRenderer(this);
    }

    @Override
    public Component getModelCellRendererComponent(final IDataModel model, final Object value, final int row, final int column) {
        if (value instanceof Integer) {
            super.getModelCellRendererComponent(model, value, row, column);
            // If the base renderer shows Lake for 7, the cell reads Lake    [7].
            this.setText(this.getText() + "    [" + value + ']');
        }
        else if (value != null) {
            this.setText("ungültig: " + value);
        }
        else {
            this.setText("");
        }
        return this.getLabel();
    }
}
