/*
 * Provides an abstract selector description for yearly See statistics whose helpers add where
 * conditions from the nested value object. Each helper gates on an enabled flag and, except the
 * Dienststelle helper, on a non-null name. It then passes the StringBuilder, an inherited FQN
 * column and the selected number to MesswertSelectorDescs. Unlike the other yearly variant, this
 * class has no Probestellenmappe or collection filters and no fields for them. The reference-time
 * bounds are still fixed to null and cannot be overridden.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractAppMesswertGueteSeeJahresstatistikenSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    @Override
    public abstract AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue getSelectValue();

    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null; // keine Zeitgrenze
    }

    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null; // keine Zeitgrenze
    }

    /**
     * Filters on the column from getMstNrFQN using mstMappeNr; the name check stands in for a null
     * test because the number is a primitive long.
     */
    protected void addMessstellenmappeFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue value) {
        if (value.mstMappeEnabled && value.mstMappe != null) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
        }
    }

    /**
     * Uses the parameter column, as addParameterGruppeFilter does; an enabled list with a null
     * name adds nothing.
     */
    protected void addParameterListeFilter(final StringBuilder sqlWhereTermm,
            final AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue value) {
        if (value.parListeEnabled && value.parListe != null) {
            MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, this.getParameterNrFQN(), value.parListeNr);
        }
    }

    protected void addParameterGruppeFilter(final StringBuilder sqlWhereTermm,
            final AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue value) {
        if (value.parGruppeEnabled && value.parGruppe != null) {
            MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, this.getParameterNrFQN(), value.parGruppeNr);
        }
    }

    /**
     * Gated only by zustDstNrEnabled; the Object zustDstNr goes through unchecked, and
     * zustDstNrNeg selects negation.
     */
    protected void addDienststelleFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue value) {
        if (value.zustDstNrEnabled) {
            MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
        }
    }

    /**
     * Holds the reduced field set for this selector. The final getters expose the mstMappe,
     * messnetz, parListe and parGruppe triples; the Dienststelle fields are read directly by
     * addDienststelleFilter.
     */
    public static abstract class AbstractAppMesswertGueteSeeJahresstatistikenSelectorValue implements CtrlSortableSelectorValue {

        public long mstMappeNr;
        public String mstMappe;
        public boolean mstMappeEnabled;
        public long parListeNr;
        public String parListe;
        public boolean parListeEnabled;
        public long parGruppeNr;
        public String parGruppe;
        public boolean parGruppeEnabled;
        public long messnetzNr;
        public String messnetz;
        public boolean messnetzEnabled;
        public Object zustDstNr;
        public boolean zustDstNrEnabled;
        public boolean zustDstNrNeg;
        public String zustDstNrMod;

        @Override
        public final long getMstMappeNr() {
            return mstMappeNr;
        }

        @Override
        public final String getMstMappe() {
            return mstMappe;
        }

        @Override
        public final boolean isMstMappeEnabled() {
            return mstMappeEnabled;
        }

        @Override
        public final long getMessnetzNr() {
            return messnetzNr;
        }

        @Override
        public final String getMessnetz() {
            return messnetz;
        }

        @Override
        public final boolean isMessnetzEnabled() {
            return messnetzEnabled;
        }

        @Override
        public final long getParListeNr() {
            return parListeNr;
        }

        @Override
        public final String getParListe() {
            return parListe;
        }

        @Override
        public final boolean isParListeEnabled() {
            return parListeEnabled;
        }

        @Override
        public final long getParGruppeNr() {
            return parGruppeNr;
        }

        @Override
        public final String getParGruppe() {
            return parGruppe;
        }

        @Override
        public final boolean isParGruppeEnabled() {
            return parGruppeEnabled;
        }

    }
}
