// Stand-in for the xcnf host framework's Schedules (not the maker's code): APP schedules. A schedule's rule is its first
// date-time and a step (APP_SCHEDULE: FIRST_DATETIME, STEP as ISO-8601 period, e.g. P1M); its execution times go into
// the date-time cart APP_SCHEDULE_DATETIME_CART (db/xcnf.sql).
package xcnf.core.app;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class Schedules {

    private Schedules() {
    }

    /**
     * For each schedule: its execution times FIRST_DATETIME + k * STEP (k = 0, 1, ...) from start (inclusive) to end
     * (exclusive) into the cart, each time once; an unknown schedule id adds nothing.
     */
    public static void addExecutionTimesToAppScheduleDatetimeCart(ViewContext ctx, List<Integer> scheduleIds,
            LocalDateTime start, LocalDateTime end) {
        try {
            for (Integer id : scheduleIds) {
                Object[] rule = SqlExecutor.selectMultipleValues(ctx,
                        "select FIRST_DATETIME, STEP from APP_SCHEDULE where ID=?", 2, id);
                if (rule == null) {
                    continue;
                }
                LocalDateTime first = SqlExecutor.convert(rule[0], Timestamp.class).toLocalDateTime();
                Period step = Period.parse((String) rule[1]);
                if (step.isZero() || step.isNegative()) {
                    throw new IllegalArgumentException("Schrittweite " + step + " von Terminplan " + id);
                }
                for (int k = 0; first.plus(step.multipliedBy(k)).isBefore(end); k++) {
                    LocalDateTime time = first.plus(step.multipliedBy(k));
                    if (!time.isBefore(start)) {
                        SqlExecutor.executeCmd(ctx, "insert into APP_SCHEDULE_DATETIME_CART (SCHEDULE_ID, EXECUTION_DATETIME)"
                                + " select ?, ? from dual where not exists (select 1 from APP_SCHEDULE_DATETIME_CART"
                                + " where SCHEDULE_ID=? and EXECUTION_DATETIME=?)", id, Timestamp.valueOf(time), id,
                                Timestamp.valueOf(time));
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Terminplanung: " + e.getMessage(), e);
        }
    }
}
