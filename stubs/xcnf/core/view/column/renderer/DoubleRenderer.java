// Stand-in for the xcnf host framework's DoubleRenderer (not the maker's code): right-aligned number with decimal comma.
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingConstants;

import xcnf.basicPackage.IDataModel;

public class DoubleRenderer extends XcnfDefaultRenderer {
    private final DecimalFormat format;

    public DoubleRenderer() {
        this("0.########");
    }

    protected DoubleRenderer(String pattern) {
        format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.GERMANY));
    }

    protected DoubleRenderer(DoubleRenderer original) {
        super(original);
        format = original.format;
    }

    @Override
    public CellRenderer makeClone() {
        return new DoubleRenderer(this);
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
        getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
        return getLabel();
    }
}
