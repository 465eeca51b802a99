package gew.ausw;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class StatisticUtility {

	/**
	 * A static utility class so we better not instantiate it.
	 */
	private StatisticUtility() {
	}

	/**
	 * Computes percentiles of a data set in one pass over the sorted data. Unless told the data is
	 * already sorted, it sorts the caller's data in place. Empty data gives 0.0 for every
	 * percentile.
	 */
	public static final class PercentileCalculator {

		// Interface to the user
		// The constructor takes the data to work on and the percentile places
		// as an array. It has one flag:
		// - sorted: if the data is already sorted you can save sorting to
		// happen again
		// getPercentile: returns the percentile value as a Double Array

		/**
		 * Hold each percentile percentage/entry member which is used during
		 * calculation.
		 */
		private static final class PercentileEntry implements Comparable<PercentileEntry> {

			// the percentile
			private final int place;
			// integer part of np
			private double integer;
			// decimal place part of np
			private double decimalPlaces;
			// calculated percentile value
			private double value;
			// the index at the user provided percentile array
			private final int index;

			/**
			 * Creates a percentile holder object as input for calculation
			 *
			 * @param place
			 *            the percentile as a percentage
			 * @param nb
			 *            total number of elements in the list to consider
			 * @param index
			 *            at the user provided percentile array
			 */
			PercentileEntry(final int place, final double nb, final int index) {
				this.place = place;
				if (place == 0) {
					this.integer = 1;
				} else if (place == 100) {
					this.integer = nb;
				} else {
					// Worked example with nb = 10: place 25 gives j = 2.5, integer 2 and fraction
					// 0.5, which selects rank 3. Place 50 gives j = 5.0, which selects the mean of
					// ranks 5 and 6.
					final double j = (place * nb / 100);
					this.integer = Math.floor(j);
					this.decimalPlaces = j - Math.floor(j);
				}
				this.index = index;
			}

			final double getInteger() {
				return integer;
			}

			final double getDecimalPlaces() {
				return decimalPlaces;
			}

			final double getValue() {
				return value;
			}

			final void setValue(final double val) {
				this.value = val;
			}

			final int getIndex() {
				return index;
			}

			@Override
			public int compareTo(final PercentileEntry other) {
				// Orders by percentage only. Duplicate places compare as 0 but remain separate
				// entries, each with its own index.
				return this.place < other.place ? -1 : this.place == other.place ? 0 : 1;
			}

		}

		private static final class PercentilEntryComperator implements Comparator<PercentileEntry> {

			/**
			 * Natural order
			 */
			@Override
			public int compare(final PercentileEntry o1, final PercentileEntry o2) {
				return o1.compareTo(o2);
			}

		}

		// pointing to the data to consider
		private List<Double> values;

		// set once the lazy calculation has been done
		private boolean computed;

		// Array of percentile to consider entries are build at instantiation
		// time
		private final PercentileEntry[] entries;

		private double[] primitiveValues;

		/**
		 * Places are truncated by intValue, so 12.7 counts as place 12.
		 */
		public PercentileCalculator(final List<Double> values, final Number[] places, final boolean sorted) {
			this.values = values;
			this.entries = new PercentileEntry[places.length];
			final int n = values.size();
			int i = places.length;
			while (i-- > 0) {
				final int place = places[i].intValue();
				entries[i] = new PercentileEntry(place, n, i);
			}
			// Entries are processed in ascending place order so that consider can stop early. The
			// stored index keeps the caller's position.
			Arrays.sort(entries, new PercentilEntryComperator());
			if (!sorted) {
				// Sorts the caller's list in place. If sorted is passed as true for unsorted data,
				// the results are wrong.
				Collections.sort(this.values);
			}
		}

		public PercentileCalculator(final List<Double> values, final int[] places, final boolean sorted) {
			this.values = values;
			this.entries = new PercentileEntry[places.length];
			final int n = values.size();
			int i = places.length;
			while (i-- > 0) {
				final int place = places[i];
				entries[i] = new PercentileEntry(place, n, i);
			}
			Arrays.sort(entries, new PercentilEntryComperator());
			if (!sorted) {
				Collections.sort(this.values);
			}
		}

		/**
		 *
		 * @param values
		 *            The Array of values, sorted in place
		 * @param places
		 *            the percentiles as percentages between 0 and 100
		 */
		public PercentileCalculator(final double[] values, final int[] places) {
			// Always sorts the caller's array in place.
			this(values, places, false);
		}

		public PercentileCalculator(final double[] values, final int[] places, final boolean sorted) {
			this.primitiveValues = values;
			this.entries = new PercentileEntry[places.length];
			final int n = values.length;
			int i = places.length;
			while (i-- > 0) {
				final int place = places[i];
				entries[i] = new PercentileEntry(place, n, i);
			}
			Arrays.sort(entries, new PercentilEntryComperator());
			if (!sorted) {
				Arrays.sort(values);
			}
		}

		/**
		 * Updates the percentile entries with the data item of the given rank.
		 * 
		 * @param index
		 *            the 1-based rank of the data item
		 */
		private void consider(final int index) {
			/*
			 * The data items are visited in ascending order by their rank.
			 * With np = P/100 * N, int(np) its integer part and fp(np) its
			 * fractional part, the Pth percentile is the item of rank
			 * int(np) + 1 if fp(np) > 0, otherwise the mean of the items of
			 * rank np and np + 1 (or the item of rank np alone if there is no
			 * following item). For P = 0 np is taken as 1, for P = 100 as N.
			 */
			for (final PercentileEntry entry : entries) {
				// Later entries have higher places, so none of them needs this rank yet.
				if (entry.getInteger() > index) {
					// out of scope
					break;
				}

				// With no fraction, the item of rank np is stored now. If a rank np + 1 exists,
				// the next call averages it in; otherwise this value stays as the result.
				if (entry.getInteger() == index && entry.getDecimalPlaces() == 0) {
					// item of rank np
					final double value = values.get(index - 1);
					entry.setValue(value);
					continue;
				}

				if (entry.getInteger() + 1 == index) {

					if (entry.getDecimalPlaces() != 0) {
						// item of rank int(np) + 1
						final double value = values.get(index - 1);
						entry.setValue(value);

					} else {
						// mean of the items of rank np and np + 1
						final double tmp = entry.getValue();
						final double value = (tmp + values.get(index - 1)) / 2;
						entry.setValue(value);
					}
				}
			}
		}

		private void considerPrimitive(final int index) {
			// same calculation as consider(int) on the primitive array
			for (final PercentileEntry entry : entries) {
				if (entry.getInteger() > index) {
					// out of scope
					break;
				}

				if (entry.getInteger() == index && entry.getDecimalPlaces() == 0) {
					// item of rank np
					final double value = primitiveValues[index - 1];
					entry.setValue(value);
					continue;
				}

				if (entry.getInteger() + 1 == index) {

					if (entry.getDecimalPlaces() != 0) {
						// item of rank int(np) + 1
						final double value = primitiveValues[index - 1];
						entry.setValue(value);

					} else {
						// mean of the items of rank np and np + 1
						final double tmp = entry.getValue();
						final double value = (tmp + primitiveValues[index - 1]) / 2;
						entry.setValue(value);
					}
				}
			}
		}

		/**
		 * Do lazy calculation if it isn't done yet.
		 */
		private void compute() {
			if (!computed) {
				if (null != primitiveValues) {
					int i = 0;
					final int count = primitiveValues.length;
					// Passes ranks 1 to count, the 1-based ranks that the consider methods expect.
					while (i++ < count) {
						considerPrimitive(i);
					}
					// Drops the data reference after the single pass. Later calls return the
					// stored values without recomputing.
					primitiveValues = null;
				} else {
					int i = 0;
					final int count = values.size();
					while (i++ < count) {
						consider(i);
					}
					values = null;
				}
				this.computed = true;
			}
		}

		/**
		 *
		 *
		 * @return The Double array of percentile calculation results
		 */
		public Double[] getPercentile() {

			final Double[] ret = new Double[this.entries.length];
			compute();

			int i = this.entries.length;
			while (i-- > 0) {
				final PercentileEntry entry = entries[i];

				// Entries were sorted by place; writing each one at its index restores the
				// caller's order.
				ret[entry.getIndex()] = entry.getValue();
			}
			return ret;
		}

		/**
		 *
		 *
		 * @return The double array of percentile calculation results
		 */
		public double[] getPerecentileAsPrimitive() {

			final double[] ret = new double[this.entries.length];
			compute();

			int i = this.entries.length;
			while (i-- > 0) {
				final PercentileEntry entry = entries[i];

				// Same reordering into the caller's order as in getPercentile.
				ret[entry.getIndex()] = entry.getValue();
			}
			return ret;
		}

	}

}
