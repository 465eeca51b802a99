// Stand-in for the xcnf host framework's FormattingDoubleRenderer (not the maker's code): number renderer with a DecimalFormat pattern.
package xcnf.core.view.column.renderer;

public class FormattingDoubleRenderer extends DoubleRenderer {
    public FormattingDoubleRenderer(String pattern) {
        super(pattern);
    }

    protected FormattingDoubleRenderer(FormattingDoubleRenderer original) {
        super(original);
    }

    @Override
    public CellRenderer makeClone() {
        return new FormattingDoubleRenderer(this);
    }
}
