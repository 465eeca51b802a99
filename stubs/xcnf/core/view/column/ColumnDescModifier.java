// Stand-in for the xcnf host framework's ColumnDescModifier (not the maker's code): changes a view's column descs after they are built.
package xcnf.core.view.column;

@FunctionalInterface
public interface ColumnDescModifier {
    void modify(String viewName, AbstractColumnDesc[] columnDescs);
}
