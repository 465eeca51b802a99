package gew.gmw;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.value.ValueAdapter;

/** 
 * Adapter für den Messwert
 * - values = null bedeutet ungewertet 
 * - ValueAdapter.getValue liefert den Wert fuer die Format
 * - getValueForCalc liefert einen Wert, mit dem man im Auswertung rechnen kann
 */
public final class MwAdapter implements ValueAdapter {

    private Object myValue;
    private final ColumnDescEw myCd;
    
    public MwAdapter(ColumnDescEw columnDesc) {
        myCd = columnDesc;
    }
    
    public void setValue(Object value) {
        myValue = value;
    }

    @Override
    public Object getValue() {
        return myValue;
    }

    /**
     * This delegates to the column, so myValue must be a Messwert row index or null. Null yields
     * null.
     */
    public Double getValueForCalc() {
        return myCd.getValueForCalc(myValue);
    }

    @Override
    public AbstractColumnDesc getColumnDesc() {
        return myCd;
    }
}
