/*
 * Collects a period type, a covering range and optional extras, then creates the matching Zeitraum
 * in build. Type 16384 needs a custom range and type 32768 a custom period. The matching
 * with-methods reject any other type at once, while build rejects a missing value. The section
 * label formatter can be set for any type.
 */
package gew.ausw;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import xcnf.core.util.Ranges;

/**
 * Fluent builder for {@link Zeitraum} instances.
 * 
 */
public final class ZeitraumBuilder {

	private final int periodType;
	private final Range<Date> wholePeriodCovered;
	private Optional<Function<Range<Date>, String>> customSectionLabelFormatter = Optional.empty();
	private DateInterval customPeriod;
	private Range<Date> customRange;

	private ZeitraumBuilder(final int periodType, final Range<Date> wholePeriodCovered) {
		this.periodType = periodType;
		// The covering range goes through Ranges.checkClosed when the builder is made, not later
		// in build.
		this.wholePeriodCovered = Ranges.checkClosed(wholePeriodCovered);
	}

	public static ZeitraumBuilder newBuilder(final int periodType, final Range<Date> wholePeriodCovered) {
		return new ZeitraumBuilder(periodType, wholePeriodCovered);
	}

	public ZeitraumBuilder withCustomSectionLabelFormatter(final Function<Range<Date>, String> customSectionLabelFormatter) {
		// Optional.of throws on null, so a null formatter is rejected here rather than being taken
		// as "no formatter".
		this.customSectionLabelFormatter = Optional.of(customSectionLabelFormatter);
		return this;
	}

	public ZeitraumBuilder withCustomPeriod(final DateInterval customPeriod) {
		// Only type 32768 ever reads customPeriod in build, so setting it for any other type fails
		// here instead of being ignored.
		if (periodType != 32768) {
			throw new IllegalArgumentException("custom period not applicable for given period type: " + periodType);
		}
		this.customPeriod = Objects.requireNonNull(customPeriod);
		return this;
	}

	public ZeitraumBuilder withCustomRange(final Range<Date> customRange) {
		if (periodType != 16384) {
			throw new IllegalArgumentException("custom range not applicable for given period type: " + periodType);
		}
		this.customRange = Objects.requireNonNull(customRange);
		return this;
	}

	public Zeitraum build() {

		final Zeitraum zeitraum;

		// Each custom value is read only in its own case; the default case uses just the type and
		// the covering range.
		switch (periodType) {
		case 16384:
			Preconditions.checkArgument(customRange != null, "Missing mandatory custom range.");
			zeitraum = Zeitraum.newZeitraum(periodType, wholePeriodCovered, customRange);
			break;
		case 32768:
			Preconditions.checkArgument(customPeriod != null, "Missing mandatory custom period.");
			zeitraum = Zeitraum.newZeitraum(periodType, wholePeriodCovered, customPeriod);
			break;
		default:
			zeitraum = Zeitraum.newZeitraum(periodType, wholePeriodCovered);
		}

		// When no formatter was set, null is passed on to the Zeitraum.
		zeitraum.setSectionLabelFormatter(customSectionLabelFormatter.orElse(null));

		return zeitraum;
	}

}
