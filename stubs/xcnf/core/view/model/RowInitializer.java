// Stand-in for the xcnf host framework's RowInitializer (not the maker's code): fills a new row's columns.
package xcnf.core.view.model;

public interface RowInitializer {

    void initRow(ViewModel model, int row);

    void setColumn(String column, Object value, String expression);

    void updateColumn(String column, Object value, String expression);
}
