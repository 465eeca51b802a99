/*
 * Holds precomputed statistics of a series and serves them as a small table. getDataValueAt
 * returns a column's statistic, getRowIndexValue gives the dates of rows 0 and 1, and
 * getColumnIndexValue gives column labels that include the formatted values. In the TREND column,
 * rows 0 and 1 return y1 and y2, which pair with minDate and maxDate, and any other row returns
 * the mean. getTrend fits a least-squares line through date/value points and scales its slope from
 * per millisecond to per 365-day year.
 */
package gew.ausw;

import java.util.Date;

import xcnf.core.util.Utilities;

public final class StatisticDataSource {

    
    /**
     * MSEC_TAG is a long, so 365*MSEC_TAG is computed in long arithmetic and does not overflow
     * int.
     */
    private static final long MSEC_TAG = 24L*3600*1000;     // ms pro Tag
    private static final long MSEC_JAHR = 365*MSEC_TAG; // ms pro Jahr

    /**
     * Column indices 0 to 4, each one above the previous, used both for values and for labels.
     */
    public final static int TREND = 0;
	public final static int MEANVALUE = TREND + 1;
	public final static int MAXIMUM = MEANVALUE + 1;
	public final static int MINIMUM = MAXIMUM + 1;
	public final static int MEDIAN = MINIMUM + 1;
	private final static int ANZAHL_STATISTIKEN = 4;

	private Date minDate;
	private Date maxDate;
	private double y1;
	private double y2;

	private double mSteigung;
	private double trendProJahr;
	private double meanvalue;
	private double median;
	private double maximum;
	private double minimum;

	private int rows;

	public void setDescription(final String description) {   
    }

    public int getDataRowCount() {
        return rows;
    }

    public int getDataColumnCount() { 
    	return ANZAHL_STATISTIKEN;
    }

    public double getDataValueAt(int row, int col) {
    	switch (col) {
		  case TREND:
			  switch (row) {
				case 0:
					return y1;
				case 1:
					return y2;
				default:
					return meanvalue;
			}
		  case MEANVALUE:
				return meanvalue;
		  case MAXIMUM:
			  return maximum;
		  case MINIMUM:
			  return minimum;
		  case MEDIAN:
			  return median;
  		  default:
  			  throw new IllegalMonitorStateException(" falscher row index >"+1);
		}
    }

    public Object getRowIndexValue(int row) {
    	switch (row) {
			case 0:
				return minDate;
			case 1: 
				return maxDate;
			default:
  			  throw new IllegalMonitorStateException(" falscher row index > "+1);
		}

    }

    public Object getColumnIndexValue(int col) {
        String ret;
        switch (col) {
			case TREND:
				// Trend and mean pass through Utilities.formatDouble with 6, while max, min and
				// median use Double's default string form.
				ret = "Trend "+Utilities.formatDouble(trendProJahr, 6) + " /Jahr";
				break;
			case MEANVALUE:
				ret = "Mittel "+Utilities.formatDouble(meanvalue, 6) + " ";
				break;
			case MAXIMUM:
				ret = "Max "+maximum + " ";
				break;
			case MINIMUM:
				ret = "Min "+minimum + " ";
				break;
			case MEDIAN:
				ret = "Median "+median + " ";
				break;
		default:
			return "";
        }
        return ret + "       ";
    }

    public String getDescription() {
        return "Statistik";
    }

    /**
     * Each date becomes its epoch milliseconds as the x value; the slope in y per ms times
     * MSEC_JAHR gives y per year, so a rise of 1 over exactly 365 days yields 1.0.
     */
    double getTrend(final Date[] datum, final double[] y) {
        final double x[] = new double[datum.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = (double) datum[i].getTime();
        }
        calcTrend(x, y, x.length);
        return mSteigung*(MSEC_JAHR);
    }
    
    /**
     * Ordinary least-squares slope (n·Σxy − Σx·Σy)/(n·Σx² − (Σx)²); a zero denominator, as with a
     * single point or all-equal x values, gives slope 0.
     */
    private void calcTrend(final double[] x, final double[] y, final int n) {
    	double sx = 0.0;
        double sy = 0.0;
        double sxy = 0.0;
        double sx2 = 0.0;
        for (int i = 0; i < n; i++) {
            final double xi = x[i];
            final double yi = y[i];
            sx += xi;
            sy += yi;
            sxy += xi * yi;
            sx2 += xi * xi;
        }
        final double a = (double) n * sxy - sx * sy;
        final double b = (double) n * sx2 - sx * sx;
        mSteigung = b == 0.0 ? 0.0 : a / b;
    }

}
