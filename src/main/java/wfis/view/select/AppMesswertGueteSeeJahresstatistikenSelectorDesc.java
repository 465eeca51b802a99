/*
 * Turns the criteria of the lakes' annual statistics search form into one SQL condition: the
 * constructor creates the form's own value subclass and keeps it in the inherited selectValue
 * field, and getCondition passes that value to four inherited filter helpers that can each add
 * text to one StringBuilder.
 */
package wfis.view.select;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Search form of the annual statistics of the lakes' measured values (APP_MW_GUETE_SEE_JAHRESSTAT): the criteria of its value and-ed.
 */
public final class AppMesswertGueteSeeJahresstatistikenSelectorDesc extends AbstractAppMesswertGueteSeeJahresstatistikenSelectorDesc {

    private static final long serialVersionUID = 1L;

    public AppMesswertGueteSeeJahresstatistikenSelectorDesc() {
        // Must stay an AppMesswertGueteSeeJahresstatistikenSelectorValue, because getSelectValue
        // casts selectValue to that type.
        selectValue = new AppMesswertGueteSeeJahresstatistikenSelectorValue();
    }

    @Override
    public AppMesswertGueteSeeJahresstatistikenSelectorValue getSelectValue() {
        return (AppMesswertGueteSeeJahresstatistikenSelectorValue) selectValue;
    }

    @Override
    public Condition getCondition() {
        final AppMesswertGueteSeeJahresstatistikenSelectorValue value = getSelectValue();
        final StringBuilder sql = new StringBuilder();
        addMessstellenmappeFilter(sql, value);
        addParameterListeFilter(sql, value);
        addParameterGruppeFilter(sql, value);
        addDienststelleFilter(sql, value);
        // If nothing was added, the result is VoidCondition.get(); otherwise it is a
        // SimpleCondition over the appended text.
        return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
    }

    /** The criteria; this form has no measuring programme. */
    public static final class AppMesswertGueteSeeJahresstatistikenSelectorValue extends AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue {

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
