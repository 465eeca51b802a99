package gew.cp.test.outlier;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.test.IGenericCheckResult;

import java.util.List;
import java.util.Set;

/**
 * Interface for checks that find outliers in reference materials
 */
public interface IOutlierCheck {

  /**
   * Get the code of this outlier check.
   *
   * @return code of the check
   */
  String getCode();

  /**
   * Check the given measurement for failure modes. Generate an CpTestResult containing a reason for the failure or null
   *
   * @param mwDesc description of the Measurements
   * @return an CpTestResult containing a reason for the failure or null
   */
  IGenericCheckResult checkValue(MwDesc mwDesc);

  /**
   * Handle Special cases of the Check, when the Measurement has parts with values that would lead to wrong Flags. Ignores
   * all Values after the current Measurement.
   *
   * @param modifier       the CpCheckModifier
   * @param mwDesc         the Description of the Measurement
   * @param originalResult the original result of the check
   * @return either the original result, a new result or null, if the result should be ignored (-999).
   */
  IGenericCheckResult modifyResultFor(CpCheckModifier modifier, MwDesc mwDesc, IGenericCheckResult originalResult);

  /**
   * Builds Statistics from the Measurements
   *
   * @return true when creation of model successful
   */
  boolean buildModelFromValues(List<MwDesc> myMwList);

  /**
   * Is the model ok to be used for the outlier check?
   *
   * @return true if the model can be used, false otherwise
   */
  boolean isModelUsable();

  /**
   * Get a very simple summary of this check, if buildModelFromValues failed (returned false) this contains
   * a short internal error reason. If buildModelFromValues returned true, there should be a summary of the extracted
   * check boundries or similar.
   *
   * @return the Summary or an error message as a String
   */
  String getSummary();

  /**
   * Get a set of all Summary Bits. Every Summary Bits is a short name for the
   * Part of the Checks, for example Threshold for IQR or minValue in CheckText
   *
   * @return A set of all Summary Bits
   */
  Set<String> getSummaryBits();

  /**
   * The min value for the outlier check, if the check has one
   *
   * @return the minimum value or null if none exists
   */
  Double getMinValue();

  /**
   * The max value for the outlier check, if the check has one
   *
   * @return the maximum value or null if none exists
   */
  Double getMaxValue();

}
