/*
 * Builds the SQL condition of the OFW_PROBE search form: the constructor puts an
 * OfwProbeSelectorValue into the inherited selectValue field, getSelectValue casts it back, and
 * getCondition runs fourteen inherited filter helpers over it, each able to append to one
 * StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the biological samples (OFW_PROBE): the criteria of its value and-ed.
 */
public final class OfwProbeSelectorDesc extends AbstractOfwProbeSelectorDesc {

    private static final long serialVersionUID = 1L;

    public OfwProbeSelectorDesc() {
        // Has to remain an OfwProbeSelectorValue, since getSelectValue casts to that type and
        // would throw ClassCastException on any other.
        selectValue = new OfwProbeSelectorValue();
    }

    @Override
    public OfwProbeSelectorValue getSelectValue() {
        return (OfwProbeSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final OfwProbeSelectorValue value = getSelectValue();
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
        addMessnetzSammlungFilter(sql, value);
        addHitMessnetzSammlungFilter(sql, value);
        // No appended text gives VoidCondition.get(); otherwise the text is wrapped in one
        // SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class OfwProbeSelectorValue extends AbstractOfwProbeSelectorValue {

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
            // Matches the 0 number and null name above; change these three together.
            return false;
        }
    }
}
