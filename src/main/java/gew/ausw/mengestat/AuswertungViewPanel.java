/*
 * Analysis panel that runs AuswMengeStat and, after each refresh, calls checkGewMwSel for
 * SEL_MENGE_NR and SEL_NAME.
 */
package gew.ausw.mengestat;

/**
 * Statistic panel for menge statistics
 */
public final class AuswertungViewPanel extends garvenor.dt.ui.AuswertungViewPanel {
  // members
  private static final long serialVersionUID = 1L;

  // overrides
  @Override
  protected void doAnalyse() {
    doAnalyse(new AuswMengeStat(getViewContext()));
  }

  // overrides
  @Override
  public boolean doRefresh(boolean clear) {
    boolean ret = super.doRefresh(clear);
    // This call follows the base refresh, whose result is returned unchanged.
    checkGewMwSel("SEL_MENGE_NR", "SEL_NAME");
    return ret;
  }

}
