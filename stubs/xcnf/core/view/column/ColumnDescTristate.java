// Stand-in for the xcnf host framework's ColumnDescTristate (not the maker's code): Boolean column that also allows null.
package xcnf.core.view.column;

public class ColumnDescTristate extends ColumnDescBoolean {
    private static final long serialVersionUID = 1L;
}
