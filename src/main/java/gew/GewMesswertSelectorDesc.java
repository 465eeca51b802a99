/*
 * Extends the basic measurement selector with filters on parameter group, parameter list,
 * measurement programme, its collection, measuring network collection, sample folder and
 * investigation type. Each filter uses its own enabled flag in GewMesswertSelectorValue.
 * getCondition joins with AND the SQL text from the first six filters, the condition of the
 * superclass and a separate investigation-type condition. Column names are turned into fully
 * qualified names through the column assignments, which this class extends with PROB_NR,
 * PARAMETER_NR and MW_NR.
 */
package gew;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * SelectorDesc für {@link GewMesswertSelectorValue}
 */
public class GewMesswertSelectorDesc extends BasicMesswertSelectorDesc {
  private static final long serialVersionUID = 1L;
  /**
   * Pairs of fully qualified name and column name added to the inherited assignments so that
   * getFullQualifiedNameFor can resolve these three columns.
   */
  private static final String STD_COLUMN_NAME_ASSIGNMENTS_X = "P.PROB_NR M.PARAMETER_NR M.MW_NR";


  @Override
  protected void makeSelectValue() {
    selectValue = new GewMesswertSelectorValue(getViewContext());
  }

  @Override
  protected String getStandardColumnAssignments() {
    // The extra assignments are added after the inherited ones, separated by a space.
    return super.getStandardColumnAssignments() + " " + STD_COLUMN_NAME_ASSIGNMENTS_X;
  }

  private final String getProbNrFQN() {
    return getFullQualifiedNameFor("PROB_NR");
  }

  private final String getParameterNrFQN() {
    return getFullQualifiedNameFor("PARAMETER_NR");
  }

  private final String getMwNrFQN() {
    return getFullQualifiedNameFor("MW_NR");
  }

  @Override
  public boolean isEnabled() {
    // The selector counts as enabled if the superclass reports enabled or if any one of the seven
    // flags below is set.
    if (super.isEnabled()) {
      return true;
    }
    GewMesswertSelectorValue sv = (GewMesswertSelectorValue)selectValue;
    if (sv.parGruppeEnabled) {
      return true;
    }
    if (sv.parListeEnabled) {
      return true;
    }
    if (sv.messProgrammEnabled) {
      return true;
    }
    if (sv.usTypNrEnabled) {
      return true;
    }
    if (sv.messprogrammSammlungEnabled) {
      return true;
    }
    if (sv.messnetzSammlungEnabled) {
      return true;
    }
    if (sv.probenMappeEnabled) {
      return true;
    }
    return false;
  }


  @Override
  public void setEnabled(boolean enabled){
    // Every flag is switched together with the inherited state, so no single filter keeps its old
    // setting.
    super.setEnabled(enabled);
    final GewMesswertSelectorValue sv = (GewMesswertSelectorValue)selectValue;
    sv.parGruppeEnabled = enabled;
    sv.parListeEnabled = enabled;
    sv.messProgrammEnabled = enabled;
    sv.usTypNrEnabled = enabled;
    sv.messprogrammSammlungEnabled = enabled;
    sv.messnetzSammlungEnabled = enabled;
    sv.probenMappeEnabled = enabled;
  }

  @Override
  public Condition getCondition() {
    // All six filter helpers append their terms to this one builder.
    StringBuilder sqlWhereTerm = new StringBuilder();
    GewMesswertSelectorValue val = (GewMesswertSelectorValue)selectValue;
    addParameterGruppeFilter(sqlWhereTerm, val);
    addParameterListeFilter(sqlWhereTerm, val);
    addMessprogrammFilter(sqlWhereTerm, val);
    addMessprogrammSammlungFilter(sqlWhereTerm, val);
    addMessnetzSammlungFilter(sqlWhereTerm, val);
    addProbenMappeFilter(sqlWhereTerm, val);
    Condition mwCond = CompositeCondition.of(
        Condition.Operator.AND
        , new Condition[] {
              (sqlWhereTerm.length() == 0)
                ? VoidCondition.get()
                : new SimpleCondition(sqlWhereTerm.toString())
            , super.getCondition()
            , untersuchungstypFilterOf(val)
            }
        );
    return mwCond;
  }

  /**
   * Hinzufuegen Term fuer Filter auf Parametergruppe
   */
  private final void addParameterGruppeFilter(StringBuilder sqlWhereTermm, GewMesswertSelectorValue value){
    // The filter applies only when its flag is set and a group name is chosen; the query then uses
    // the group number.
    if (value.parGruppeEnabled && (value.parGruppe != null)) {
      MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, getParameterNrFQN(), value.parGruppeNr);
    }
  }

  private final void addParameterListeFilter(StringBuilder sqlWhereTermm, GewMesswertSelectorValue value){
    // Same rule for the parameter list: the flag must be set and a name present, and the list
    // number is passed on.
    if (value.parListeEnabled && (value.parListe != null)) {
      MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, getParameterNrFQN(), value.parListeNr);
    }
  }

  private final void addMessprogrammFilter(StringBuilder sqlWhereTermm, GewMesswertSelectorValue value){
    // Measurement programmes filter on the parameter number column, like groups and lists.
    if (value.messProgrammEnabled && (value.messProgramm != null)) {
      MesswertSelectorDescs.addMessprogrammFilter(sqlWhereTermm, getParameterNrFQN(), value.messProgrammNr);
    }
  }

  /**
   * Term für die Messprogramm-Sammlung auf die Parameternummer reinhängen.
   */
  private final void addMessprogrammSammlungFilter(StringBuilder sqlWhereTerm, GewMesswertSelectorValue value){
    if (value.messprogrammSammlungEnabled && (value.messprogrammSammlung != null)) {
      // Collection filters also receive the date column and use HIT_VALID_INTERVAL; both trailing
      // arguments are passed as null.
      MesswertSelectorDescs.addMessgroessenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getParameterNrFQN(), getDatumFQN(), value.messprogrammSammlungNr, null, null);
    }
  }

  private final void addMessnetzSammlungFilter(StringBuilder sqlWhereTerm, GewMesswertSelectorValue value){
    if (value.messnetzSammlungEnabled && (value.messnetzSammlung != null)) {
      // The network collection filters on the station column instead of the parameter number.
      MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getPnstNrFQN(), getDatumFQN(), value.messnetzSammlungNr, null, null);
    }
  }

  /**
   * Unlike the other filters, this one checks probenMappeNr itself, not a name. It is protected,
   * so subclasses can replace it.
   */
  protected void addProbenMappeFilter(StringBuilder sqlWhereTerm, GewMesswertSelectorValue value) {
    if (value.probenMappeEnabled && (value.probenMappeNr != null)) {
      MesswertSelectorDescs.addProbenMappeFilter(sqlWhereTerm, getProbNrFQN(), value.probenMappeNr);
    }
  }

  /**
   * The investigation-type filter is built as its own condition so getCondition can AND it
   * separately; an empty result becomes a VoidCondition.
   */
  private final Condition untersuchungstypFilterOf(GewMesswertSelectorValue value) {
    StringBuilder sql = new StringBuilder();
    addUntersuchungstypFilter(sql, value);
    return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
  }

  private final void addUntersuchungstypFilter(StringBuilder sqlWhereTerm, GewMesswertSelectorValue value) {
    // Only the flag is checked here; usTypNrNeg is passed through with the type number.
    if (value.usTypNrEnabled) {
      MesswertSelectorDescs.addUntersuchungstypFilter(sqlWhereTerm, getMwNrFQN(), value.usTypNr, value.usTypNrNeg);
    }
  }

} /* GewMesswertSelectorDesc */
