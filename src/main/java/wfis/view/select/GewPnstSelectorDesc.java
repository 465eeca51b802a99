/*
 * Builds the SQL condition of the GEW_PNST search form: the constructor puts a
 * GewPnstSelectorValue into the inherited selectValue field, getSelectValue casts it back, and
 * getCondition hands it to three inherited filter helpers that can each append to one
 * StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the sampling points (GEW_PNST): the criteria of its value and-ed.
 */
public final class GewPnstSelectorDesc extends AbstractGewPnstSelectorDesc {

    private static final long serialVersionUID = 1L;

    public GewPnstSelectorDesc() {
        // Must stay a GewPnstSelectorValue, because getSelectValue casts selectValue to that type
        // and would otherwise throw ClassCastException.
        selectValue = new GewPnstSelectorValue();
    }

    @Override
    public GewPnstSelectorValue getSelectValue() {
        return (GewPnstSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final GewPnstSelectorValue value = getSelectValue();
        final StringBuilder sql = new StringBuilder();
        addProbestellenmappeFilter(sql, value);
        addDienststelleFilter(sql, value);
        addMessnetzSammlungFilter(sql, value);
        // With nothing appended the result is VoidCondition.get(); otherwise it is a
        // SimpleCondition over the text.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class GewPnstSelectorValue extends AbstractGewPnstSelectorValue {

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
