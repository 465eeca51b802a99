/*
 * Holds the selection values of a measurement-quantity form, each paired with an enabled flag: a
 * year with a hydrological-year switch, a date pattern, parameter, medium, measurement-type and
 * origin keys, and station-related fields. The constructor fills in defaults. initFrom then
 * overlays another instance's values wherever that instance marks them enabled.
 */
package garvenor.dt.ui;

import java.util.Calendar;

/**
 * The value holder for GewMesswertMengeFormSelector.
 *
 */
public final class GewMesswertMengeFormSelectorValue {

	private static final String DEFAULT_DATE_PATTERN = "1. 8. 15. 22.";
	private static final Integer DEFAULT_PARAMETER = 1637;
	private static final Integer DEFAULT_MEDIUM = 1;
	private static final Integer DEFAULT_MESSTYP = 10;
	private static final Integer DEFAULT_HERKUNFT = 6;

	/**
	 * Only the year, the switch, the pattern and the four keys get defaults here; the year is the
	 * current calendar year. Every enabled flag starts false.
	 */
	public GewMesswertMengeFormSelectorValue() {
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		wantHydrologicalYear = true;
		datePattern = DEFAULT_DATE_PATTERN;
		messtypKeyList = DEFAULT_MESSTYP;
		parameterKeyList = DEFAULT_PARAMETER;
		mediumKeyList = DEFAULT_MEDIUM;
		herkunftKeyList = DEFAULT_HERKUNFT;
	}

	/**
	 * Takes over the enabled, non-null values of 'formSelectorValue'.
	 */
	public void initFrom(final GewMesswertMengeFormSelectorValue formSelectorValue) {

		// A value is taken over only when the source flags it enabled and it is non-null. The
		// target's flag is then set to true, but it is never reset to false, so earlier enabled
		// values stay in place.
		if (formSelectorValue.yearEnabled && formSelectorValue.year != null) {
			year = formSelectorValue.year;
			yearEnabled = true;
		}

		// This is a primitive boolean, so there is no null check and a disabled source leaves the
		// constructor's true in place.
		if (formSelectorValue.wantHydrologicalYearEnabled) {
			wantHydrologicalYear = formSelectorValue.wantHydrologicalYear;
			wantHydrologicalYearEnabled = true;
		}

		if (formSelectorValue.datePatternEnabled && formSelectorValue.datePattern != null) {
			datePattern = formSelectorValue.datePattern;
			datePatternEnabled = true;
		}

		if (formSelectorValue.parameterKeyListEnabled && formSelectorValue.parameterKeyList != null) {
			parameterKeyList = formSelectorValue.parameterKeyList;
			parameterKeyListEnabled = true;
		}

		if (formSelectorValue.mediumKeyListEnabled && formSelectorValue.mediumKeyList != null) {
			mediumKeyList = formSelectorValue.mediumKeyList;
			mediumKeyListEnabled = true;
		}

		if (formSelectorValue.messtypKeyListEnabled && formSelectorValue.messtypKeyList != null) {
			messtypKeyList = formSelectorValue.messtypKeyList;
			messtypKeyListEnabled = true;
		}

		if (formSelectorValue.herkunftKeyListEnabled && formSelectorValue.herkunftKeyList != null) {
			herkunftKeyList = formSelectorValue.herkunftKeyList;
			herkunftKeyListEnabled = true;
		}

	}

	public Integer year;
	public boolean yearEnabled;

	public boolean wantHydrologicalYear;
	public boolean wantHydrologicalYearEnabled;

	public String datePattern;
	public boolean datePatternEnabled;
	public Integer messtypKeyList;
	public boolean messtypKeyListEnabled;
	/**
	 * The station, count-number, folder and network fields have no defaults and are not read by
	 * initFrom.
	 */
	public Long mstNr;
	public String mst;
	public boolean mstEnabled;
	public String zaehlnummer;
	public boolean zaehlnummerEnabled;
	public Long mstMappeNr;
	public String mstMappe;
	public boolean mstMappeEnabled;
	public Long messnetzNr;
	public String messnetz;
	public boolean messnetzEnabled;

	public Integer parameterKeyList;
	public boolean parameterKeyListEnabled;

	public Integer mediumKeyList;
	public boolean mediumKeyListEnabled;

	public Integer herkunftKeyList;
	public boolean herkunftKeyListEnabled;

}
