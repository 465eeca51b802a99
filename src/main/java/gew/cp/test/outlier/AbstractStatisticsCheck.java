package gew.cp.test.outlier;

import gew.cp.loader.MwDesc;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

public abstract class AbstractStatisticsCheck extends AbstractOutlierCheck {

  private static final double PERCENT = 100.d;

  private boolean modelOk;

  protected AbstractStatisticsCheck(final String code) {
    super(code);
  }

  /**
   * Calculate the Standard Deviation of the measurements
   *
   * @param messwerte array of all measurements to consider for the statistic
   * @param average   average of the measurements to use for the statistic
   * @return standard deviation of given values
   */
  static double calculateStdAbw(final double[] messwerte, final double average) {
    double sum;
    int mwCount = messwerte.length;

    // The sample deviation divides by n-1, so fewer than two values return 0 rather than dividing
    // by zero.
    if (mwCount <= 1) {
      return 0;
    }

    sum = 0;
    for (double value : messwerte) {
      final double diff = value - average;
      sum += (diff * diff);
    }

    // Sample variance: values 2 and 4 with average 3 give (1+1)/1 = 2, a deviation of about 1.414.
    sum = sum / (mwCount - 1);

    return Math.sqrt(sum);
  }

  /**
   * Calculate the average value of the measurements
   *
   * @param messwerte array of all measurements to consider for the statistic
   * @return average of given values
   */
  static double calculateAverage(final double[] messwerte) {
    double res = 0;
    for (final double element : messwerte) {
      res += element;
    }

    // An empty array yields 0 instead of NaN.
    return messwerte.length > 0 ? res / messwerte.length : 0;
  }

  /**
   * Compute the Percentile value for this arry, p in [0-100]. <b>The given array will be sorted</b>
   *
   * @param values values to compute the given percentile value from
   * @param p      percentile value to determine (0-100)
   * @return double value of the p-th percentile
   */
  static double percentile(final double[] values, final double p) {
    Validate.isTrue(p >= 0 && p <= PERCENT, "p must be between 0 and 100");
    // Sorts in place, so the caller's array loses its order.
    Arrays.sort(values);
    return sortedPercentile(values, p);
  }

  /**
   * Compute the Percentile value for this sorted arry, p in [0-100]
   *
   * @param sorted percentile is only valid if this is sorted!
   * @param p      percentile value to determine (0-100)
   * @return double value of the p-th percentile
   */
  static double sortedPercentile(final double[] sorted, final double p) {

    final double count = sorted.length;
    // 1-based rank with (n+1) weighting. For 4 values and p=25, pos=1.25, giving sorted[0] +
    // 0.25*(sorted[1]-sorted[0]). An empty array fails on the index access.
    final double pos = p * (count + 1) / PERCENT;
    // Ranks outside 1..n are clamped to the smallest or largest value.
    if (pos < 1) {
      return sorted[0];
    }
    if (pos >= count) {
      return sorted[sorted.length - 1];
    }
    final double fpos = Math.floor(pos);
    final double dif = pos - fpos;
    final int intPos = (int) fpos;
    final double lower = sorted[intPos - 1];
    final double upper = sorted[intPos];
    return lower + dif * (upper - lower);
  }

  /**
   * Builds Statistics from the Measurements
   */
  @Override
  public boolean buildModelFromValues(final List<MwDesc> myMwList) {
    final int size = myMwList.size();
    final double[] messwerte = new double[size];
    int countSmBg = 0;
    double bgr = 0d;

    for (int i = 0; i < size; i++) {
      final MwDesc mwDesc = myMwList.get(i);

      messwerte[i] = mwDesc.getReferenceMesswert();
      // Counts values not flagged isGrBg, the values below the detection limit.
      if (!mwDesc.isGrBg()) {
        countSmBg++;
      }
      // The last non-null limit in list order wins; if no entry has one, the limit stays 0.
      final Double bGrenze = mwDesc.getbGrenze();
      if (bGrenze != null) {
        bgr = bGrenze.doubleValue();
      }
    }

    // Stored so that isModelUsable reports the outcome of the latest build.
    modelOk = calculateStatistics(messwerte, countSmBg, bgr);

    return modelOk;
  }

  @Override
  public boolean isModelUsable() {
    return modelOk;
  }

  /**
   * Calculate the Model used by this statistics check.
   *
   * @param messwerte array of all measurements to consider for the statistic
   * @param countSmBg number of values smaller than BG
   * @param bgr       detection limit
   * @return true if model calculated successfully and is usable
   */
  protected abstract boolean calculateStatistics(double[] messwerte, int countSmBg, double bgr);

}
