/*
 * Holds one check outcome with a long and a short reason. The outcome can be changed later through
 * setResult, but the reasons stay as built.
 */
package gew.cp.test.probe;

import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;

public class ProbeCheckResult implements IGenericCheckResult {

	private ResultType result;
	private final String reason;
	private final String reasonShort;

	public ProbeCheckResult(final ResultType result, final String reason, final String reasonShort) {
		this.result = result;
		this.reason = reason;
		this.reasonShort = reasonShort;
	}

	@Override
	public boolean checkPassed() {
		// Only PASSED counts, so SHOULD_NOT_CHECK and FAILED both give false.
		return result == ResultType.PASSED;
	}

	@Override
	public ResultType getResult() {
		return result;
	}

	@Override
	public void setResult(final ResultType result) {
		this.result = result;
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public String getShortReason() {
		return reasonShort;
	}

}
