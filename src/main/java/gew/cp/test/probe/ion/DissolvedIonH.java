/*
 * Treats the measured value as pH and turns it into a hydrogen ion amount, scaled by MG_PER_G. The
 * charge and density are both 1.
 */
package gew.cp.test.probe.ion;

import gew.cp.loader.ParameterLoader.Parameter;
import gew.cp.loader.ProbeData;

public class DissolvedIonH extends DissolvedIon {

	private static final double CONDUCTIVITY_H = 349.65;

	public DissolvedIonH(final Parameter parameter, final boolean required) {
		super(parameter, 1, 1, CONDUCTIVITY_H, required);
	}

	@Override
	public double getMeasurementValue(final ProbeData probe) {
		final double messwert = super.getMeasurementValue(probe);
		// The raw bits are zero only for +0.0, which is what the parent returns for a missing
		// value. That case gives 0 instead of 10^0 × 1000 = 1000.
		if (Double.doubleToRawLongBits(messwert) == 0) {
			return 0;
		}

		// pH to H (^-pH)
		return Math.pow(10, -messwert) * MG_PER_G;
	}

}
