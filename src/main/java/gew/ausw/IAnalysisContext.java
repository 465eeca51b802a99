/*
 * Read-only settings for an analysis: cube mode, the query, period count, chosen and user-defined
 * statistics and columns, factors NG and BG, and a user-defined period and timeframe.
 */
package gew.ausw;

import com.google.common.collect.Range;

import java.util.Date;

import xcnf.core.view.query.ViewQuery;

public interface IAnalysisContext {

    boolean isCube();

    ViewQuery getQuery();

    Integer getPeriods();

    Integer[] getStatistics();

    String[] getUserDefinedStatistics();

    String[] getUserDefinedColumns();

    double getFactorNG();

    double getFactorBG();

    DateInterval getUserDefinedPeriod();

    Range<Date> getUserDefinedTimeframe();
}
