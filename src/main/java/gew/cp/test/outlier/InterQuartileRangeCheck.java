/*
 * Builds a tolerance band from the interquartile range of the reference values and flags any value
 * outside it. calculateStatistics, called from the base class's model build, sorts the values,
 * takes the 25th and 75th percentiles and widens both by the factor times their difference. It
 * also fills the summary, the summary bits and the reason used in failed results. When most or all
 * values are below the detection limit, the lower bound drops to 0 and the upper bound is widened
 * further.
 */
package gew.cp.test.outlier;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;

/**
 * The InterQuartileRange OutlierCheck sorts the values and calculates the p25 and p75 values.
 * The range covered by the IQR is factored by a Factor and subtracted from / added to the Quartiles.
 *
 */
public final class InterQuartileRangeCheck extends AbstractStatisticsCheck {

  private static final double FIRST_QUARTER = 25.d;
  private static final double LAST_QUARTER = 75.d;

  private final double iqrFactor;

  private double minValue;
  private double maxValue;

  private final Set<String> summaryBits = new LinkedHashSet<>();
  private String summary = "";

  public InterQuartileRangeCheck(final double iqrFactor) {
    super("QR");
    this.iqrFactor = iqrFactor;
  }

  @Override
  public boolean isOutlier(final double measurementValue, final long measurementTime) {
    return (measurementValue < minValue || measurementValue > maxValue);
  }

  @Override
  protected boolean calculateStatistics(double[] messwerte, int countSmBg, double bgr) {
    // Added before the empty check, so even a failed build records the reference count.
    summaryBits.add("Referenzwerte: " + messwerte.length);
    if (messwerte.length == 0) {
      summary = "IQR: Keine Referenzmesswerte!";
      return false;
    }

    // sortedPercentile reads positions directly, so the values must be sorted first; the array is
    // the one filled by buildModelFromValues.
    Arrays.sort(messwerte);
    final int mwCount = messwerte.length;

    // Example: sorted values 1 to 7 give position 25 * 8 / 100 = 2, so P25 = 2, and position 6, so
    // P75 = 6.
    final double p25 = sortedPercentile(messwerte, FIRST_QUARTER);
    final double p75 = sortedPercentile(messwerte, LAST_QUARTER);

    // Equal quartiles leave no spread to widen, so no band can be derived from them.
    if (Double.compare(p25, p75) == 0) {

      final XCNFSettings settings = XCNFSettings.getInstance();
      final boolean isGequa = (settings.getSystemType() == Global.SystemType.GEQUA);

      // On a GEQUA system with every value below the detection limit, the band becomes 0 up to the
      // last non-null detection limit found in the list.
      if (isGequa && countSmBg >= mwCount) {
        minValue = 0;
        maxValue = bgr;
        final String reason = String.format("Alle Messwerte < bg/ng! SA: x <> [%.3f | %.3f] ", minValue, maxValue);
        summary = reason;
        summaryBits.add("100% <BG");
        summaryBits.add("Toleranzband: 0 - BG");
        setReasonString(reason);
        return true;
      }

      summary = String.format("IQR: P25=%.3f P75=%.3f Kein toleranzband gefunden!", p25, p75);
      summaryBits.add(String.format("IQR: Kein Toleranzband, P25=%.3f P75=%.3f", p25, p75));
      return false;
    }

    final double iqr = (p75 - p25);
    final double allowedDelta = iqrFactor * iqr;

    // With P25 = 2, P75 = 6 and factor 1.5: IQR 4, delta 6, band [-4, 12].
    minValue = p25 - allowedDelta;
    maxValue = p75 + allowedDelta;
    summary = String.format("IQR: P25=%.3f P75=%.3f IQR=%.3f Range=[%.3f | %.3f]", p25, p75, iqr, minValue, maxValue);
    // Formatted before the adjustments below, so it shows the unwidened range with a note
    // appended.
    String reason = String.format("IQR: x <> [%.3f | %.3f] Q1=%.3f Q3=%.3f factor=%.3f values=%d",
        minValue, maxValue, p25, p75, iqrFactor, messwerte.length);
    // All values below the limit, for example 7 of 7: the band above becomes [0, 6 + 18 = 24].
    if (countSmBg >= mwCount) {
      minValue = 0;
      maxValue = p75 + allowedDelta * 3;
      summary = summary + " Alle Messwerte < bg/ng!";
      reason = reason + " Alle Messwerte < bg/ng!";
      summaryBits.add("100% <BG");

    } else if (countSmBg * 2 > mwCount) {
      // More than half below, for example 4 of 7 because 8 > 7: the band becomes [0, 6 + 12 = 18];
      // exactly half does not count.
      minValue = 0;
      maxValue = p75 + allowedDelta * 2;
      summary = summary + " >50% der Messwerte < bg/ng!";
      reason = reason + " >50% der Messwerte < bg/ng!";
      summaryBits.add(">50% <BG");
    }

    summaryBits.add("IQR Factor: " + Double.toString(iqrFactor));

    setReasonString(reason);
    return true;
  }

  @Override
  public String getSummary() {
    return summary;
  }

  @Override
  public Set<String> getSummaryBits() {
    return summaryBits;
  }

  @Override
  public Double getMinValue() {
    // Boxed from a primitive, so never null; it stays 0 until a build sets it.
    return minValue;
  }

  @Override
  public Double getMaxValue() {
    return maxValue;
  }
}
