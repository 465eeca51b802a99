/*
 * Analysis panel that runs AuswGueteStat and, after each refresh, calls checkGewMwSel for
 * SEL_GUETE_NR and SEL_NAME.
 */
package gew.ausw.guetestat;

/**
 * A custom guete analyze panel implementation
 */
public final class AuswertungViewPanel extends garvenor.dt.ui.AuswertungViewPanel {
  // members.
  private static final long serialVersionUID = 1L;

  // overrides
  @Override
  protected void doAnalyse() {
    doAnalyse(new AuswGueteStat(getViewContext()));
  }

  // overrides
  @Override
  public boolean doRefresh(boolean clear) {
    boolean ret = super.doRefresh(clear);
    // This call follows the base refresh, whose result is returned unchanged.
    checkGewMwSel("SEL_GUETE_NR", "SEL_NAME");
    return ret;
  }

}
