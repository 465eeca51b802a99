/*
 * Treats the measured value as pH and turns it into a hydroxide amount, as 10 to the power (pH −
 * 14), times MG_PER_G. Charge −1 makes its getMmolcLiter value negative.
 */
package gew.cp.test.probe.ion;

import gew.cp.loader.ParameterLoader.Parameter;
import gew.cp.loader.ProbeData;

public class DissolvedIonOH extends DissolvedIon {

	private static final double CONDUCTIVITY_OH = 198;
	private static final double PH_MAX = 14;

	public DissolvedIonOH(final Parameter parameter, final boolean required) {
		super(parameter, -1, 1, CONDUCTIVITY_OH, required);
	}

	@Override
	public double getMeasurementValue(final ProbeData probe) {
		final double messwert = super.getMeasurementValue(probe);
		// As for H, a +0.0 value from a missing measurement stays 0 instead of becoming 10^-14 ×
		// 1000.
		if (Double.doubleToRawLongBits(messwert) == 0) {
			return 0;
		}

		// pH to OH (^(pH max - pH))
		return Math.pow(10, -PH_MAX + messwert) * MG_PER_G;
	}

}
