/*
 * Builds the SQL condition of the GEW_MESSWERT search form: the constructor puts a
 * GewMesswertGueteSelectorValue into the inherited selectValue field, getSelectValue casts it
 * back, and getCondition passes it to eighteen inherited filter helpers, each of which can append
 * to one StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the measured values of the sampling points (GEW_MESSWERT): the criteria of its value and-ed.
 */
public final class GewMesswertGueteSelectorDesc extends AbstractGewMesswertGueteSelectorDesc {

    private static final long serialVersionUID = 1L;

    public GewMesswertGueteSelectorDesc() {
        // selectValue must keep this type, because getSelectValue casts to it and throws
        // ClassCastException on anything else.
        selectValue = new GewMesswertGueteSelectorValue();
    }

    @Override
    public GewMesswertGueteSelectorValue getSelectValue() {
        return (GewMesswertGueteSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final GewMesswertGueteSelectorValue value = getSelectValue();
        // Every helper writes into this builder, so any criteria text follows the order of the
        // calls below, from the folders and dates to the Hit collections.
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
        addMessprogrammSammlungFilter(sql, value);
        addStoffgruppeSammlungFilter(sql, value);
        addMessnetzSammlungFilter(sql, value);
        addHitMessprogrammSammlungFilter(sql, value);
        addHitStoffgruppeSammlungFilter(sql, value);
        addHitMessnetzSammlungFilter(sql, value);
        // An empty builder gives VoidCondition.get(); appended text becomes one SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class GewMesswertGueteSelectorValue extends AbstractGewMesswertGueteSelectorValue {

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
