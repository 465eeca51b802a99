/*
 * Shows a cell value given in seconds as h:mm:ss text on the label of the default renderer. A
 * number is formatted, any other value shows its string form, and null shows empty text.
 */
package garvenor.dt.ui;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Renderer fuer Dauern in Sekunden im Format h:mm:ss.
 */
public class DurationRenderer extends XcnfDefaultRenderer {

    public DurationRenderer() {
    }

    protected DurationRenderer(DurationRenderer original) {
        super(original);
    }

    public CellRenderer makeClone() {
        return new DurationRenderer(this);
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        if (value instanceof Number) {
            // intValue drops any fraction, so 59.9 shows as 0:00:59.
            setText(format(((Number) value).intValue()));
        } else {
            setText(value == null ? "" : value.toString());
        }
        return getLabel();
    }

    protected String format(int seconds) {
        int s = Math.abs(seconds);
        // The sign is taken off first so every part uses the absolute value. For example, -3725
        // gives "-1:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
        return (seconds < 0 ? "-" : "") + String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
