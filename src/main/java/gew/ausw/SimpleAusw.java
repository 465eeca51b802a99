/*
 * Computes basic statistics over the values of an IDataSrc. setDataSrc stores and sorts the
 * values, so the minimum and maximum are simply the first and last elements, and the median comes
 * from a 50th-percentile calculation. The mean and the sample standard deviation are recomputed on
 * each call.
 */
package gew.ausw;

import java.util.Arrays;

public final class SimpleAusw {
	private double[] myValue;
	private int myAnzahlKlBg;
	private double myMittelwert;

	public void setDataSrc(final IDataSrc dataSrc) {
		myValue = dataSrc.getValues();
		// Sorts the array returned by getValues in place, which is what allows getMinimum and
		// getMaximum to be plain index lookups.
		Arrays.sort(myValue);
		myAnzahlKlBg = dataSrc.anzahlKlBg();
	}

	public int getAnzahl() {
		return myValue.length;
	}

	public int getAnzahlKlBg() {
		return myAnzahlKlBg;
	}

	/**
	 * An empty data set makes this and getMaximum throw ArrayIndexOutOfBoundsException.
	 */
	public double getMinimum() {
		return myValue[0];
	}

	public double getMaximum() {
		return myValue[myValue.length - 1];
	}

	public double getMittelwert() {
		double sum = 0;
		for (double element : myValue) {
			sum += element;
		}

		myMittelwert = sum/myValue.length;
		return myMittelwert;
	}

	public double getMedian() {
		final int[] places = new int[1];
		places[0] = 50;
		StatisticUtility.PercentileCalculator c = new StatisticUtility.PercentileCalculator( myValue, places );
		final Double result= c.getPercentile()[0];

		return result;
	}

	public double getStdAbw() {
		// Fewer than two values give 0, which avoids dividing by n−1 = 0.
		if(myValue.length < 2) {
			return 0;
		}

		double stdAbw = 0;
		for (double element : myValue) {
			stdAbw += element * element;
		}

		// Called for its side effect of refreshing myMittelwert before the next line uses it.
		getMittelwert();
		// Applies sum(x²) − n·mean², divided by n−1, for the sample standard deviation; for
		// example, values 1, 2, 3 give (14 − 12)/2 = 1, whose square root is 1.
		stdAbw -= (myValue.length * myMittelwert * myMittelwert);
		stdAbw *= (1.0/(myValue.length-1));

		stdAbw = Math.sqrt(stdAbw);
		return stdAbw;
	}
}
