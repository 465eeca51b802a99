/*
 * Each test seeds schedules, samplings and a cart over JDBC, presses the function button of an APP
 * view through press and reads the rows of APP_SCHEDULE_DATETIME_CART through cart. The expected
 * rows are the execution times that fall in YEAR for the schedules reached from the cart.
 */
package wfis.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.TestHost;
import xcnf.core.app.Main;
import xcnf.core.view.panel.ViewPanel;

/**
 * The function button of the APP views (preset year term: next year) adds the execution times (first date-time plus
 * k steps) of the schedules picked in a cart to the date-time cart.
 */
class AppSchedulerTest {

    private static final String FUNCTION = "addScheduledDatesToAppScheduleDatetimeCartForEachUntersuchungFromAppItemLinkCart";
    /**
     * Next year, matching the view's preset year term.
     */
    private static final int YEAR = LocalDate.now().getYear() + 1;

    @Test
    void samplingsInTheCartGetTheirDatesOnce() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // For 15301, YEAR-2-03-10 plus k times six months gives YEAR-03-10 and YEAR-09-10 in YEAR;
        // 15302 starts in YEAR+1 and adds nothing; sampling 15313 has no schedule.
        db.update("insert into APP_SCHEDULE (ID, FIRST_DATETIME, STEP) values (15301, ?, 'P6M'), (15302, ?, 'P1M')",
                LocalDateTime.of(YEAR - 2, 3, 10, 8, 0), LocalDateTime.of(YEAR + 1, 1, 1, 8, 0));
        db.update("insert into APP_SAMPLING (ID, SCHEDULE_ID) values (15311, 15301), (15312, 15302), (15313, null)");
        db.update("insert into APP_THING_CART (ID) values (15311), (15312), (15313)");
        press("APP_SAMPLING");
        // Pressed twice, yet each of the two times is expected only once.
        press("APP_SAMPLING");
        assertEquals(List.of("15301 " + YEAR + "-03-10T08:00", "15301 " + YEAR + "-09-10T08:00"), cart(db, 15301, 15302));
    }

    @Test
    void investigationsLinkedInTheCartGetTheirSamplingsDates() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        // 15303 counts from its first date, not from the previous result: YEAR-08-31 plus one
        // month is 09-30 and plus two months is 10-31, whereas stepping on from 09-30 would give
        // 10-30.
        db.update("insert into APP_SCHEDULE (ID, FIRST_DATETIME, STEP) values (15303, ?, 'P1M'), (15304, ?, 'P1M')",
                LocalDateTime.of(YEAR, 8, 31, 7, 30), LocalDateTime.of(YEAR, 1, 1, 8, 0));
        db.update("insert into APP_SAMPLING (ID, SCHEDULE_ID) values (15314, 15303), (15315, 15304)");
        db.update("insert into APP_UNTERSUCHUNG (ID, SAMPLING_ID) values (15321, 15314), (15322, 15315)");
        // Only the link of type 1010 leads to expected times; the monthly dates of 15304, reached
        // through the 1005 link, are not expected.
        db.update("insert into APP_ITEM_LINK_CART (TYPE, LINKED_ID) values (1010, 15321), (1005, 15322)");
        press("APP_UNTERSUCHUNG");
        assertEquals(List.of("15303 " + YEAR + "-08-31T07:30", "15303 " + YEAR + "-09-30T07:30",
                "15303 " + YEAR + "-10-31T07:30", "15303 " + YEAR + "-11-30T07:30", "15303 " + YEAR + "-12-31T07:30"), cart(db, 15303, 15304));
    }

    /**
     * Opens a new panel on each call and takes the one not there before, so the button is pressed
     * in a fresh panel.
     */
    private static void press(String view) throws Exception {
        TestHost.onEdt(() -> {
            List<ViewPanel> before = TestHost.find(TestHost.desktop(), ViewPanel.class, p -> true);
            Main.openView(TestHost.start(), view);
            ViewPanel panel = TestHost.find(TestHost.desktop(), ViewPanel.class,
                    p -> view.equals(p.getViewName()) && !before.contains(p)).get(0);
            TestHost.button(panel, FUNCTION).doClick();
        });
    }

    private static List<String> cart(JdbcTemplate db, int fromId, int toId) {
        List<String> times = new ArrayList<>();
        db.query("select SCHEDULE_ID, EXECUTION_DATETIME from APP_SCHEDULE_DATETIME_CART where SCHEDULE_ID between ? and ?"
                + " order by 1, 2", rs -> {
                    // LocalDateTime.toString omits zero seconds, giving the expected form ending
                    // in T08:00.
                    times.add(rs.getInt(1) + " " + rs.getTimestamp(2).toLocalDateTime());
                }, fromId, toId);
        return times;
    }
}
