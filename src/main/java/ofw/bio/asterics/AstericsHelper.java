/*
 * Decides whether a difference between a sample's value and its evaluated value deserves a
 * warning, for HMWB usage and WRRL type alike. Both public methods delegate to one comparison.
 */
package ofw.bio.asterics;

import java.util.Objects;

/**
 * Prüfung auf Abweichungen bei der Vergabe von NUTZUNG_HMWB_NR und WRRL_TYP_NR
 */
public final class AstericsHelper {

	private AstericsHelper() {
	}

	public static boolean warnHmwbNutzungsDifference(
			final Object nutzungProbe, final Object nutzungAsterics, final boolean wasImported) {
		return warnDifference(nutzungProbe, nutzungAsterics, wasImported);
	}

	public static boolean warnWrrlTypeDifference(
			final Object wrrlTypeProbe, final Object wrrlTypeAsterics, final boolean wasImported) {
		return warnDifference(wrrlTypeProbe, wrrlTypeAsterics, wasImported);
	}

	private static boolean warnDifference(
			final Object probeObject, final Object auswObject, boolean wasImported) {
		// Warns only for imported rows. Objects.equals counts two nulls as equal, so null against
		// 5 warns but null against null does not.
		return wasImported && !Objects.equals(auswObject, probeObject);
	}
}
