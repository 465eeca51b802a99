// Stand-in for the xcnf host framework's IMaskField (not the maker's code): the input field of one column in a form.
package xcnf.basicPackage;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.select.Selector;

public interface IMaskField {
    JComponent getComponent();

    default void setModel(IDataModel model, int column) {
    }

    default void setSelectDialogPanel(ISelectDialogPanel dialogPanel) {
    }

    default void setSelectMode(boolean selectMode) {
    }

    default void setColor(Color color) {
        getComponent().setBackground(color);
    }

    default int getLines() {
        return 1;
    }

    default void loadValue(int row) {
    }

    default boolean isEmpty(int row) {
        return getDataModel() == null || getDataModel().getValueAt(row, getColumn()) == null;
    }

    default void clearValue() {
    }

    default void setEditor(Editor editor) {
    }

    default int getColumn() {
        return -1;
    }

    default int getRow() {
        return -1;
    }

    default IDataModel getDataModel() {
        return null;
    }

    default Selector getSelector() {
        return null;
    }

    default void setButton(AbstractButton button) {
    }

    default Object getXValue() {
        return null;
    }

    default void setXValue(Object value) {
    }

    default boolean isXEnabled() {
        return getXValue() != null;
    }

    default boolean isXNegated() {
        return false;
    }

    default String getXModifier() {
        return null;
    }

    default void setMode(boolean enabled, boolean negated, String modifier) {
    }

    default void setMultipleEdit(boolean multipleEdit) {
    }

    default String[] getModifiers() {
        return new String[0];
    }

    default void setModifier(String modifier) {
    }

    default void setFocus() {
        getComponent().requestFocusInWindow();
    }

    default boolean isEditable() {
        return getComponent().isEnabled();
    }
}
