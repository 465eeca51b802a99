package was;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;

/**
 * The model of the bio measured-value views (OFW_MESSWERT_BIO): the checks, the taxon replacement and the unit
 * conversion of {@link AbstractBioMwModel} as they stand.
 */
public class BioMwModel extends AbstractBioMwModel {

	private static final long serialVersionUID = 1L;

	@ConfigurableConstructor
	public BioMwModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}
}
