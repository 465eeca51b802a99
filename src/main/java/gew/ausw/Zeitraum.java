/*
 * Splits a whole date range into the sections of one period type and hands them out through
 * iterator(). The factories pick the subclass: Periodic for the grid types, ZeitraumClosure for a
 * custom range. Periodic either yields one section over the whole range (type 1) or steps along a
 * grid of section starts. Those starts are computed in the system time zone, beginning at the step
 * that contains the lower end and stopping after the step that begins at or before the upper end.
 * Each section begin is emitted once. An optional label formatter, set before iterating, replaces
 * the built-in labels.
 */
package gew.ausw;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Range;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * Zerlegung eines Gesamtzeitraums in die Abschnitte eines Zeitraumtyps (Schlüssel der Liste GewSlZeitraum). Jeder
 * Abschnitt ist [Beginn, Beginn des Folgeabschnitts); der Beginn ist der von zeitraum_pkg.f_*_beginn, weil die
 * Ergebnisse über (Zeitraumtyp, Beginn) gesucht werden. Das Messjahr ist das Jahr der Kalenderwochen (ISO 8601).
 */
public abstract class Zeitraum implements Iterable<Zeitraum.Section> {

    /**
     * Numeric period type code; Periodic derives its stepping grid, section length and label style
     * from it.
     */
    final int type;
    /**
     * Periodic reads both endpoints, so the range must be bounded on both sides. A step that
     * begins exactly at its upper end still yields a section.
     */
    final Range<Date> wholePeriodCovered;
    /**
     * Null keeps the built-in labels. When set, it gets each section's range, and its result
     * becomes the label.
     */
    private Function<Range<Date>, String> sectionLabelFormatter;

    Zeitraum(final int type, final Range<Date> wholePeriodCovered) {
        this.type = type;
        this.wholePeriodCovered = wholePeriodCovered;
    }

    /**
     * There is no period here, so Periodic rejects type 32768, which needs one.
     */
    static Zeitraum newZeitraum(final int type, final Range<Date> wholePeriodCovered) {
        return new Periodic(type, wholePeriodCovered, null);
    }

    static Zeitraum newZeitraum(final int type, final Range<Date> wholePeriodCovered, final Range<Date> customRange) {
        return new ZeitraumClosure(type, wholePeriodCovered, customRange);
    }

    /**
     * The period drives type 32768: its range gives the window dates, and its DateInterval type
     * picks the stepping rule.
     */
    static Zeitraum newZeitraum(final int type, final Range<Date> wholePeriodCovered, final DateInterval period) {
        return new Periodic(type, wholePeriodCovered, period);
    }

    void setSectionLabelFormatter(final Function<Range<Date>, String> formatter) {
        this.sectionLabelFormatter = formatter;
    }

    Optional<Function<Range<Date>, String>> getSectionLabelFormatter() {
        return Optional.ofNullable(sectionLabelFormatter);
    }

    /**
     * Returns a new instance on each call, because SimpleDateFormat keeps mutable state and must
     * not be shared between threads.
     */
    static DateFormat newDayMonthYearFormat() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("type", type).add("wholePeriodCovered", wholePeriodCovered);
    }

    @Override
    public String toString() {
        return toStringHelper().toString();
    }

    /** Ein Abschnitt: Zeitraumtyp, eindeutige Beschriftung und Datumsbereich. */
    public static final class Section {
        private final int type;
        private final String label;
        private final Range<Date> range;

        private Section(final int type, final String label, final Range<Date> range) {
            this.type = type;
            this.label = label;
            this.range = range;
        }

        static Section newLabeledRange(final int type, final String label, final Range<Date> range) {
            return new Section(type, label, range);
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public Range<Date> getRange() {
            return range;
        }
    }

    /** Iterator, der in advanceSection() den nächsten Abschnitt nach next legt (null am Ende). */
    protected abstract class AdvanceSectionIterator implements Iterator<Section> {
        protected Section next;

        protected abstract void advanceSection();

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Section next() {
            if (next == null) {
                throw new NoSuchElementException();
            }
            // next is returned only after advanceSection has replaced it, so a subclass must fill
            // next once before the first hasNext.
            final Section current = next;
            advanceSection();
            return current;
        }
    }

    /** Periodische Zeiträume (alle Typen außer Gesamtzeitraum-Schließung und Wahlzeitraum). */
    private static final class Periodic extends Zeitraum {
        /**
         * Each row is a type code followed by the ascending months in which its sections begin;
         * type 8, for example, begins sections on 1 May and 1 November. Types not listed here are
         * handled by the switch cases in begin and end.
         */
        private static final int[][] MONTH_BOUNDS = {
            {2, 1}, {4, 11}, {8, 5, 11}, {128, 5, 10}, {1024, 1, 4, 7, 10}, {2048, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}};
        private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd.MM.");

        private final DateInterval period;
        private final int gridType;

        Periodic(final int type, final Range<Date> wholePeriodCovered, final DateInterval period) {
            super(type, wholePeriodCovered);
            this.period = period;
            // The whole-range types reuse another grid: 65536 steps monthly like 2048, and 131072
            // steps on the half years of 8. All other types step on their own sections.
            this.gridType = type == 65536 ? 2048 : type == 131072 ? 8 : type;
            // Type 32768 needs a period. Any other type must be 1, have a MONTH_BOUNDS row or be
            // in this list, so an unknown type fails at construction rather than during iteration.
            if (type == 32768 ? period == null : type != 1 && monthBounds(gridType) == null
                && !List.of(4096, 8192, 262144, 524288, 1048576, 2097152).contains(gridType)) {
                throw new IllegalArgumentException("Zeitraumtyp nicht unterstützt: " + type);
            }
        }

        @Override
        public Iterator<Section> iterator() {
            if (type == 1) {
                // Type 1 is one section over the whole range exactly as given, with no closed-open
                // conversion.
                return List.of(section(wholePeriodCovered, "Gesamt")).iterator();
            }
            final LocalDateTime lower = toLocal(wholePeriodCovered.lowerEndpoint());
            final LocalDateTime upper = toLocal(wholePeriodCovered.upperEndpoint());
            return new AdvanceSectionIterator() {
                // step is the begin of the current grid step; seen holds the section begins
                // already emitted.
                private LocalDateTime step = firstStep(lower);
                private final Set<LocalDateTime> seen = new HashSet<>();

                {
                    // Primes next so that hasNext is correct before the first call to next.
                    advanceSection();
                }

                @Override
                protected void advanceSection() {
                    next = null;
                    while (next == null && !step.isAfter(upper)) {
                        final LocalDateTime begin = type == 65536 || type == 131072 ? overall(step) : step;
                        final LocalDateTime end = end(begin);
                        // For the whole-range types, the grid step's own end decides the overlap
                        // with lower, because begin has been moved into the reference year.
                        final LocalDateTime stepEnd = type == gridType ? end : end(gridType, step);
                        step = nextStep(step);
                        // Steps ending at or before lower are skipped; such a step appears when
                        // firstStep starts a year early. seen drops repeats: for 65536 over March
                        // 2019 to May 2020, March 2019 and March 2020 both map to 2000-03-01,
                        // which is emitted once.
                        if (stepEnd.isAfter(lower) && seen.add(begin)) {
                            next = section(Range.closedOpen(toDate(begin), toDate(end)), label(begin, end));
                        }
                    }
                }
            };
        }

        /**
         * The section keeps the outer type, not the grid type.
         */
        private Section section(final Range<Date> range, final String defaultLabel) {
            return Section.newLabeledRange(type, getSectionLabelFormatter().map(f -> f.apply(range)).orElse(defaultLabel),
                range);
        }

        /** Beginn des ersten Schritts des Rasters, das über den Gesamtzeitraum läuft. */
        private LocalDateTime firstStep(final LocalDateTime t) {
            // Type 32768 anchors its cycle of windows at the period's lower year. Example for the
            // default case: lower year 2010, periodYears 3 and t in 2015 give floorDiv(5, 3) = 1,
            // so the first step is 2013-01-01. floorDiv also keeps t before 2010 correct; for
            // example, 2008 gives 2007.
            if (type != 32768) {
                return begin(gridType, t);
            }
            final Range<Date> r = period.getRange();
            final LocalDate low = toLocal(r.lowerEndpoint()).toLocalDate();
            switch (period.getType()) {
                case LESS_THAN_YEAR:
                    // Starts with the period's start day in the year before t, so a window that
                    // began last year and still reaches t is not missed.
                    return low.withYear(t.getYear() - 1).atStartOfDay();
                case MESSJAHR:
                    return messjahrBegin(Math.floorDiv(messjahr(t.toLocalDate()) - low.getYear(), periodYears())
                        * periodYears() + low.getYear());
                default:
                    return LocalDate.of(Math.floorDiv(t.getYear() - low.getYear(), periodYears()) * periodYears()
                        + low.getYear(), 1, 1).atStartOfDay();
            }
        }

        private LocalDateTime nextStep(final LocalDateTime step) {
            // Type 32768 moves one year at a time for windows shorter than a year, otherwise by
            // periodYears, counted in Messjahre in the MESSJAHR case.
            if (type != 32768) {
                return end(gridType, step);
            }
            switch (period.getType()) {
                case LESS_THAN_YEAR:
                    return step.plusYears(1);
                case MESSJAHR:
                    return messjahrBegin(messjahr(step.toLocalDate()) + periodYears());
                default:
                    return step.plusYears(periodYears());
            }
        }

        private int periodYears() {
            final Range<Date> r = period.getRange();
            // Counts the calendar years the period touches, both ends included: 2010-01-01 to
            // 2012-12-31 gives 3, and a range inside one year gives 1.
            return toLocal(r.upperEndpoint()).getYear() - toLocal(r.lowerEndpoint()).getYear() + 1;
        }

        /** Ende (exklusiv) des Abschnitts, der bei begin beginnt. */
        private LocalDateTime end(final LocalDateTime begin) {
            // The whole-range types keep a fixed length from their shifted begin, so 1999-11-01
            // plus six months ends at 2000-05-01.
            if (type == 65536) {
                return begin.plusMonths(1);
            }
            if (type == 131072) {
                return begin.plusMonths(6);
            }
            if (type != 32768) {
                return end(type, begin);
            }
            // The end keeps the period's year span. For a period from 01.10.2010 to 31.03.2011 and
            // a begin of 2014-10-01, years is 1 and the exclusive end is 2015-04-01.
            if (period.getType() == DateInterval.Type.LESS_THAN_YEAR) {
                final Range<Date> r = period.getRange();
                final LocalDate up = toLocal(r.upperEndpoint()).toLocalDate();
                final int years = up.getYear() - toLocal(r.lowerEndpoint()).getYear();
                return up.withYear(begin.getYear() + years).plusDays(1).atStartOfDay();
            }
            return nextStep(begin);
        }

        /** Abschnitt eines Monats / hydrologischen Halbjahres über alle Jahre: im Bezugsjahr 2000. */
        private LocalDateTime overall(final LocalDateTime step) {
            // Each month maps into 2000, so equal months of different years share one begin and
            // are merged by seen; for example, 2019-07-01 gives 2000-07-01.
            if (type == 65536) {
                return LocalDate.of(2000, step.getMonthValue(), 1).atStartOfDay();
            }
            // Grid 8 steps begin in May or November. The November half is placed in 1999 so that
            // its six months end at 2000-05-01.
            return step.getMonthValue() == 5 ? LocalDate.of(2000, 5, 1).atStartOfDay()
                : LocalDate.of(1999, 11, 1).atStartOfDay();
        }

        private String label(final LocalDateTime begin, final LocalDateTime end) {
            final LocalDate b = begin.toLocalDate();
            // end is exclusive, so last is the section's final day.
            final LocalDate last = end.toLocalDate().minusDays(1);
            switch (type) {
                case 2:
                    return "J " + b.getYear();
                case 4:
                    // Type 4 sections begin in November and are named by the year they end in:
                    // November 2019 to October 2020 gives H 2020.
                    return "H " + last.getYear();
                case 8:
                    // November 2019 to April 2020 gives HW 2020; May to October 2020 gives HS
                    // 2020.
                    return (b.getMonthValue() == 11 ? "HW " : "HS ") + last.getYear();
                case 128:
                    // October sections run into the next year: October 2019 to April 2020 gives W
                    // 2019/20.
                    return b.getMonthValue() == 10 ? String.format("W %d/%02d", b.getYear(), last.getYear() % 100) : "S " + b.getYear();
                case 1024:
                    // The quarter number comes from the begin month; for July, (7 + 2) / 3 = 3.
                    return "Q" + (b.getMonthValue() + 2) / 3 + " " + b.getYear();
                case 2048:
                    return "M " + String.format("%02d.%d", b.getMonthValue(), b.getYear());
                case 4096:
                    // Week and year are both ISO week-based, so 2019-12-30 gives KW 01/2020.
                    return String.format("KW %02d/%d", b.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                        b.get(IsoFields.WEEK_BASED_YEAR));
                case 8192:
                    return "MJ " + messjahr(b);
                case 262144:
                case 524288:
                    final int days = type == 262144 ? 14 : 28;
                    // Periods are numbered from 1 within the Messjahr: a 28-day section beginning
                    // 56 days after the Messjahr start gives 56 / 28 + 1 = 3.
                    return String.format("P-%d %02d/%d", days,
                        ChronoUnit.DAYS.between(messjahrBegin(messjahr(b)), begin) / days + 1, messjahr(b));
                case 65536:
                    return String.format("M-Ges %02d", b.getMonthValue());
                case 131072:
                    return b.getMonthValue() == 5 ? "HH-Ges S" : "HH-Ges W";
                case 1048576:
                    return "h " + DAY.format(b) + String.format(" %02d", begin.getHour());
                case 2097152:
                    return "T " + DAY.format(b);
                default:
                    // Only type 32768 reaches here, because every other type that has sections has
                    // its own case.
                    return periodLabel(b, last);
            }
        }

        private String periodLabel(final LocalDate b, final LocalDate last) {
            switch (period.getType()) {
                case LESS_THAN_YEAR:
                    // The begin year is shown only when it differs from the end year: 01.10.2014
                    // to 31.03.2015 gives WP 01.10.2014-31.03.2015, and 01.04. to 30.09.2015 gives
                    // WP 01.04.-30.09.2015.
                    return "WP " + DAY_MONTH.format(b) + (b.getYear() == last.getYear() ? "" : b.getYear()) + "-"
                        + DAY.format(last);
                case MESSJAHR:
                    // last lies in the final Messjahr of the window, because end is the next
                    // Messjahr's Monday; three years from 2013 give WP m2013-2015.
                    return "WP m" + messjahr(b) + (periodYears() == 1 ? "" : "-" + messjahr(last));
                default:
                    return "WP " + b.getYear() + (periodYears() == 1 ? "" : "-" + last.getYear());
            }
        }

        private static int[] monthBounds(final int type) {
            for (final int[] bounds : MONTH_BOUNDS) {
                // The whole row is returned, with the type code at index 0, which is why the loops
                // in begin and end start at index 1.
                if (bounds[0] == type) {
                    return bounds;
                }
            }
            return null;
        }

        /** Beginn des Abschnitts von type, der t enthält (zeitraum_pkg.f_*_beginn). */
        private static LocalDateTime begin(final int type, final LocalDateTime t) {
            final LocalDate d = t.toLocalDate();
            final int[] bounds = monthBounds(type);
            if (bounds != null) {
                // Takes the last listed month not after t's month. If t lies before the first
                // listed month, the section began in the previous year's last listed month. For
                // type 8, March 2020 gives 2019-11-01 and July 2020 gives 2020-05-01.
                int month = -1;
                for (int i = 1; i < bounds.length; i++) {
                    if (bounds[i] <= d.getMonthValue()) {
                        month = bounds[i];
                    }
                }
                return (month == -1 ? LocalDate.of(d.getYear() - 1, bounds[bounds.length - 1], 1)
                    : LocalDate.of(d.getYear(), month, 1)).atStartOfDay();
            }
            switch (type) {
                case 4096:
                    return d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay();
                case 8192:
                    return messjahrBegin(messjahr(d));
                case 262144:
                case 524288:
                    final int days = type == 262144 ? 14 : 28;
                    final LocalDateTime mj = messjahrBegin(messjahr(d));
                    // Integer division keeps whole multiples of 14 or 28 days from the Messjahr
                    // start.
                    return mj.plusDays(ChronoUnit.DAYS.between(mj, t) / days * days);
                case 1048576:
                    return t.truncatedTo(ChronoUnit.HOURS);
                default:
                    // The remaining types, 2097152 among them, begin at midnight of t's day.
                    return d.atStartOfDay();
            }
        }

        /** Beginn des Folgeabschnitts von type nach dem Abschnitt, der bei begin beginnt. */
        private static LocalDateTime end(final int type, final LocalDateTime begin) {
            final int[] bounds = monthBounds(type);
            if (bounds != null) {
                final LocalDate b = begin.toLocalDate();
                for (int i = 1; i < bounds.length; i++) {
                    // Returns the next listed month after begin's month in the same year, else the
                    // first listed month of the next year. For type 128, May 2020 gives 2020-10-01
                    // and October 2020 gives 2021-05-01.
                    if (bounds[i] > b.getMonthValue()) {
                        return LocalDate.of(b.getYear(), bounds[i], 1).atStartOfDay();
                    }
                }
                return LocalDate.of(b.getYear() + 1, bounds[1], 1).atStartOfDay();
            }
            switch (type) {
                case 4096:
                    return begin.plusDays(7);
                case 8192:
                    return messjahrBegin(messjahr(begin.toLocalDate()) + 1);
                case 262144:
                case 524288:
                    final LocalDateTime plus = begin.plusDays(type == 262144 ? 14 : 28);
                    final LocalDateTime nextMj = messjahrBegin(messjahr(begin.toLocalDate()) + 1);
                    // Capped at the next Messjahr start, so no period crosses it. A 364-day
                    // Messjahr holds exactly 13 periods of 28 days; a 371-day one ends with a
                    // 7-day fourteenth.
                    return plus.isAfter(nextMj) ? nextMj : plus;
                case 1048576:
                    return begin.plusHours(1);
                default:
                    return begin.plusDays(1);
            }
        }

        /** Messjahr = Jahr der Kalenderwochen (ISO 8601). */
        private static int messjahr(final LocalDate d) {
            return d.get(IsoFields.WEEK_BASED_YEAR);
        }

        /** Montag der Kalenderwoche 1 des Messjahres. */
        private static LocalDateTime messjahrBegin(final int messjahr) {
            // 4 January always lies in ISO week 1, so the Monday on or before it opens the
            // Messjahr; for 2020 that is 2019-12-30.
            return LocalDate.of(messjahr, 1, 4).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay();
        }
    }

    private static LocalDateTime toLocal(final Date date) {
        // Both conversions use the system default time zone, so section bounds are local midnights
        // of the machine that runs the code.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    private static Date toDate(final LocalDateTime t) {
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }
}
