/*
 * A button whose action is wrapped in a WaitAction, giving a wait cursor during each click.
 */
package generic.dt.ui.widgets;

import javax.swing.Action;

import xcnf.core.swing.XJButton;

public final class
WaitButton extends XJButton {
	private static final long serialVersionUID = 1L;

	public
	WaitButton(final Action action) {
		super(new WaitAction(action));
	}
}
