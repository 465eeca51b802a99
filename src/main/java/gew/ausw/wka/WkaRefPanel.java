/*
 * Panel whose insert action copies every row of an OFW_WKA_REF_TPL template panel, built on first
 * use, and pastes the rows here.
 */
package gew.ausw.wka;

import java.util.List;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Ausw panel implementation
 */
public final class WkaRefPanel extends SimpleViewPanel {
  // members
  private static final long serialVersionUID = 1L;
  /**
   * Created on the first insert and kept, so later inserts reuse it.
   */
  private ViewPanel tplPanel;

  // overrides

  @Override
  public int doInsert() {
    if (tplPanel == null) {
      ViewContext ctx = getViewContext();
      tplPanel = ViewPanelGenerators.generateViewPanel(ctx, "OFW_WKA_REF_TPL", false);
      try {
        tplPanel.init();
      }
      catch (Exception exc) {
        // An init failure is only logged, and insertion goes on.
        Global.err(getViewContext(), "can't init tpl panel", exc);
      }
      // All rows are selected so that the copy below takes the whole template.
      tplPanel.getJTable().selectAll();
    }
    @SuppressWarnings("unchecked")
    List<CopyBuffer> cp = tplPanel.doCopy();
    doPaste(cp, false);
    return getViewModel().getRowCount();
  }

}
