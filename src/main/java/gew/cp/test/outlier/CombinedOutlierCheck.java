/*
 * Combines several outlier checks into one tolerance band. buildModelFromValues builds every
 * sub-check on the same measurement list, and the band runs from the lowest minimum to the highest
 * maximum among the sub-checks whose model is usable. Building the model calls getSummary, which
 * on a usable model gathers the cached bounds that isOutlier compares against, so a flagged value
 * lies outside every usable sub-check's band.
 */
package gew.cp.test.outlier;

import gew.cp.loader.MwDesc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import xcnf.core.util.Utilities;

public final class CombinedOutlierCheck extends AbstractOutlierCheck {

  private final List<IOutlierCheck> subChecks;
  /**
   * Reset to true at the start of each build and cleared as soon as one sub-check builds
   * successfully; before any build it stays false.
   */
  private boolean allFailed;

  private Double minValue;
  private Double maxValue;

  private String summary;

  public CombinedOutlierCheck(final String code) {
    super(code);
    this.subChecks = new ArrayList<>();
  }

  public void addCheck(final IOutlierCheck subCheck) {
    subChecks.add(subCheck);
  }

  public int getCheckCount() {
    return subChecks.size();
  }

  @Override
  public boolean isOutlier(final double measurementValue, final long measurementTime) {
    // Reads the cached bounds directly, so it needs them to be gathered first, which happens
    // through getSummary during a build with a usable model.
    return (measurementValue < minValue || measurementValue > maxValue);
  }

  @Override
  public boolean buildModelFromValues(final List<MwDesc> myMwList) {

    allFailed = true;
    // Every sub-check is built, even after one has succeeded, so each one has its own model,
    // summary and summary bits ready.
    for (IOutlierCheck subCheck : subChecks) {
      final boolean checkOk = subCheck.buildModelFromValues(myMwList);
      if (checkOk) {
        allFailed = false;
      }
    }

    setReasonString(getSummary());

    return !allFailed;
  }

  @Override
  public boolean isModelUsable() {
    return !allFailed;
  }

  @Override
  public String getSummary() {
    // Built once and cached, so later calls return the same text.
    if (summary == null) {
      final StringBuilder builder = new StringBuilder();

      if (isModelUsable()) {
        builder.append("Toleranzband [");
        builder.append(Utilities.formatDouble(getMinValue(), 3));
        builder.append(" | ");
        builder.append(Utilities.formatDouble(getMaxValue(), 3));
        builder.append("] - ");
      }
      final Set<String> bits = getSummaryBits();
      for (String bit : bits) {
        builder.append(bit);
        builder.append("; ");
      }
      summary = builder.toString();
    }
    return summary;
  }

  @Override
  public Set<String> getSummaryBits() {
    // The linked set drops bits repeated across sub-checks, such as the reference count that both
    // statistics checks add, and keeps first-seen order.
    final Set<String> bits = new LinkedHashSet<>();
    for (IOutlierCheck subCheck : subChecks) {
      bits.addAll(subCheck.getSummaryBits());
    }
    return bits;
  }

  private void gatherBoundries() {
    minValue = Double.MAX_VALUE;
    maxValue = -Double.MAX_VALUE;

    // Example: usable bands [2, 8] and [1, 6] give [1, 8]; sub-checks with an unusable model or a
    // null bound are skipped.
    for (IOutlierCheck subCheck : subChecks) {
      if (subCheck.isModelUsable()) {
        Double subMinValue = subCheck.getMinValue();
        if (subMinValue != null) {
          this.minValue = Math.min(this.minValue, subCheck.getMinValue());
        }
        Double subMaxValue = subCheck.getMaxValue();
        if (subMaxValue != null) {
          this.maxValue = Math.max(this.maxValue, subCheck.getMaxValue());
        }
      }
    }
    // If no sub-check supplied a lower bound, the minimum becomes -Double.MAX_VALUE so the band is
    // open on that side; the maximum is handled the same way.
    if (minValue == Double.MAX_VALUE) {
      minValue = -Double.MAX_VALUE;
    }
    if (maxValue == -Double.MAX_VALUE) {
      maxValue = Double.MAX_VALUE;
    }
  }

  @Override
  public Double getMinValue() {
    // Bounds are gathered on first access and then kept.
    if (minValue == null) {
      gatherBoundries();
    }
    return minValue;
  }

  @Override
  public Double getMaxValue() {
    if (maxValue == null) {
      gatherBoundries();
    }
    return maxValue;
  }

}
