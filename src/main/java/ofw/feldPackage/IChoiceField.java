/*
 * Describes one selectable choice that carries an integer key, a toggle button, selected and
 * normal colours, and switches for editing.
 */
package ofw.feldPackage;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public interface IChoiceField
{
    Color SELECTED_COLOR = Color.LIGHT_GRAY;
    Color NORMAL_COLOR = Color.WHITE;

    void setKey(int key);

    int getKey();

    void setSelected(boolean selected);

    boolean isSelected();

    JToggleButton getButtonComponent();

    void setDependentKey(String key);

    void setDenyEditing(boolean denied);

    void addActionListener(ActionListener listener);

    void setEditable(boolean editable);
}
