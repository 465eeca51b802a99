package gew.ausw;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Range;

import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.util.Dates;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.query.ViewQuery;

/**
 * Implementierung eines {@link IAnalysisContext}-Objekts. Die meisten Datenelemente sind
 * public und können direkt gesetzt und gelesen werden.
 */
public final class DefaultAnalysisContext implements IAnalysisContext {
  /**
   * Logs the ParseException that is deliberately ignored when a bound is not a year and is parsed
   * as day and month instead.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultAnalysisContext.class);

  @Override
  public boolean isCube() {
    return cube;
  }

  public void setCube(final boolean cube) {
    this.cube = cube;
  }

  private boolean cube;

  @Override
  public ViewQuery getQuery() {
    return query;
  }

  @Override
  public Integer getPeriods() {
    return periods;
  }

  @Override
  public Integer[] getStatistics() {
    return statistics;
  }

  @Override
  public String[] getUserDefinedStatistics() {
    return userDefinedStatistics;
  }

  @Override
  public String[] getUserDefinedColumns() {
    return userDefinedColumns;
  }

  @Override
  public double getFactorNG() {
    return factorNG;
  }

  @Override
  public double getFactorBG() {
    return factorBG;
  }

  @Override
  public DateInterval getUserDefinedPeriod() {
    return userDefinedPeriod;
  }

  public void setUserDefinedPeriod(final DateInterval userDefinedPeriod) {
    this.userDefinedPeriod = userDefinedPeriod;
  }

  @Override
  public Range<Date> getUserDefinedTimeframe() {
    return zrRange;
  }

  public void setUserDefinedTimeframe(final Range<Date> userDefinedTimeframe) {
    zrRange = userDefinedTimeframe;
  }

  public ViewQuery query;
  public Integer periods;
  public Integer[] statistics;
  public String[] userDefinedStatistics;
  public String[] userDefinedColumns;
  /**
   * Both factors are 0.5 until a caller assigns the public fields; the getters return whatever was
   * last written.
   */
  public double factorNG = 0.5;
  public double factorBG = 0.5;
  private DateInterval userDefinedPeriod;
  /**
   * Backs get/setUserDefinedTimeframe; being public, it can also be assigned directly without the
   * setter.
   */
  public Range<Date> zrRange;

  /**
   * Erzeugt ein Datums-Intervall.
   *
   * @param lowerBoundPattern <code>null</code> oder untere Intervallgrenze
   * @param upperBoundPattern <code>null</code> oder obere Intervallgrenze
   * @return Datums-Intervall
   * @throws UserErrorException bei ungültigem Parameter
   */
  public static DateInterval parseUserDefinedPeriod(final String lowerBoundPattern,
                                                    final String upperBoundPattern)
          throws UserErrorException {
    // Null patterns become empty and are trimmed, so a missing bound fails with "nicht angegeben"
    // instead of a NullPointerException. The lower bound is parsed first, so when both are missing
    // the error names "von".
    final DateInterval.Bound lower = parseUserDefinedBound(Strings.nullToEmpty(lowerBoundPattern).trim(), false);
    final DateInterval.Bound upper = parseUserDefinedBound(Strings.nullToEmpty(upperBoundPattern).trim(), true);
    try {
      // A type mismatch such as "m2020" against "1.3." raises IllegalArgumentException, which is
      // reported here as one user error for both bounds.
      return newDateInterval(lower, upper);
    } catch (IllegalArgumentException exc) {
      throw new UserErrorException("\"wählbare Periode von/bis\" fehlerhaft", exc);
    }
  }

  /**
   * Parsed eine Intervallgrenze mit der Spezifikation <code>&lt;bound&gt; := ['m'] &lt;year&gt; | &lt;date&gt;</code>.
   * <p/>
   * <tt>&lt;year&gt;</tt> - Jahr, <tt>&lt;date&gt;</tt> - Tag und Monat im Format
   * <code>&lt;Tag&gt;.&lt;Monat&gt;.</code>
   *
   * @param pattern String mit Datum im Pattern <code>&lt;bound&gt;</code>
   * @param upper   <code>true</code> für die obere, <code>false</code> für die untere Grenze
   * @return eine {@link DateInterval.Bound}-Instanz (niemals <code>null</code>)
   * @throws UserErrorException bei ungültigem Parameter
   */
  static DateInterval.Bound parseUserDefinedBound(final String pattern,
                                                  final boolean upper)
          throws UserErrorException {
    final String intervalLabel = upper ? "bis" : "von";
    // Expects a non-null, trimmed pattern; rejecting the empty string here also keeps charAt(0)
    // below from failing.
    if (pattern.isEmpty())
      throw new UserErrorException("\"wählbare Periode " + intervalLabel + "\" nicht angegeben");
    DateInterval.Type type = DateInterval.Type.YEAR;
    String remainder = pattern;
    // analysiere erst Anfangskennung für Messjahr, dann abhängig von erkannter Kennung
    // das Datum ...
    if (remainder.charAt(0) == 'm') {
      type = DateInterval.Type.MESSJAHR;
      remainder = remainder.substring(1);
    }
    // ... um 'echtes' Datum (Jahr) zu parsen
    Date date;
    // Any failed year parse switches the type to LESS_THAN_YEAR, even after a leading 'm'.
    try {
      date = Dates.yearToDate(remainder);
    } catch (final ParseException exc) {
      // Parsen als Datum (TAG.<MON-Zahl>) versuchen ...
      Loggers.logIgnoredThrowable(LOGGER, exc);
      type = DateInterval.Type.LESS_THAN_YEAR;
      date = Utilities.parseTimeOfYear(remainder);
    }
    // A null date from either parser is reported as a format error, so newBound never receives
    // null.
    if (date == null)
      throw new UserErrorException("\"wählbare Periode " + intervalLabel + "\" nicht im Format: "
              + "<Tag>.<Monat>. oder ['m'] <Jahr> ");
    return newBound(type, date);
  }

  /**
   * Immutable bound; a null type or date fails here with NullPointerException.
   */
  static DateInterval.Bound newBound(final DateInterval.Type boundType,
                                     final Date boundDate) {
    return new DateInterval.Bound() {
      private final DateInterval.Type type = Objects.requireNonNull(boundType);
      private final Date date = Objects.requireNonNull(boundDate);

      @Override
      public DateInterval.Type getType() {
        return type;
      }

      @Override
      public Date getDate() {
        return date;
      }

      @Override
      public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("date", date)
                .toString();
      }
    };
  }

  /**
   * Erzeugt ein neues Intervall mit den gegebenen Grenzen.
   *
   * @param lower Grenze unten
   * @param upper Grenze oben
   * @return Intervall
   * @throws IllegalArgumentException bei ungültigen Grenzen (z.B. Unterschiedliche Typen)
   */
  @SuppressWarnings("ConstantConditions")
  static DateInterval newDateInterval(final DateInterval.Bound lower,
                                      final DateInterval.Bound upper)
          throws IllegalArgumentException {
    // Type and range are fixed once in the initializer. Bounds of different types throw
    // IllegalArgumentException before any range exists.
    return new DateInterval() {
      private Type type;
      private Range<Date> range;

      {
        // Initialisiere Typ und Intervall ...
        final Type lowerBoundType = Objects.requireNonNull(lower).getType();
        final Type upperBoundType = Objects.requireNonNull(upper).getType();
        Preconditions.checkArgument(lowerBoundType == upperBoundType,
                "Typ der Intervallgrenzen stimmt nicht überein.");
        type = lowerBoundType;
        Date lowerBoundDate = lower.getDate();
        final Date upperBoundDate = upper.getDate();
        // Only LESS_THAN_YEAR bounds are shifted. Example: "1.11." to "31.3." in the same year has
        // the lower date after the upper one, so the lower moves back a year and the range runs
        // from 1 November of the previous year to 31 March.
        if (type != DateInterval.Type.YEAR) {
          // bei Typ YEAR ist die Reihenfolge egal
          if (type == DateInterval.Type.LESS_THAN_YEAR) {
            // wenn untere Grenze nach oberer ist, dann ist der Anfang im Vorjahr ...
            if (lowerBoundDate.after(upperBoundDate))
              lowerBoundDate = Dates.yearBefore(lowerBoundDate);
          }
        }
        // Range.closed throws IllegalArgumentException when the lower date is after the upper one.
        // This applies to YEAR and MESSJAHR bounds, and parseUserDefinedPeriod reports it as a
        // user error.
        range = Range.closed(lowerBoundDate, upperBoundDate);
      }

      @Override
      public Type getType() {
        return type;
      }

      @Override
      public Range<Date> getRange() {
        return range;
      }

      @Override
      public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("range", range)
                .toString();
      }
    };
  }

}
