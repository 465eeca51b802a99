/*
 * Builds a tolerance band of the mean plus or minus the factor times the sample standard deviation
 * of the reference values, and flags any value outside it. calculateStatistics, called from the
 * base class's model build, also fills the summary, the summary bits and the reason used in failed
 * results. A spread below 1e-8 counts as none, and when most or all values are below the detection
 * limit the lower bound drops to 0 and the upper bound is widened.
 */
package gew.cp.test.outlier;

import java.util.LinkedHashSet;
import java.util.Set;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;

/**
 * The StandardDeviationCheck OutlierCheck calculates a center and standard deviation from the available measurements.
 *
 */
public class StandardDeviationCheck extends AbstractStatisticsCheck {

  private final double optStdFactor;

  private double minValue;
  private double maxValue;

  private final Set<String> summaryBits = new LinkedHashSet<>();
  private String summary = "";

  public StandardDeviationCheck(final double optStdFactor) {
    super("SA");

    this.optStdFactor = optStdFactor;
  }

  @Override
  public boolean isOutlier(final double measurementValue, final long measurementTime) {
    return (measurementValue < minValue || measurementValue > maxValue);
  }

  @Override
  protected boolean calculateStatistics(double[] messwerte, int countSmBg, double bgr) {
    // Recorded before the empty check, so a failed build still lists the reference count.
    summaryBits.add("Referenzwerte: " + messwerte.length);
    if (messwerte.length == 0) {
      summary = "SA: Keine Referenzmesswerte!";
      return false;
    }

    final int mwCount = messwerte.length;

    final double average = calculateAverage(messwerte);
    // Divides by n - 1 and returns 0 for a single value, so one reference value always takes the
    // no-spread branch below.
    final double standardDeviation = calculateStdAbw(messwerte, average);

    // A tolerance instead of an exact zero, so tiny floating-point spreads from identical values
    // also count as no spread.
    if (Math.abs(standardDeviation) < 1e-8) {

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

      summary = String.format("SA: Mittelwert=%.3f StandardAbweichung=%.3f Kein toleranzband gefunden!", average, standardDeviation);
      summaryBits.add("Kein Toleranzband: Alle Referenzmesswerte gleich");
      return false;
    }

    // Example: values 2, 4, 6 give mean 4 and deviation sqrt(8 / 2) = 2; with factor 2 the band is
    // [0, 8].
    minValue = average - optStdFactor * standardDeviation;
    maxValue = average + optStdFactor * standardDeviation;

    summary = String.format("SA: Mittelwert=%.3f Std.-Abweichung=%.3f, range=[%.3f | %.3f]", average, standardDeviation, minValue, maxValue);
    // Formatted before the adjustments below, so it shows the unwidened range with a note
    // appended.
    String reason = String.format("SA: x <> [%.3f | %.3f] μ=%.3f σ=%.3f values=%d",
        minValue, maxValue, average, standardDeviation, messwerte.length);

    // All values below the limit: with the example above, the upper bound becomes 4 + 2 * 2 * 3 =
    // 16.
    if (countSmBg >= mwCount) {
      minValue = 0;
      maxValue = average + optStdFactor * standardDeviation * 3;
      summary = summary + " Alle Messwerte < bg/ng!";
      reason = reason + " Alle Messwerte < bg/ng!";
      summaryBits.add("100% <BG");

    } else if (countSmBg * 2 > mwCount) {
      // More than half below (count * 2 > n, so 2 of 3 qualifies but 1 of 2 does not): the upper
      // bound becomes 4 + 2 * 2 * 2 = 12.
      minValue = 0;
      maxValue = average + optStdFactor * standardDeviation * 2;
      summary = summary + " Mehr als 50% der Messwerte < bg/ng!";
      reason = reason + " Mehr als 50% der Messwerte < bg/ng!";
      summaryBits.add(">50% <BG");
    }

    summaryBits.add("Stabw Factor: " + Double.toString(optStdFactor));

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
