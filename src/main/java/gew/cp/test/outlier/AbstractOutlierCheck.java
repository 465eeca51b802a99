package gew.cp.test.outlier;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.ResultType;

/**
 * Base class for all OutlierChecks providing handling of codes.
 *
 */
public abstract class AbstractOutlierCheck implements IOutlierCheck {

  private final String code;
  private String reasonString;

  protected AbstractOutlierCheck(final String code) {
    super();
    this.code = code;
    // Stays empty until a subclass sets a reason, so results from an unbuilt model carry an empty
    // reason.
    this.reasonString = "";
  }

  @Override
  public String getCode() {
    return code;
  }

  protected void setReasonString(final String reasonString) {
    this.reasonString = reasonString;
  }

  /**
   * Calculate if the measurement with given time and value is an outlier.
   * Time can safely be ignored if it is not used for the check used.
   *
   * @param measurementValue the value of the measurement
   * @param measurementTime  the time of the measurements
   * @return true if measurement is an outlier
   */
  public abstract boolean isOutlier(double measurementValue, long measurementTime);

  @Override
  public IGenericCheckResult checkValue(final MwDesc mwDesc) {
    // The reason is read when the result is created, so it is the text from the latest model
    // build. The short reason is the check code, such as "QR" or "SA".
    return new StatisticsCheckResult(isOutlier(mwDesc.getReferenceMesswert(), mwDesc.getTime()),
        reasonString, code);
  }

  @Override
  public IGenericCheckResult modifyResultFor(final CpCheckModifier modifier, final MwDesc mwDesc,
                                             final IGenericCheckResult originalResult) {

    // The modifier decides the outcome and may return the original result, a new one, or null to
    // drop it.
    return modifier.modifyResult(this, mwDesc, originalResult);
  }

  /**
   * Encapsulates the result of a statistics check
   */
  public static class StatisticsCheckResult implements IGenericCheckResult {

    private final boolean isOutlier;
    private final String reason;
    private final String reasonShort;

    /**
     * Encapsulates the Result of a statistics check
     *
     * @param isOutlier   <tt>true</tt> if it is outlier
     * @param reason      full reason text (complete)
     * @param reasonShort short ident string (only much shorter)
     */
    public StatisticsCheckResult(boolean isOutlier, String reason, String reasonShort) {
      this.isOutlier = isOutlier;
      this.reason = reason;
      this.reasonShort = reasonShort;
    }

    @Override
    public boolean checkPassed() {
      // Passes exactly when the value is not an outlier, which keeps it consistent with
      // getResult().
      return !isOutlier;
    }

    @Override
    public ResultType getResult() {
      if (isOutlier) {
        return ResultType.FAILED;
      } else {
        return ResultType.PASSED;
      }
    }

    @Override
    public void setResult(final ResultType rsl) {
      // The result is fixed by the outlier flag, so a modifier has to create a new result instead.
      throw new UnsupportedOperationException("Can not change the result on StatisticsCheckResult.");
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

}
