/*
 * Selector description whose value is a SimikSelectorValue holding four filters plus a date range.
 * Loading refreshes the stored names from their numbers. The enabled check reports whether any
 * filter is active. getCondition combines every enabled filter that has a name into one SQL
 * condition. All of these methods cast selectValue to SimikSelectorValue, and the constructor
 * provides an instance of that type.
 */
package gw;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public final class SimikSelectorDesc extends StructSelectorDesc {
  private static final long serialVersionUID = 1L;

  public SimikSelectorDesc() {
    selectValue = new SimikSelectorValue();
  }

  public void parseParams(String params) {
  }

  /**
   * Returns true if the super load succeeds or if any of the three validations finds its name null
   * after the refresh. All three validations run, because the checks are separate ifs with no
   * early exit.
   */
  @Override
  public boolean loadSelectValue(String value) {
    boolean res = false;
    if (value != null) {
      res = super.loadSelectValue(value);

      if (validateMstMappe()) {
        res = true;
      }
      if (validateParListe()) {
        res = true;
      }
      if (validateMessnetz()) {
        res = true;
      }
    }

    return res;
  }

  /**
   * Only a name that is already set is refreshed, by querying it again from mstMappeNr. A null
   * result means the number no longer resolves, which is reported as true.
   */
  public boolean validateMstMappe() {
    SimikSelectorValue selectorValue = (SimikSelectorValue) selectValue;
    if (selectorValue.mstMappe != null) {
      selectorValue.mstMappe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.mstMappeNr);
    }
    return (selectorValue.mstMappe == null);
  }

  public boolean validateParListe() {
    SimikSelectorValue selectorValue = (SimikSelectorValue) selectValue;
    if (selectorValue.parListe != null) {
      selectorValue.parListe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.parListeNr);
    }
    return (selectorValue.parListe == null);
  }

  public boolean validateMessnetz() {
    SimikSelectorValue selectorValue = (SimikSelectorValue) selectValue;
    if (selectorValue.messnetz != null) {
      selectorValue.messnetz = MesswertSelectorDescs.queryMessnetzNameOf(this, selectorValue.messnetzNr);
    }
    return (selectorValue.messnetz == null);
  }

  /**
   * A date counts only when its flag is set and a date is present. The other four filters count by
   * their flag alone.
   */
  public boolean isEnabled() {
    if (selectValue == null) {
      return false;
    }
    SimikSelectorValue selectorValue = (SimikSelectorValue) selectValue;

    if (selectorValue.mstMappeEnabled) {
      return true;
    }
    if (selectorValue.parListeEnabled) {
      return true;
    }
    if (selectorValue.datumVonEnabled && (selectorValue.datumVon != null)) {
      return true;
    }
    if (selectorValue.datumBisEnabled && (selectorValue.datumBis != null)) {
      return true;
    }
    if (selectorValue.messnetzEnabled) {
      return true;
    }
    if (selectorValue.parGruppeEnabled) {
      return true;
    }
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (selectValue == null) {
      return;
    }
    SimikSelectorValue selectorValue = (SimikSelectorValue) selectValue;
    selectorValue.mstMappeEnabled = enabled;
    selectorValue.parListeEnabled = enabled;
    selectorValue.datumVonEnabled = enabled;
    selectorValue.datumBisEnabled = enabled;
    selectorValue.messnetzEnabled = enabled;
    selectorValue.parGruppeEnabled = enabled;
  }

  /**
   * A clause is added only when its flag is set and its name is non-null. The numbers are appended
   * directly into the SQL. For example, parGruppeNr 7 yields "PAR.PARAMETER_NR in (select distinct
   * ZT.PARAMETER_NR from GEW_ZT_PGRUPPE_PARAMETER ZT where ZT.PGRUPPE_NR=7)". The date fields
   * never enter the condition.
   */
  @Override
  public Condition getCondition() {
    StringBuilder sql = new StringBuilder();
    SimikSelectorValue selectorValue = (SimikSelectorValue) selectValue;

    if (selectorValue.parGruppeEnabled && (selectorValue.parGruppe != null)) {
      sql.append("PAR.PARAMETER_NR in ")
          .append("(select distinct ZT.PARAMETER_NR from GEW_ZT_PGRUPPE_PARAMETER ZT")
          .append(" where ZT.PGRUPPE_NR=")
          .append(selectorValue.parGruppeNr)
          .append(')');
    }

    if (selectorValue.parListeEnabled && (selectorValue.parListe != null)) {
      // Each later clause goes through SqlTools.appendSqlAndIfNotEmpty, so it can be joined to
      // whatever the earlier filters produced.
      SqlTools.appendSqlAndIfNotEmpty(sql)
          .append("PAR.PARAMETER_NR in ")
          .append("(select distinct ZT.PARAMETER_NR from GEW_ZT_PARLISTE_PAR ZT")
          .append(" where ZT.BDO_NR=")
          .append(selectorValue.parListeNr)
          .append(')');
    }

    if (selectorValue.mstMappeEnabled && (selectorValue.mstMappe != null)) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
          .append("MST.MST_NR in ")
          .append("(select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT")
          .append(" where ZT.BDO_NR=")
          .append(selectorValue.mstMappeNr)
          .append(')');
    }

    if (selectorValue.messnetzEnabled && (selectorValue.messnetz != null)) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
          .append("MST.MST_NR in ")
          .append("(select distinct MST_NR from GEW_ZT_MESSNETZ_MST")
          .append(" where MESSNETZ_NR=")
          .append(selectorValue.messnetzNr)
          .append(')');
    }

    // With no active filter the result is VoidCondition rather than an empty SQL string.
    return (sql.length() == 0) ? VoidCondition.get() : new SimpleCondition(sql.toString());
  }

}
