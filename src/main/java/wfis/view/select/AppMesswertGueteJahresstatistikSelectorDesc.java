/*
 * Builds the SQL condition of the annual statistics search form: the constructor stores an
 * AppMesswertGueteJahresstatistikSelectorValue in the inherited selectValue field, getSelectValue
 * casts it back, and getCondition passes it to nine inherited filter helpers, each of which can
 * append to one shared StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the annual statistics of the measured values (APP_MW_GUETE_JAHRESSTATISTIK): the criteria of its value and-ed.
 */
public final class AppMesswertGueteJahresstatistikSelectorDesc extends AbstractAppMesswertGueteJahresstatistikSelectorDesc {

    private static final long serialVersionUID = 1L;

    public AppMesswertGueteJahresstatistikSelectorDesc() {
        // getSelectValue casts selectValue to this type, so the field must keep holding one; any
        // other type makes the cast throw ClassCastException.
        selectValue = new AppMesswertGueteJahresstatistikSelectorValue();
    }

    @Override
    public AppMesswertGueteJahresstatistikSelectorValue getSelectValue() {
        return (AppMesswertGueteJahresstatistikSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final AppMesswertGueteJahresstatistikSelectorValue value = getSelectValue();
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
        // An empty builder gives VoidCondition.get(); any appended text becomes a single
        // SimpleCondition.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class AppMesswertGueteJahresstatistikSelectorValue extends AbstractAppMesswertGueteJahresstatistikSelectorValue {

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
