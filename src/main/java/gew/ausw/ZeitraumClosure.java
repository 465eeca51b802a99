/*
 * Produces at most one section. That section is the custom range, labelled and widened to end at
 * the midnight after its last day. It appears only if the custom range is connected to the whole
 * covered period. The anonymous iterator sets next in its initializer and advanceSection clears
 * it, so iteration stops after that section.
 */
package gew.ausw;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Range;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.function.Function;

import xcnf.core.util.Dates;

/**
 * Zeitraum with a single section covering a custom date range.
 */
class ZeitraumClosure extends Zeitraum {

	final Range customRange;

	ZeitraumClosure(final int type, final Range wholePeriodCovered, final Range range) {
		super(type, wholePeriodCovered);
		this.customRange = range;
	}

	@Override
	public Iterator<Section> iterator() {
		return new AdvanceSectionIterator() {

			Function<Range<Date>, String> defaultCustomPeriodLabelFormatter = new Function<Range<Date>, String>() {
				@Override
				public String apply(final Range<Date> range) {
					final DateFormat dayMonthYearFormat = newDayMonthYearFormat();
					final String start = dayMonthYearFormat.format(range.lowerEndpoint());
					final String end = dayMonthYearFormat.format(range.upperEndpoint());

					// The default label is "Zr " followed by the start and end dates, both
					// formatted by the day-month-year format.
					return "Zr " + start + "-" + end;
				};
			};

			{
				final String label = labelOf(customRange);
				// When the custom range does not touch the covered period, next is not assigned
				// here and no section is built.
				if (wholePeriodCovered.isConnected(customRange)) {
					final Date sameBeginAsCustomRange = (Date) customRange.lowerEndpoint();
					final Date endDateExtendedByOneDay = Dates.dayAfterAtMidnight((Date) customRange.upperEndpoint());
					// The closed custom range becomes closed-open up to the day after its upper
					// end at midnight, so the last day is fully included; for example, the 1st to
					// the 3rd becomes [1st, midnight of the 4th).
					final Range<Date> customRangeWithOpenUpperBound = Range.closedOpen(sameBeginAsCustomRange, endDateExtendedByOneDay);
					next = Section.newLabeledRange(type, label, customRangeWithOpenUpperBound);
				}
			}

			protected final String labelOf(Range<Date> range) {
				// A formatter set on the Zeitraum takes precedence over the default label.
				return getSectionLabelFormatter().orElse(defaultCustomPeriodLabelFormatter).apply(range);
			}

			@Override
			protected void advanceSection() {
				next = null;
			}
		};
	}

	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper().add("customRange", customRange);
	}
}
