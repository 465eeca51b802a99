/*
 * Builds the SQL condition of the GEW_MST search form: the constructor puts a GewMstSelectorValue
 * into the inherited selectValue field, getSelectValue casts it back, and getCondition runs four
 * inherited filter helpers over it, each able to append to the same StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the sites (GEW_MST): the criteria of its value and-ed.
 */
public final class GewMstSelectorDesc extends AbstractGewMstSelectorDesc {

    private static final long serialVersionUID = 1L;

    public GewMstSelectorDesc() {
        // Must remain a GewMstSelectorValue: getSelectValue casts to that type and would throw
        // ClassCastException on any other.
        selectValue = new GewMstSelectorValue();
    }

    @Override
    public GewMstSelectorValue getSelectValue() {
        return (GewMstSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final GewMstSelectorValue value = getSelectValue();
        final StringBuilder sql = new StringBuilder();
        addMessstellenmappeFilter(sql, value);
        addOwkFilter(sql, value);
        addFlussgebietFilter(sql, value);
        addMessnetzSammlungFilter(sql, value);
        // An empty builder yields VoidCondition.get(); any text yields a single SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class GewMstSelectorValue extends AbstractGewMstSelectorValue {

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
