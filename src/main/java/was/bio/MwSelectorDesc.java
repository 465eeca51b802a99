/*
 * Extends the measured-value selector with two filters held in a PbSelectorValue: an OR taxa list
 * that keeps rows whose M.DV_NR appears in that list, and a sample folder that keeps rows whose
 * P.PROB_NR appears in it. Each filter takes part only while its enabled flag is set and its value
 * is present, and the resulting SQL is joined to the inherited condition with AND.
 */
package was.bio;

import gew.BasicMesswertSelectorDesc;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

public final class MwSelectorDesc extends BasicMesswertSelectorDesc {

  private static final long serialVersionUID = 1L;

  @Override
  protected void makeSelectValue() {
    selectValue = new PbSelectorValue(getViewContext());
  }

  @Override
  public boolean isEnabled() {
    if (super.isEnabled())
      return true;
    PbSelectorValue selectorValue = (PbSelectorValue)selectValue;
    if (null == selectorValue)
      return false;
    if (selectorValue.orTaxaListeEnabled) {
      return true;
    }
    if (selectorValue.probenMappeEnabled) {
      return true;
    }
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    PbSelectorValue sv = (PbSelectorValue)selectValue;
    if (null != sv) {
      sv.orTaxaListeEnabled = enabled;
      sv.probenMappeEnabled = enabled;
    }
  }

  @Override
  public Condition getCondition() {
    StringBuilder sql = new StringBuilder();
    PbSelectorValue selectorValue = (PbSelectorValue)selectValue;

    if (selectorValue.orTaxaListeEnabled && selectorValue.orTaxaListe != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql).append("M.DV_NR in (select DV_NR from OFW_ZT_TAXLISTE_TAXA where BDO_NR="
        + selectorValue.orTaxaListeNr + ")");
    }
    if (selectorValue.probenMappeEnabled && selectorValue.probenMappeNr != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select PROB_NR from OFW_ZT_PROBE_MAPPE_PROBE where BDO_NR=" +
        selectorValue.probenMappeNr + ")");
    }
    // With no active filter the own part becomes VoidCondition, so only the inherited condition
    // restricts the query; the clauses refer to the aliases M and P, which the surrounding query
    // must provide.
    return CompositeCondition.of(Condition.Operator.AND,
                                 super.getCondition(),
                                 sql.length() == 0
                                   ? VoidCondition.get()
                                   : new SimpleCondition(sql.toString()));
  }

}
