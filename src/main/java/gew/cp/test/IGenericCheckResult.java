package gew.cp.test;

/**
 * Outcome of one check, with a long reason and a short reason for display.
 */
public interface IGenericCheckResult {

	/**
	 * Whether or not the CpTestResult passed. If true the result is ok and it was determined that the Reference Value is OK.
	 * As far as we can tell. If false a reason will have been provided.
	 *
	 * @return true if the CpTestResult passed
	 * @see #getReason()
	 */
	boolean checkPassed();

	/**
	 * The Result of this check.
	 *
	 * @return the result. This will be PASSED if and only if checkPassed() is true.
	 */
	ResultType getResult();

	/**
	 * Implementations may refuse this; StatisticsCheckResult always throws
	 * UnsupportedOperationException.
	 */
	void setResult(ResultType rsl);

	/**
	 * Get the reason, why the checkPassed failed
	 *
	 * @return the reason for the checkPassed
	 */
	String getReason();

	/**
	 * Get the reason short form (2-3 words), why the checkPassed failed
	 */
	String getShortReason();

}
