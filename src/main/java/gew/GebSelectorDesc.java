/*
 * Describes a selector that limits regions to those assigned to one region folder. Its
 * GebSelectorValue holds the folder number, its name and an enabled flag. getCondition turns them
 * into a subquery on GEW_ZT_MAPPE_GEBIET, prefixed with the table name held in tsyn.
 */
package gew;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

/**
 * SelectorDesc für GebSelectorValue
 */
public final class GebSelectorDesc extends StructSelectorDesc {
  private static final long serialVersionUID = 1L;
  /**
   * Table name or alias put in front of GEBIET_NR in the condition; it defaults to GEW_GEBIET and
   * parseParams can replace it.
   */
  private String tsyn;

  public GebSelectorDesc() {
    tsyn = "GEW_GEBIET";
    makeSelectValue();
  }

  private void makeSelectValue() {
    selectValue = new GebSelectorValue(getViewContext());
  }

  public void parseParams(String s) {
    // A null parameter keeps the current name.
    if (s != null) {
      tsyn = s;
    }
  }

  @Override
  public boolean loadSelectValue(String s) {
    boolean res = false;
    if (s != null) {
      // The result of super.loadSelectValue is returned unless validateGebMappe returns true,
      // which forces true; a null string always gives false.
      res = super.loadSelectValue(s);
      if (validateGebMappe()) {
        res = true;
      }
    }
    return res;
  }

  /**
   * @return false falls verifiziert
   */
  public boolean validateGebMappe() {
    GebSelectorValue sv = (GebSelectorValue) selectValue;
    // The name is looked up again only when one is already set, and the lookup uses gebMappeNr.
    if (sv.gebMappe != null) {
      sv.gebMappe = MesswertSelectorDescs.queryBdoNameOf(this, sv.gebMappeNr);
    }
    return sv.gebMappe == null;
  }

  public boolean isEnabled() {
    return ((GebSelectorValue) selectValue).gebMappeNrEnabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    ((GebSelectorValue) selectValue).gebMappeNrEnabled = enabled;
  }

  @Override
  public Condition getCondition() {
    GebSelectorValue sv = (GebSelectorValue) selectValue;
    // When enabled with folder number 12 and tsyn GEW_GEBIET, this gives "GEW_GEBIET.GEBIET_NR
    // in(select ZT.GEBIET_NR from GEW_ZT_MAPPE_GEBIET ZT where ZT.BDO_NR=12)". When disabled, no
    // restriction is added.
    return sv.gebMappeNrEnabled ?
            new SimpleCondition(tsyn
                    +".GEBIET_NR in(select ZT.GEBIET_NR from GEW_ZT_MAPPE_GEBIET ZT where ZT.BDO_NR="
                    + sv.gebMappeNr + ")")
        : VoidCondition.get();
  }
}
