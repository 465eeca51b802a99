/*
 * Builds the SQL condition of the statistics search form: its value subclass goes into the
 * inherited selectValue field in the constructor, getSelectValue casts it back, and getCondition
 * runs fourteen inherited filter helpers over it, each able to append to the same StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the statistics of the measured values (APP_MW_GUETE_STATISTIKEN): the criteria of its value and-ed.
 */
public final class AppMesswertGueteStatistikenSelectorDesc extends AbstractAppMesswertGueteStatistikenSelectorDesc {

    private static final long serialVersionUID = 1L;

    public AppMesswertGueteStatistikenSelectorDesc() {
        // getSelectValue casts to AppMesswertGueteStatistikenSelectorValue, so assigning any other
        // type here would make that cast throw ClassCastException.
        selectValue = new AppMesswertGueteStatistikenSelectorValue();
    }

    @Override
    public AppMesswertGueteStatistikenSelectorValue getSelectValue() {
        return (AppMesswertGueteStatistikenSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final AppMesswertGueteStatistikenSelectorValue value = getSelectValue();
        // All helpers write into this one builder, so any text they add appears in the order of
        // the calls below.
        final StringBuilder sql = new StringBuilder();
        addMessstellenmappeFilter(sql, value);
        addProbestellenmappeFilter(sql, value);
        addParameterListeFilter(sql, value);
        addParameterGruppeFilter(sql, value);
        addDienststelleFilter(sql, value);
        addMessprogrammSammlungFilter(sql, value);
        addMessnetzSammlungFilter(sql, value);
        addHitMessprogrammSammlungFilter(sql, value);
        addHitMessnetzSammlungFilter(sql, value);
        addDatumVonFilter(sql, value);
        addDatumBisFilter(sql, value);
        addIntervallVonFilter(sql, value);
        addIntervallBisFilter(sql, value);
        addOwkFilter(sql, value);
        // An empty builder yields VoidCondition.get(); otherwise the text becomes one
        // SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class AppMesswertGueteStatistikenSelectorValue extends AbstractAppMesswertGueteStatistikenSelectorValue {

        @Override
        public long getMessprogrammNr() {
            return 0;
        }

        @Override
        public String getMessprogramm() {
            return null;
        }

        @Override
        public boolean isMessprogrammEnabled() {
            return false;
        }
    }
}
