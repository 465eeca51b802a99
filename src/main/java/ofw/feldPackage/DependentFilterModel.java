/*
 * Ties UFERABSTAND_NR to PROBENNAHME_BREITE_NR. While the condition column holds 1 the dependent
 * cell is read-only, and setting the condition to 1 clears it. Both column indexes are resolved in
 * configure, which must run before the other methods.
 */
package ofw.feldPackage;

import java.util.Objects;

import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * ViewModel-Implementierung, die das Feld UFERABSTAND_NR sperrt und leert,
 * wenn PROBENNAHME_BREITE_NR den Wert 1 hat
 */
public final class DependentFilterModel extends SimpleFilterModel {

    private static final long serialVersionUID = 1L;

    private int myConditionIndex;
    private int myDependentIndex;
    private Integer myConditionValue;

    @Override
    public void configure() {
        super.configure();
        myConditionIndex = findColumn("PROBENNAHME_BREITE_NR");
        myDependentIndex = findColumn("UFERABSTAND_NR");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == myDependentIndex) {
            myConditionValue = (Integer) getValueAt(rowIndex, myConditionIndex);
            // A null condition or any value other than 1 leaves editability to the superclass.
            if (myConditionValue != null && myConditionValue == 1) {
                return false;
            }
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(final Object newValue, final int row, final int column) {
        final Object oldValue = getValueAt(row, column);
        // Unchanged values are ignored, which also ends the clearing call once the dependent cell
        // is already null.
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        super.setValueAt(newValue, row, column);
        if ((column == myConditionIndex) && newValue != null && (((Integer) newValue) == 1)) {
            // The clear goes through this override, so the null is compared and stored like any
            // other edit.
            setValueAt(null, row, myDependentIndex);
        }
    }
}
