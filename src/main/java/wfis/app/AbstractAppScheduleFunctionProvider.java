/*
 * Base for function providers that each wrap one non-null ViewModel. A subclass supplies the
 * distinct schedule ids through queryDistinctSchedules. The shared method turns a year term into a
 * one-year window and passes the view context, the ids and the window to Schedules, which adds the
 * execution times to the schedule datetime cart.
 */
package wfis.app;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import xcnf.core.app.Schedules;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;

abstract class AbstractAppScheduleFunctionProvider {
  
  private final ViewModel viewModel;
  
  AbstractAppScheduleFunctionProvider(final ViewModel viewModel) {
    this.viewModel = Objects.requireNonNull(viewModel);
  }
  
  public final ViewModel getViewModel() {
    return viewModel;
  }
  
  protected abstract List<Integer> queryDistinctSchedules();
  
  public void addScheduledDatesToAppScheduleDatetimeCartForEachUntersuchungFromAppItemLinkCart(final String yearTerm) {
    final List<Integer> schedules = queryDistinctSchedules();
    final int year = evaluateYear(Objects.requireNonNull(yearTerm));
    // The window runs from January 1st 00:00 of the year to the same instant one year later; for
    // year Y, start is Y-01-01T00:00 and end is (Y+1)-01-01T00:00.
    final LocalDateTime start = LocalDateTime.of(year, 1, 1, 0, 0);
    final LocalDateTime end = start.plusYears(1);
    Schedules.addExecutionTimesToAppScheduleDatetimeCart(viewModel.getViewContext(),schedules,start,end);
  }
  
  /**Takes the year as number or, if that fails, evaluates the term in the database.
   */
  private int evaluateYear(final String yearTerm) {
    try {
      return Integer.parseInt(yearTerm);
    } catch( NumberFormatException nfe ) {
      // A non-numeric term, or one with blanks, is placed as-is into a select from dual, so it
      // must be an SQL expression whose single value maps to Integer.
      try {
        final String sql = "select "+yearTerm+" from dual";
        return SqlExecutor.selectSingleValue(viewModel.getViewContext(), sql, Integer.class);
      } catch( SQLException failure ) {
        // Database failures surface as an unchecked IllegalStateException that wraps the
        // SQLException.
        throw new IllegalStateException(failure);
      }
    }
  }
  
}
