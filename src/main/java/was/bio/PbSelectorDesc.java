/*
 * Adds five sample filters to the measured-value selector, all stored in a PbSelectorValue: an OR
 * taxa list, an AND taxa list, a sample folder by number, a sample folder given as text and a
 * combination folder given as text. isEnabled and setEnabled treat the five flags together with
 * the inherited state. getCondition turns each enabled filter that has a value into a SQL clause,
 * mostly on the alias P, joins them to the inherited condition with AND, and uses VoidCondition
 * when none applies.
 */
package was.bio;

import gew.BasicMesswertSelectorDesc;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

public class PbSelectorDesc extends BasicMesswertSelectorDesc {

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
    if (selectorValue.andTaxaListeEnabled) {
      return true;
    }
    if (selectorValue.probenMappeEnabled) {
      return true;
    }
    if (selectorValue.probenMappeStringEnabled) {
      return true;
    }
    if (selectorValue.kombiMappeStringEnabled) {
      return true;
    }
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    PbSelectorValue selectorValue = (PbSelectorValue)selectValue;
    if (null != selectorValue) {
      selectorValue.orTaxaListeEnabled = enabled;
      selectorValue.andTaxaListeEnabled = enabled;
      selectorValue.probenMappeEnabled = enabled;
      selectorValue.probenMappeStringEnabled = enabled;
      selectorValue.kombiMappeStringEnabled = enabled;
    }
  }

  /**
   * Overridable hook for the combination-folder clause: it matches the given key tuple against
   * KOMBI_NR, and kombiMappeStringNr must already start with its comparison, such as " = 7" or "
   * in (3,5)".
   */
  protected void addKombiMappeClause(StringBuilder builder,
                                     String qualifiedKeyTuple,
                                     String kombiMappeStringNr)
  {
    SqlTools.appendSqlAndIfNotEmpty(builder).append(qualifiedKeyTuple)
      .append(" in (select KOMBI_NR from GEW_ZT_KOMBI_MAPPE_KOMBI where BDO_NR")
      .append(kombiMappeStringNr)
      .append(')');

  }

  @Override
  public Condition getCondition() {
    StringBuilder sql = new StringBuilder();
    PbSelectorValue selectorValue = (PbSelectorValue)selectValue;

    if (selectorValue.orTaxaListeEnabled && selectorValue.orTaxaListe != null) {
      // Keeps a sample if it has a measured value for any taxon of the list.
      SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select distinct PROB_NR from OFW_MESSWERT where DV_NR in (select DV_NR from OFW_ZT_TAXLISTE_TAXA where BDO_NR=")
        .append(selectorValue.orTaxaListeNr)
        .append("))");
    }
    if (selectorValue.andTaxaListeEnabled && selectorValue.andTaxaListe != null) {
      // Keeps a sample only if no taxon of the list is missing from its measured values, that is,
      // if it contains every taxon; a list with no taxa keeps every sample.
      SqlTools.appendSqlAndIfNotEmpty(sql).append("not exists (select DV_NR from OFW_ZT_TAXLISTE_TAXA where BDO_NR=")
        .append(selectorValue.andTaxaListeNr)
        .append(" and DV_NR not in (select distinct DV_NR from OFW_MESSWERT X where X.PROB_NR=P.PROB_NR))");
    }
    if (selectorValue.probenMappeEnabled && selectorValue.probenMappeNr != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select PROB_NR from OFW_ZT_PROBE_MAPPE_PROBE where BDO_NR=")
        .append(selectorValue.probenMappeNr)
        .append(')');
    }
    if (selectorValue.probenMappeStringEnabled && selectorValue.probenMappeString != null) {
      // A text starting with a parenthesis is used as a list, otherwise as one value: "(3,5)"
      // gives BDO_NR in (3,5) and "7" gives BDO_NR = 7.
      String probenMappeStringNr = selectorValue.probenMappeStringNr.startsWith("(")
                       ? " in " + selectorValue.probenMappeStringNr
                       : " = " + selectorValue.probenMappeStringNr;
      SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select PROB_NR from OFW_ZT_PROBE_MAPPE_PROBE where BDO_NR")
        .append(probenMappeStringNr)
        .append(')');
    }
    if (selectorValue.kombiMappeStringEnabled && selectorValue.kombiMappeString != null) {
      String kombiMappeStringNr = selectorValue.kombiMappeStringNr.startsWith("(")
                 ? " in " + selectorValue.kombiMappeStringNr
                 : " = " + selectorValue.kombiMappeStringNr;
      // The key tuple comes from primaryKeyTupleSupplier, so the combination filter applies to
      // whatever key the inherited descriptor supplies.
      String qualifiedKeyTuple = primaryKeyTupleSupplier.get();
      addKombiMappeClause(sql,qualifiedKeyTuple,kombiMappeStringNr);
    }
    return CompositeCondition.of(Condition.Operator.AND,
                                 super.getCondition(),
                                 sql.length() == 0
                                  ? VoidCondition.get()
                                  : new SimpleCondition(sql.toString()));
  }

}
