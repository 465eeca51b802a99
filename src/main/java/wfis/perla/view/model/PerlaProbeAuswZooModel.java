/*
 * Perla variant of the zoo evaluation model that inherits all derived-value logic. Its only
 * addition is a rule that a new row may be inserted only while the model holds no rows.
 */
package wfis.perla.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

public final class PerlaProbeAuswZooModel extends PerlodesProbeAuswZooModel {
	private static final long serialVersionUID = 1L;

	@ConfigurableConstructor
	public PerlaProbeAuswZooModel(@ConfigurableParameter(type=ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext viewContext) {
		super(viewContext);
	}

	@Override
	public boolean canInsert(boolean acl) {
		// With one row already present this is false, and insertion is refused whatever the
		// parent's ACL check would say.
		final boolean canInsert = getRowCount() <= 0;
		return canInsert && super.canInsert(acl);
	}

}
