package ofw.keyListClassPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The largest period contained in a Zeitraum key, by which the analysis reads its cached cells. */
class GewSlZeitraumTest {

    @Test
    void the28DayPeriodIsLargerThanThe14DayPeriod() {
        assertEquals(GewSlZeitraum.O_MJP28, GewSlZeitraum.getMaxLasting(GewSlZeitraum.MJP14 | GewSlZeitraum.MJP28));
    }
}
