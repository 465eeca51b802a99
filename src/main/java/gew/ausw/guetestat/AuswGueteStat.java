/*
 * Specialises the shared statistics calculation so that the Bg and Ng factors for each result row
 * come from AuswGuete.
 */
package gew.ausw.guetestat;

import gew.ausw.AuswGuete;
import gew.ausw.AuswStat;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Guete Statistik berechnung
 */
public final class AuswGueteStat extends AuswStat {
  /**
   * Create object
   *
   * @param viewContext
   *        View Context
   */
  public AuswGueteStat(ViewContext viewContext) {
    super(viewContext);
  }

  // overrides
  @Override
  public double getFaktorBg(ViewModel auswModel, int rowIndex) {
    // Delegates with the same model and row index, so factors follow AuswGuete's rules.
    return AuswGuete.getFaktorBg(auswModel, rowIndex);
  }

  @Override
  public double getFaktorNg(ViewModel auswModel, int rowIndex) {
    return AuswGuete.getFaktorNg(auswModel, rowIndex);
  }

}
