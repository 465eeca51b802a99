package gew.gmw;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.value.ValueAdapter;

/**
 * Adapter für einen Messwert aus einer wieder geöffneten historischen Auswertung: der Wert ist ein HistValue
 * ({@link ColumnDescEwHist#makeHistValue}), angezeigt wird der gespeicherte Text.
 */
public final class MwAdapterHist implements ValueAdapter {

    private static final ColumnDescEwHist COLUMN_DESC = new ColumnDescEwHist();

    private Object myValue;

    public void setValue(Object value) {
        myValue = value;
    }

    @Override
    public Object getValue() {
        return myValue;
    }

    @Override
    public AbstractColumnDesc getColumnDesc() {
        return COLUMN_DESC;
    }
}
