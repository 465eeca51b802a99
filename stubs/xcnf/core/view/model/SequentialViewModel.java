// Stand-in for the xcnf host framework's SequentialViewModel (not the maker's code): a model walked row by row (exports).
package xcnf.core.view.model;

public class SequentialViewModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    private final ViewModel source;
    private int current;

    /** Works on the rows that source shows. */
    public SequentialViewModel(ViewModel source) {
        this.source = source;
        setShared(source);
    }

    @Override
    protected boolean acceptRow(Object[] values) {
        return source.acceptRow(values);
    }

    public void setCurrentRow(int row) {
        current = row;
    }

    public Object getValueAt(int column) {
        return getValueAt(current, column);
    }
}
