/*
 * Turns the criteria of the GEW_CH_PROBE search form into one SQL condition: the constructor
 * stores a GewProbeSelectorValue in the inherited selectValue field, getSelectValue casts it back,
 * and getCondition passes it to twenty-two inherited filter helpers, each of which may append to a
 * shared StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the samples (GEW_CH_PROBE): the criteria of its value and-ed.
 */
public final class GewProbeSelectorDesc extends AbstractGewProbeSelectorDesc {

    private static final long serialVersionUID = 1L;

    public GewProbeSelectorDesc() {
        // getSelectValue casts selectValue to GewProbeSelectorValue, so the field must keep
        // holding one, or the cast throws ClassCastException.
        selectValue = new GewProbeSelectorValue();
    }

    @Override
    public GewProbeSelectorValue getSelectValue() {
        return (GewProbeSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final GewProbeSelectorValue value = getSelectValue();
        // All twenty-two helpers share this builder, so any text they add appears in the order of
        // the calls below.
        final StringBuilder sql = new StringBuilder();
        addMessstellenmappeFilter(sql, value);
        addProbestellenmappeFilter(sql, value);
        addDatumVonFilter(sql, value);
        addDatumBisFilter(sql, value);
        addIntervallVonFilter(sql, value);
        addIntervallBisFilter(sql, value);
        addParameterListeFilter(sql, value);
        addParameterGruppeFilter(sql, value);
        addOwkFilter(sql, value);
        addTiefenRasterFilter(sql, value);
        addFlussgebietFilter(sql, value);
        addDienststelleFilter(sql, value);
        addOrParMappeFilter(sql, value);
        addAndParMappeFilter(sql, value);
        addOrParGruppeFilter(sql, value);
        addAndParGruppeFilter(sql, value);
        addMessprogrammSammlungFilter(sql, value);
        addStoffgruppeSammlungFilter(sql, value);
        addMessnetzSammlungFilter(sql, value);
        addHitMessprogrammSammlungFilter(sql, value);
        addHitStoffgruppeSammlungFilter(sql, value);
        addHitMessnetzSammlungFilter(sql, value);
        // An empty builder gives VoidCondition.get(); appended text becomes a single
        // SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class GewProbeSelectorValue extends AbstractGewProbeSelectorValue {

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
            // Matches the 0 number and null name above; keep all three consistent when changing
            // one.
            return false;
        }
    }
}
