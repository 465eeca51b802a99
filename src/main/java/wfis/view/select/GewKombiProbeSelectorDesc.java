/*
 * Turns the criteria of the GEW_KOMBI_PROBE search form into one SQL condition: the constructor
 * stores a GewKombiProbeSelectorValue in the inherited selectValue field, and getCondition passes
 * it to six inherited filter helpers that may each append to a shared StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the combined samples (GEW_KOMBI_PROBE): the criteria of its value and-ed.
 */
public final class GewKombiProbeSelectorDesc extends AbstractGewKombiProbeSelectorDesc {

    private static final long serialVersionUID = 1L;

    public GewKombiProbeSelectorDesc() {
        // Has to remain a GewKombiProbeSelectorValue, since getSelectValue casts selectValue to
        // that type and would throw ClassCastException on any other.
        selectValue = new GewKombiProbeSelectorValue();
    }

    @Override
    public GewKombiProbeSelectorValue getSelectValue() {
        return (GewKombiProbeSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final GewKombiProbeSelectorValue value = getSelectValue();
        final StringBuilder sql = new StringBuilder();
        addMessstellenmappeFilter(sql, value);
        addOwkFilter(sql, value);
        addFlussgebietFilter(sql, value);
        addDienststelleFilter(sql, value);
        addMessnetzSammlungFilter(sql, value);
        addHitMessnetzSammlungFilter(sql, value);
        // No appended text gives VoidCondition.get(); otherwise the text is wrapped in a
        // SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class GewKombiProbeSelectorValue extends AbstractGewKombiProbeSelectorValue {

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
