// Stand-in for the xcnf host framework's Messjahr (not the maker's code): the measuring year of a date, taken here as
// the ISO-8601 week-based year (52/53 weeks from the Monday of week 1; 13 periods of 28 days).
package xcnf.core.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.Date;

public final class Messjahr {

    private Messjahr() {
    }

    public static int getMessjahr(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate()
                .get(IsoFields.WEEK_BASED_YEAR);
    }
}
