/*
 * Abstract common supertype of the panels shown here, adding nothing beyond a serial version.
 */
package wfis.perla.view.panel;

import java.io.Serial;

import xcnf.core.view.panel.SimpleViewPanel;

public abstract class BasePerlaViewPanel extends SimpleViewPanel {

	@Serial
	private static final long serialVersionUID = 1L;

}
