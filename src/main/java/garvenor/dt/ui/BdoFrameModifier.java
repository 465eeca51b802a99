/*
 * Sets the icon configured under portfolio.icon on each view frame, loading it once into a static
 * field shared by all instances. If no application is set or loading fails, frames keep their icon
 * and loading is tried again on the next call.
 */
package garvenor.dt.ui;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;

import yaxub.app.ApplicationException;

/**
 * Sets the frame icon of BDO frames.
 */
public class BdoFrameModifier implements ViewFrameModifier {

	private static final Logger LOGGER = LoggerFactory.getLogger(BdoFrameModifier.class);
	private static final String ICON_PROPERTY = "portfolio.icon";

	/** lazily loaded frame icon. */
	private static Icon icon;

	public void modifyViewFrame(ViewFrame frame) {
		Icon bdoIcon = getBdoIcon();
		if (null != bdoIcon) {
			frame.setFrameIcon(bdoIcon);
		}
	}

	private static Icon getBdoIcon() {
		return getDefaultIcon();
	}

	private static Icon getDefaultIcon() {
		if (null == icon) {
			XApplicationModel app = Global.app;
			if (null != app) {
				try {
					icon = app.createImageIcon(ICON_PROPERTY);
				} catch (ApplicationException ignored) {
					LOGGER.warn("ignored Exception", ignored);
				}
			}
		}
		return icon;
	}

}
