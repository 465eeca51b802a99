/*
 * Expand panel whose columns are 70 wide; subclasses can override this.
 */
package ofw;

import xcnf.core.view.panel.AbstractExpandPanel;

public class ExpandPanelA extends AbstractExpandPanel
{
   private static final long serialVersionUID = 1L;

   protected int getColumnWidth()
   {
      return 70;
   }
}
