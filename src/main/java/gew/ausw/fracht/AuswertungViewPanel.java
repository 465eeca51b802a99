/*
 * Panel whose analysis step passes a new AuswFracht, built from the panel's view context, to the
 * inherited doAnalyse overload.
 */
package gew.ausw.fracht;

import gew.ausw.SelectionRefreshAuswertungViewPanel;

@SuppressWarnings("exports")
public final class AuswertungViewPanel extends SelectionRefreshAuswertungViewPanel {

  private static final long serialVersionUID = 1L;

  @Override
  protected void doAnalyse() {
    doAnalyse(new AuswFracht(getViewContext()));
  }
}
