/*
 * Variant of ExpandPanelA with column width 60 instead of 70.
 */
package ofw;

public final class ExpandPanelB extends ExpandPanelA
{
   private static final long serialVersionUID = 1L;

   @Override
   protected int getColumnWidth()
   {
      return 60;
   }
}
