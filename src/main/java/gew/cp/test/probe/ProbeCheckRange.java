/*
 * Checks that one parameter's measured value lies inside a fixed interval, but only for
 * measurements of one medium. Values that are missing or not flagged by isGrBg are skipped. Static
 * counters record each outcome, and ProbeCheckManager reads and resets them.
 */
package gew.cp.test.probe;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.loader.ParameterLoader.Parameter;
import gew.cp.loader.ProbeData;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;

import java.util.ArrayList;
import java.util.List;

public class ProbeCheckRange implements IProbeCheck {

	/**
	 * The same result objects are returned from every call, so setResult on one of them changes it
	 * for all later callers.
	 */
	private static final ProbeCheckResult RESULT_SNC = new ProbeCheckResult(ResultType.SHOULD_NOT_CHECK, "", "");
	private static final ProbeCheckResult RESULT_PASSED = new ProbeCheckResult(ResultType.PASSED, "", "VB");

	/**
	 * These are shared by every range check instance, not kept per check.
	 */
	private static int checksPassed;
	private static int checksFaild;
	private static int checksCnC;
	private static int checksSnC;

	private final Parameter param;
	private final long medium;
	private final double valueMin;
	private final double valueMax;
	private final boolean absolut;

	private final String failedReason;

	public ProbeCheckRange(final Parameter param, final long medium, final double valueMin, final double valueMax,
			final boolean absolut) {
		this.param = param;
		this.medium = medium;
		this.valueMin = valueMin;
		this.valueMax = valueMax;
		this.absolut = absolut;

		// This is formatted once per check with the default locale, to one decimal place, for
		// example "[6.5 9.5]".
		failedReason = String.format("VB: Messwert außerhalb Vertrauensbereich [%3.1f %3.1f]", this.valueMin,
				this.valueMax);
	}

	@Override
	public CheckType getCheckType() {
		return CheckType.LIMITED;
	}

	@Override
	public IGenericCheckResult checkProbe(final MwDesc mwDesc, final ProbeData probe) {
		// check if it's the right medium
		if (mwDesc.getMediumNr() != medium) {
			addSnC();
			return RESULT_SNC;
		}
		// check if this measurement can be checked
		if (!shouldCheck(mwDesc)) {
			addSnC();
			return RESULT_SNC;
		}

		// This cannot be null here, because shouldCheck rejected null values.
		final Double messwert = mwDesc.getMesswert();
		if (messwert < valueMin || messwert > valueMax) {
			addFailed();

			return new ProbeCheckResult(ResultType.FAILED, failedReason, "VB");
		}

		addPassed();

		return RESULT_PASSED;
	}

	private static boolean shouldCheck(final MwDesc mwDesc) {
		// if no value present, can't check
		if (mwDesc.getMesswert() == null) {
			return false;
		}

		// if value is below detection limit, can't check
		return mwDesc.isGrBg();
	}

	/**
	 * checkProbe never reads this flag; it only compares against min and max.
	 */
	public boolean isAbsolut() {
		return absolut;
	}

	@Override
	public List<Parameter> getRelevantFor() {
		// A new one-element list is built on each call, so callers may change it.
		final List<Parameter> list = new ArrayList<>();
		list.add(param);

		return list;
	}

	@Override
	public IGenericCheckResult modifyResultFor(final CpCheckModifier modifier, final MwDesc mwDesc,
			final IGenericCheckResult originalResult) {
		// It hands itself and the first result to the modifier, which decides what is returned.
		return modifier.modifyResult(this, mwDesc, originalResult);
	}

	public static void addFailed() {
		checksFaild++;
	}

	public static void addPassed() {
		checksPassed++;
	}

	public static void addCnC() {
		checksCnC++;
	}

	public static void addSnC() {
		checksSnC++;
	}

	public static void resetChecks() {
		checksCnC = 0;
		checksFaild = 0;
		checksPassed = 0;
		checksSnC = 0;
	}

	public static int getChecksPassed() {
		return checksPassed;
	}

	public static int getChecksFaild() {
		return checksFaild;
	}

	public static int getChecksCouldNotCheck() {
		return checksCnC;
	}

	public static int getChecksShouldNotCheck() {
		return checksSnC;
	}
}
