/*
 * Deprecated panel that only extends XUsrPanel with a serial version id.
 */
package gew;

import xcnf.core.app.XUsrPanel;

@Deprecated
public final class GewUsrPanel extends XUsrPanel {
	private static final long serialVersionUID = 1L;
}
