/*
 * Adds a counting-number filter and its enable flag, both read by MwSelectorDesc.getCondition.
 */
package ofw;

import gew.GewMesswertSelectorValue;

import xcnf.core.context.ViewContext;

public final class MwSelectorValue extends GewMesswertSelectorValue {
  public String zaehlNummer;
  public boolean zaehlNummerEnabled;

  public MwSelectorValue(ViewContext viewContext) {
    super(viewContext);
  }
}
