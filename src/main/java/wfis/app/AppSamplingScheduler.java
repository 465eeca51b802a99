/*
 * A function factory that creates a fresh FunctionProvider for each ViewModel it is given. The
 * provider takes its schedule ids from the sampling rows whose id appears in APP_THING_CART. The
 * base class then expands those ids into execution times for the requested year.
 */
package wfis.app;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Function;
import xcnf.core.view.query.FunctionFactory;

public class AppSamplingScheduler implements FunctionFactory {

  @Override
  public Object newFunctionOf(final ViewModel viewModel) {
    return new FunctionProvider(viewModel);
  }
  
  public final static class FunctionProvider extends AbstractAppScheduleFunctionProvider {
    
    /**
     * Joins the thing cart to the sampling rows on the shared id; distinct means a schedule used
     * by several samplings is passed on only once.
     */
    private final static  String QUERY_DISTINCT_SCHEDULES = "select distinct s.schedule_id"
                                                           + " from APP_THING_CART t,APP_SAMPLING s"
                                                           + " where t.id=s.id"
                                                           ;
    
    FunctionProvider(final ViewModel viewModel) {
      super(viewModel);
    }

    @Override
    protected List<Integer> queryDistinctSchedules() {
      // Each call builds a JdbcTemplate on the data source of the view context and runs the query
      // without parameters.
      return new JdbcTemplate(getViewModel().getViewContext().getDataSource())
                    .queryForList(QUERY_DISTINCT_SCHEDULES, Integer.class);
    }

    @Override
    @Function
    public void addScheduledDatesToAppScheduleDatetimeCartForEachUntersuchungFromAppItemLinkCart(final String yearTerm) {
      super.addScheduledDatesToAppScheduleDatetimeCartForEachUntersuchungFromAppItemLinkCart(yearTerm);
    }
    
  }
  
}
