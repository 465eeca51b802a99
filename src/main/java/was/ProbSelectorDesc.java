/*
 * Extends the measured-value selector with six optional sample filters, each from a parameter
 * list, measuring program or parameter group in an "any" or an "all" form. Their values and
 * enabled flags live in the ProbSelectorValue made by makeSelectValue; setEnabled switches all six
 * flags together, and isEnabled is true if the base selector or any flag is on. getCondition turns
 * each active filter into SQL on the outer alias P and ANDs it with the base condition.
 */
package was;

import gew.GewMesswertSelectorDesc;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

public final class ProbSelectorDesc
        extends
        GewMesswertSelectorDesc {
    private static final long serialVersionUID = 1L;

    @Override
    protected void makeSelectValue() {
        // The casts in the other methods rely on selectValue being of this type.
        selectValue = new ProbSelectorValue(getViewContext());
    }

    @Override
    public boolean isEnabled() {
        // Base enablement is enough; otherwise any one of the six flags enables the selector, and
        // a missing value object counts as disabled.
        if (super.isEnabled()) {
            return true;
        }

        ProbSelectorValue sv = ((ProbSelectorValue) selectValue);
        if (null != sv) {
            if (sv.orParMappeEnabled) {
                return true;
            }

            if (sv.andParMappeEnabled) {
                return true;
            }

            if (sv.orMessProgrammEnabled) {
                return true;
            }

            if (sv.andMessProgrammEnabled) {
                return true;
            }

            if (sv.orParGruppeEnabled) {
                return true;
            }

            if (sv.andParGruppeEnabled) {
                return true;
            }

        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flags are only touched once the value object exists; before that only the base state
        // changes.
        super.setEnabled(enabled);
        ProbSelectorValue sv = ((ProbSelectorValue) selectValue);
        if (null != sv) {
            sv.orParMappeEnabled = enabled;
            sv.andParMappeEnabled = enabled;
            sv.orMessProgrammEnabled = enabled;
            sv.andMessProgrammEnabled = enabled;
            sv.orParGruppeEnabled = enabled;
            sv.andParGruppeEnabled = enabled;
        }
    }

    @Override
    public Condition getCondition() {
        StringBuilder sql = new StringBuilder();
        ProbSelectorValue selectorValue = (ProbSelectorValue) selectValue;

        //Einfache Parametermappe: mind. ein Parameter muss vorhanden sein
        if (selectorValue.orParMappeEnabled && selectorValue.orParMappe != null) {
            // A filter applies only with its flag on and a name present; the numeric id is what
            // enters the SQL. The "any" form keeps a sample if at least one listed parameter has a
            // GEW_MESSWERT_GUETE row for it.
            SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select distinct PROB_NR from GEW_MESSWERT_GUETE where "
                    + "PARAMETER_NR in (select parameter_nr from gew_zt_parliste_par"
                    + " where bdo_nr=" + selectorValue.orParMappeNr + "))");
        }

        //Komplexe Parametermappe: alle Parameter vorhanden
        if (selectorValue.andParMappeEnabled && selectorValue.andParMappe != null) {
            // The "all" form is a double negation: a sample passes when no listed parameter lacks
            // a value for P.PROB_NR. With list {1,2}, values for 1 and 2 pass, only 1 fails; an
            // empty list keeps every sample.
            SqlTools.appendSqlAndIfNotEmpty(sql).append("not exists (select PARAMETER_NR"
                    + " from GEW_ZT_PARLISTE_PAR where BDO_NR=" + selectorValue.andParMappeNr
                    + " and PARAMETER_NR " + "not in (select distinct parameter_nr from GEW_MESSWERT_GUETE"
                    + " X where X.PROB_NR=P.PROB_NR))");
        }

        // Einfaches Messprogramm: Mind. ein Parameter muss vorhanden sein
        if (selectorValue.orMessProgrammEnabled && selectorValue.orMessProgramm != null) {
            // Same "any" test over the measuring program's parameters.
            SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select distinct PROB_NR from GEW_MESSWERT_GUETE where "
                    + "PARAMETER_NR in (select parameter_nr from gew_zt_mp_par"
                    + " where mp_nr=" + selectorValue.orMessProgrammNr + "))");
        }

        //Komplexes Messprogramm: Alle Parameter müssen vorhanden sein.
        if (selectorValue.andMessProgrammEnabled && selectorValue.andMessProgramm != null) {
            // Same "all" test over the measuring program's parameters.
            SqlTools.appendSqlAndIfNotEmpty(sql).append("not exists (select PARAMETER_NR"
                    + " from GEW_ZT_MP_PAR where MP_NR=" + selectorValue.andMessProgrammNr
                    + " and PARAMETER_NR " + "not in (select distinct parameter_nr from GEW_MESSWERT_GUETE"
                    + " X where X.PROB_NR=P.PROB_NR))");
        }

        //Einfache Parametergruppe: Mind. ein Parameter muss vorhanden sein
        if (selectorValue.orParGruppeEnabled && selectorValue.orParGruppe != null) {
            // Same "any" test over the parameter group's members.
            SqlTools.appendSqlAndIfNotEmpty(sql).append("P.PROB_NR in (select distinct PROB_NR from GEW_MESSWERT_GUETE where "
                    + "PARAMETER_NR in (select parameter_nr from gew_zt_pgruppe_parameter"
                    + " where pgruppe_nr = " + selectorValue.orParGruppeNr + "))");
        }

        //Komplexe Parametergruppe: alle Parameter vorhanden
        if (selectorValue.andParGruppeEnabled && selectorValue.andParGruppe != null) {
            // Same "all" test over the parameter group's members.
            SqlTools.appendSqlAndIfNotEmpty(sql).append("not exists (select PARAMETER_NR"
                    + " from GEW_ZT_PGRUPPE_PARAMETER where PGRUPPE_NR"
                    + "=" + selectorValue.andParGruppeNr + " and PARAMETER_NR " + "not in (select distinct parameter_nr from "
                    + "GEW_MESSWERT_GUETE X where X.PROB_NR=P."
                    + "PROB_NR))");
        }

        // With no active filter the SQL part is a VoidCondition, leaving the base condition to
        // decide.
        return CompositeCondition.of(Condition.Operator.AND,
                super.getCondition(),
                sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString()));
    }
}
