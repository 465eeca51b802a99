package gew;

import java.util.Calendar;
import java.util.Date;

/**
 * Wochentage im FIS-Schlüssel (1=Montag ... 7=Sonntag) und Soll-Datum einer Probenahme.
 */
final class TimeAndDate {

    private TimeAndDate() {
    }

    /** Soll-Datum zum Probenahmedatum: derselbe Tag, 12 Uhr (wie die Planung in MwCorrect rechnet). */
    static Date getSollDatum(final Date datum) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(datum);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Calendar.DAY_OF_WEEK (1=Sonntag) nach FIS-Wochentag (1=Montag). */
    static int wtToFis(final int javaDayOfWeek) {
        return javaDayOfWeek == Calendar.SUNDAY ? 7 : javaDayOfWeek - 1;
    }

    /** FIS-Wochentag (1=Montag) nach Calendar.DAY_OF_WEEK. */
    static int wtToJava(final int fisDayOfWeek) {
        return fisDayOfWeek == 7 ? Calendar.SUNDAY : fisDayOfWeek + 1;
    }
}
