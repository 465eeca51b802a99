// Stand-in for the xcnf host framework's SimpleColumnDescModifier (not the maker's code): "COLUMN field value" sets a public field of a column desc.
package xcnf.core.view.column;

import java.lang.reflect.Field;

public class SimpleColumnDescModifier implements ColumnDescModifier {
    private final String column;
    private final String field;
    private final String value;

    public SimpleColumnDescModifier(String params) {
        String[] t = params.trim().split("\\s+", 3);
        column = t[0];
        field = t[1];
        value = t.length > 2 ? t[2] : null;
    }

    @Override
    public void modify(String viewName, AbstractColumnDesc[] cds) {
        int i = ColumnDescs.findColumnByName(cds, column);
        if (i == -1) {
            return;
        }
        try {
            Field f = cds[i].getClass().getField(field);
            Class<?> t = f.getType();
            f.set(cds[i], t == int.class ? Integer.valueOf(value) : t == boolean.class ? Boolean.valueOf(value) : value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unbekanntes Feld " + field, e);
        }
    }
}
