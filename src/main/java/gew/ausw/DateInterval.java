/*
 * Declares a time span with its kind (LESS_THAN_YEAR, YEAR or MESSJAHR) and its date Range; Bound
 * pairs a kind with a date.
 */
package gew.ausw;

import com.google.common.collect.Range;

import java.util.Date;

/**
 * Interface fuer Zeitraum
 */
public interface DateInterval {

	public Type getType();

	public Range<Date> getRange();

	public enum Type {
		LESS_THAN_YEAR,
		YEAR,
		MESSJAHR
	}

	public interface Bound {
		public Type getType();
		public Date getDate();
	}


}
