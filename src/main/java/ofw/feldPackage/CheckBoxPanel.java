/*
 * A ChoicePanel whose toggle is a JCheckBox; the no-argument constructor builds no label or
 * button.
 */
package ofw.feldPackage;

import javax.swing.JCheckBox;

public final class CheckBoxPanel extends ChoicePanel {

	private static final long serialVersionUID = 1L;

	public CheckBoxPanel() {
		super();
	}

	public CheckBoxPanel(final String name) {
		super(name, new JCheckBox());
	}

}
