/*
 * Provides three guarded filter steps that a subclass applies to a shared StringBuilder, reading
 * its choices from the nested AbstractGewPnstSelectorValue. The collection and Probestellenmappe
 * steps use the getPnstNrFQN column, while the Dienststelle step uses getMstNrFQN. The steps keep
 * no state, so their call order is the order of terms. Both reference-time bounds are final nulls,
 * which the collection step forwards.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractGewPnstSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;

    /**
     * Narrowed to the nested value class whose public fields the three filters read.
     */
    @Override
    public abstract AbstractGewPnstSelectorValue getSelectValue();

    /**
     * Final and null; the collection filter receives it as its lower reference bound.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    protected void addMessnetzSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewPnstSelectorValue v
    ) {
        // Uses the WithoutDatum helper, so only the getPnstNrFQN column, IGNORE_VALID_INTERVAL,
        // the number and two nulls are passed.
        if ( v.messnetzSammlungEnabled && v.messnetzSammlung != null ) {
            MesswertSelectorDescs.addProbestellenSammlungFilterWithoutDatum(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                getPnstNrFQN(),
                v.messnetzSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addProbestellenmappeFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewPnstSelectorValue v
    ) {
        // The label must be non-null but only pnstMappeNr goes to the helper; for example, a null
        // pnstMappe skips the filter even when pnstMappeNr is 5.
        if ( v.pnstMappeEnabled && v.pnstMappe != null ) {
            MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), v.pnstMappeNr);
        }
    }

    protected void addDienststelleFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewPnstSelectorValue v
    ) {
        // Checks only the flag, so a null zustDstNr is passed through with zustDstNrNeg, against
        // getMstNrFQN rather than the getPnstNrFQN column used by the other two steps.
        if ( v.zustDstNrEnabled ) {
            MesswertSelectorDescs.addDienststelleFilter(
                sqlWhereTerm, getMstNrFQN(), v.zustDstNr, v.zustDstNrNeg
            );
        }
    }

    /**
     * Choice holder in number, label and enabled triples, plus the Object-typed Dienststelle
     * group; the final getters report the Mappe, Messnetz and parameter fields through
     * CtrlSortableSelectorValue.
     */
    public static abstract class AbstractGewPnstSelectorValue implements CtrlSortableSelectorValue {

        public long mstMappeNr;
        public String mstMappe;
        public boolean mstMappeEnabled;

        public long pnstMappeNr;
        public String pnstMappe;
        public boolean pnstMappeEnabled;

        public long parListeNr;
        public String parListe;
        public boolean parListeEnabled;

        public long parGruppeNr;
        public String parGruppe;
        public boolean parGruppeEnabled;

        public long messnetzNr;
        public String messnetz;
        public boolean messnetzEnabled;

        public long messnetzSammlungNr;
        public String messnetzSammlung;
        public boolean messnetzSammlungEnabled;

        /**
         * Held as Object and forwarded uncast; zustDstNrMod is not read by the filters in this
         * class.
         */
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
