/*
 * Turns a sample's measured ion value into charge-weighted amounts used by the ion balance and
 * conductivity checks. A missing ion or a missing reference value reads as 0, so it adds nothing
 * to those sums.
 */
package gew.cp.test.probe.ion;

import gew.cp.loader.MwDesc;
import gew.cp.loader.ParameterLoader.Parameter;
import gew.cp.loader.ProbeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DissolvedIon {

	public static final double MG_PER_G = 1000;

	private static final Logger LOGGER = LoggerFactory.getLogger(DissolvedIon.class);

	public final Parameter parameter;
	public final int charge;
	public final double density;
	public final double conductivity;
	public final boolean required;

	public DissolvedIon(final Parameter parameter, final int charge, final double density, final double conductivity,
			final boolean required) {
		this.parameter = parameter;
		this.charge = charge;
		this.density = density;
		this.conductivity = conductivity;
		this.required = required;

		LOGGER.debug("Loaded ion {}.", parameter);
	}

	/**
	 * This fails only when the ion is required and the sample has no measurement for it. A missing
	 * optional ion passes.
	 */
	public boolean isRequirementMet(final ProbeData probe) {
		final MwDesc mwDesc = probe.getMw(parameter.paramNr);

		boolean failed = required && mwDesc == null;

		return !failed;
	}

	public double getMeasurementValue(final ProbeData probe) {
		final MwDesc mwDesc = probe.getMw(parameter.paramNr);
		if (mwDesc == null) {
			// no point in checking the value if it doesn't exist
			return 0;
		}

		final Double messwert = mwDesc.getReferenceMesswert();
		if (messwert == null) {
			return 0;
		}

		return messwert;
	}

	public double getMmolcLiter(final ProbeData probe) {
		final double mgL = getMeasurementValue(probe);
		// Example: 40 mg/L with density 20 and charge 2 gives 4. A negative charge gives a
		// negative value.
		return mgL / density * charge;
	}

	public double getLfIs(final ProbeData probe) {
		final double mgL = getMeasurementValue(probe);
		// Squaring the charge keeps this term positive for anions as well.
		return mgL / density * charge * charge;
	}

	public double getLfGl(final ProbeData probe) {
		final double mgL = getMeasurementValue(probe);
		// The absolute charge keeps the conductivity term positive for anions as well.
		return mgL / density * Math.abs(charge) * conductivity;
	}

}
