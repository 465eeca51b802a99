// Stand-in for the xcnf host framework's Dates (not the maker's code): calendar-year arithmetic on java.util.Date.
package xcnf.core.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public final class Dates {

    private Dates() {
    }

    /** "2019" -> 01.01.2019 00:00. */
    public static Date yearToDate(String year) throws ParseException {
        String text = year == null ? "" : year.trim();
        if (!text.matches("\\d{4}")) {
            throw new ParseException("Jahr erwartet: " + year, 0);
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Integer.parseInt(text), Calendar.JANUARY, 1);
        return cal.getTime();
    }

    public static Date yearBefore(Date date) {
        Calendar cal = calendarOf(date);
        cal.add(Calendar.YEAR, -1);
        return cal.getTime();
    }

    public static int yearOf(Date date) {
        return calendarOf(date).get(Calendar.YEAR);
    }

    public static int yearsBetween(Date low, Date high) {
        return yearOf(high) - yearOf(low);
    }

    public static Date dayAfterAtMidnight(Date date) {
        Calendar cal = calendarOf(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    private static Calendar calendarOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
