/*
 * Wraps the BdoBrowser passed as the model argument in an internal frame that cannot be closed and
 * has a fixed title and icon. The model must be a BdoBrowser; any other object makes the cast
 * throw ClassCastException.
 */
package garvenor.dt.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JInternalFrame;

import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.workspace.UICreator;

/**
 * BDO-Browser.
 */
public final class BdoBrowserUICreator implements UICreator {

	private final String title;
	private final Icon icon;

	/**
	 * Constructor BdoBrowserUICreator
	 * 
	 * @param title
	 *            title
	 * @param icon
	 *            icon
	 */
	public BdoBrowserUICreator(String title, Icon icon) {
		this.title = title;
		this.icon = icon;
	}

	/**
	 * @see UICreator#createUI(java.lang.Object)
	 */
	@Override
	public Component createUI(Object model) {
		JInternalFrame frame = new XcnfInternalFrame() {
			private static final long serialVersionUID = 1L;
			{
				// Sets the title through super during construction, because the overridden
				// setTitle ignores every later change.
				super.setTitle(BdoBrowserUICreator.this.title);
			}
			@Override
			public void setTitle(String title) {
				// title is fixed
			}
		};
		frame.setClosable(false);
		frame.setIconifiable(true);
		frame.setMaximizable(true);
		frame.setResizable(true);
		frame.setFrameIcon(icon);
		frame.getContentPane().add((BdoBrowser) model);
		frame.pack();
		return frame;
	}
}
