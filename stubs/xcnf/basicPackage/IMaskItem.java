// Stand-in for the xcnf host framework's IMaskItem (not the maker's code): label plus input field of one column in a form.
package xcnf.basicPackage;

import javax.swing.JComponent;

public interface IMaskItem {
    void setModel(IDataModel model, int column);

    JComponent getField();

    JComponent getLabel();

    IMaskField getMaskField();

    default int getColumn() {
        return getMaskField().getColumn();
    }

    default int getLines() {
        return getMaskField().getLines();
    }

    default boolean isEmpty(int row) {
        return getMaskField().isEmpty(row);
    }

    default void loadValue(int row) {
        getMaskField().loadValue(row);
    }

    default void clearValue() {
        getMaskField().clearValue();
    }
}
