package gew.ausw.mengestat;

import gew.ausw.AuswStat;
import gew.ausw.SelectBdoAnalyzer;
import gew.ausw.StatisticAdapter;

import java.util.Date;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.ViewQuery;

/**
 * Implements statistics calculation for calculation of data quantity, completeness and availability.
 * @see AuswStat
 */
public class AuswMengeStat extends AuswStat {
  // private
  private java.util.Date mySetStartDate;
  private java.util.Date mySetEndDate;
  private boolean myStartSet;
  private boolean myEndSet;
  private ViewQuery myQuery;

  /**
   * Creates a new empty statistics. If we want to restrict our calculations
   * to specific interval, query or other conditions we could set them
   * using methods of this class.
   * @param viewContext
   *        View Context
   */
  public AuswMengeStat(ViewContext viewContext) {
    // SEL_MENGE_NR is the same selection column the Menge panel checks on refresh.
    super(viewContext, true, "SEL_MENGE_NR");
  }

  // overrides
  @Override
  protected final void makeEmptyMesswertModel() throws Exception {
    // With a custom query set, no analyzer or empty model is built here; getQuery then returns
    // that query instead.
    if (myQuery == null) {
      // not using a passed query here
      myBdoAnalyzer = new SelectBdoAnalyzer();
      myMesswertModel = myBdoAnalyzer.init(getViewContext(), mySelNr, "GEW_MESSWERT_MENGE");
      myCaseDiff = myBdoAnalyzer.isCaseDiff();
      // Dates are passed on only when a setter was called, so calling a setter with null still
      // overrides the analyzer default with null.
      if (myStartSet) {
        myBdoAnalyzer.setSelStartDate(mySetStartDate);
      }
      if (myEndSet) {
        myBdoAnalyzer.setSelEndDate(mySetEndDate);
      }
    }
  }

  /**
   * method to set start date, overriding startDefault in analyzer.
   * @param startDate
   *        the start date to set
   */
  public final void setStartDate(java.util.Date startDate) {
    // Cloned so later changes to the caller's Date object do not alter the stored start date.
    mySetStartDate = (startDate == null ? null : (java.util.Date)startDate.clone());
    myStartSet = true;
  }

  /**
   * method to set end date, overriding endDefault in analyzer.
   * @param endDate
   *        the end date to set
   */
  public final void setEndDate(java.util.Date endDate) {
    // Cloned for the same reason as the start date; the flag marks the end as explicitly set, even
    // when it is null.
    mySetEndDate = (endDate == null ? null : (java.util.Date)endDate.clone());
    myEndSet = true;
  }

  /**
   * Method to pass in a customized query.
   * @param query the query to set
   */
  public final void setQuery(ViewQuery query) {
    myQuery = query;
  }

  // overrides
  @Override
  protected final ViewQuery getQuery(Integer mwTyp, double factorNg, double factorBg) {
    // The passed type and factors are ignored: the default query always gets null and zero
    // factors, matching the zero Bg and Ng factors below.
    return (myQuery != null ? myQuery : super.getQuery(null, 0.0, 0.0));
  }

  // overrides
  @Override
  protected final void getFormatCd(ViewModel auswModel, int row) {
    // check the type of application for string formatting
    myFormatCd = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW
        ? StatisticAdapter.makeCd(1, 5) : StatisticAdapter.makeCd(null, null);
  }

  // @see gew.ausw.AuswStat#getFaktorBg(xcnf.core.view.model.ViewModel, int)
  @Override
  public final double getFaktorBg(ViewModel auswModel, int rowIndex) {
    // Quantity statistics apply no Bg factor, so this is always zero.
    return 0.0;
  }

  // @see gew.ausw.AuswStat#getFaktorNg(xcnf.core.view.model.ViewModel, int)
  @Override
  public final double getFaktorNg(ViewModel auswModel, int rowIndex) {
    // Likewise no Ng factor; always zero.
    return 0.0;
  }

}
