// Stand-in for the xcnf host framework's SimpleRowInitializer (not the maker's code): sets fixed column values in each new row.
package xcnf.core.view.model;

import java.util.LinkedHashMap;
import java.util.Map;

import xcnf.core.jdbc.SqlExecutor;

public class SimpleRowInitializer implements RowInitializer {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void setColumn(String column, Object value, String expression) {
        values.put(column, value != null ? value : expression);
    }

    @Override
    public void updateColumn(String column, Object value, String expression) {
        setColumn(column, value, expression);
    }

    @Override
    public void initRow(ViewModel model, int row) {
        values.forEach((column, value) -> {
            int c = model.findColumn(column);
            if (c >= 0 && value != null) {
                Class<?> type = model.getColumnClass(c);
                model.setValue(value instanceof String && type != Object.class && type != String.class
                        ? SqlExecutor.convert(value, type) : value, row, c);
            }
        });
    }
}
