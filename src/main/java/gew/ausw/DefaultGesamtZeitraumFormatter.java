/*
 * Formats a date range as period text by passing its lower and upper endpoints and the stored
 * format type to Utilities.formatZeitraum; each instance keeps its type fixed, and the shared
 * default uses type 3.
 */
package gew.ausw;

import com.google.common.collect.Range;

import java.util.Date;
import java.util.function.Function;

import xcnf.core.util.Utilities;

/**
 * Default-Factory für {@link Function Functions}, die {@link Date}-{@link Range}-Objekte als Zeitraum in einen
 * {@link String} formatieren.
 */
public final class DefaultGesamtZeitraumFormatter implements Function<Range<Date>, String> {
  static final Function<Range<Date>, String> DEFAULT_INSTANCE = new DefaultGesamtZeitraumFormatter(3);

  private final int formatType;

  private DefaultGesamtZeitraumFormatter(final int formatType) {
    this.formatType = formatType;
  }

  public static Function<Range<Date>, String> newDefaultGesamtZeitraumFormatter(final Integer formatType) {
    // A null format type returns the shared default instance instead of creating a new formatter.
    return formatType == null ? DEFAULT_INSTANCE : new DefaultGesamtZeitraumFormatter(formatType);
  }

  @Override
  public String apply(final Range<Date> range) {
    return Utilities.formatZeitraum(range.lowerEndpoint(), range.upperEndpoint(), formatType);
  }
}
