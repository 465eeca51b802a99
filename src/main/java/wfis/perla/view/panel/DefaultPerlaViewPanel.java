/*
 * Final concrete panel that uses the base panel's behaviour unchanged.
 */
package wfis.perla.view.panel;

import java.io.Serial;

public final class DefaultPerlaViewPanel extends BasePerlaViewPanel {

	@Serial
	private static final long serialVersionUID = 1L;

}
