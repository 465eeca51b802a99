/*
 * Renders cells with the default renderer and, when the model has a JAHR column and that row's
 * year is not null, appends the year in parentheses to the label text; for example "Netz A" with
 * year 2020 shows "Netz A(2020)". Rows without a year, or models without the column, render
 * unchanged.
 */
package gew;

import java.awt.Component;

import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

public final class MessnetzRenderer extends XcnfDefaultRenderer {
    /**
     * -1 means not yet looked up and -2 means the column is missing. The index is looked up once
     * per renderer instance, against the first model rendered.
     */
    private int jahrIndex = -1;

    public MessnetzRenderer() {
    }

    protected MessnetzRenderer(MessnetzRenderer original) {
        super(original);
    }

    public CellRenderer makeClone() {
        return new MessnetzRenderer(this);
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        if (jahrIndex == -1) {
            jahrIndex = model.findColumn("JAHR");
            if (jahrIndex == -1) jahrIndex = -2;
        }
        if (jahrIndex >= 0) {
            Object jahr = model.getValueAt(row, jahrIndex);
            if (jahr != null) {
                JLabel label = (JLabel) super.getModelCellRendererComponent(model, value, row, column);
                String text = label.getText();
                label.setText(text + "(" + jahr + ")");
                return label;
            }
        }
        return super.getModelCellRendererComponent(model, value, row, column);
    }
}
