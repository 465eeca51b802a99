/*
 * A ChoicePanel built around a JRadioButton, as used for single choice in key lists.
 */
package ofw.feldPackage;

import javax.swing.JRadioButton;

public final class RadioButtonPanel extends ChoicePanel
{
    private static final long serialVersionUID = 1L;

    public RadioButtonPanel()
    {
        super();
    }

    public RadioButtonPanel(final String label)
    {
        super(label, new JRadioButton());
    }
}
