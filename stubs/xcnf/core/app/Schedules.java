// Stand-in for the xcnf host framework's Schedules (not the maker's code): APP schedules; their tables are not known here.
package xcnf.core.app;

import java.time.LocalDateTime;
import java.util.List;

import xcnf.core.context.ViewContext;

public final class Schedules {

    private Schedules() {
    }

    /** The host's schedule rules and the APP cart tables are not part of this repository. */
    public static void addExecutionTimesToAppScheduleDatetimeCart(ViewContext ctx, List<Integer> scheduleIds,
            LocalDateTime start, LocalDateTime end) {
        throw new UnsupportedOperationException("APP-Terminplanung braucht die Schedule-Tabellen des xcnf-Hosts");
    }
}
