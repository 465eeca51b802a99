/*
 * Provides one collection filter step for subclasses, reading its choice from the nested
 * AbstractGewParameterSelectorValue and delegating to a MesswertSelectorDescs helper keyed on
 * getParameterNrFQN. The step needs both its enabled flag and a non-null label before it touches
 * the caller's builder. No date column is passed, and both reference-time bounds are fixed at null
 * by final overrides.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractGewParameterSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;

    /**
     * Narrowed so that addMessprogrammSammlungFilter can read the value's public fields directly.
     */
    @Override
    public abstract AbstractGewParameterSelectorValue getSelectValue();

    /**
     * Final and null, so the collection filter always receives a null lower bound.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    protected void addMessprogrammSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewParameterSelectorValue v
    ) {
        // Example: messprogrammSammlungEnabled true with a null label adds nothing, whatever
        // messprogrammSammlungNr holds.
        if ( v.messprogrammSammlungEnabled && v.messprogrammSammlung != null ) {
            // The WithoutDate helper gets the parameter column, IGNORE_VALID_INTERVAL, the number
            // and the two null bounds.
            MesswertSelectorDescs.addMessgroessenSammlungFilterWithoutDate(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                getParameterNrFQN(),
                v.messprogrammSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Choice holder with number, label and enabled triples; only the Messprogramm-Sammlung triple
     * is read by the filter in this class, and the final getters serve the interface.
     */
    public static abstract class AbstractGewParameterSelectorValue implements CtrlSortableSelectorValue {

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

        public long messprogrammSammlungNr;
        public String messprogrammSammlung;
        public boolean messprogrammSammlungEnabled;

        /**
         * This hit triple is not read by addMessprogrammSammlungFilter, which always passes
         * IGNORE_VALID_INTERVAL.
         */
        public long hitMessprogrammSammlungNr;
        public String hitMessprogrammSammlung;
        public boolean hitMessprogrammSammlungEnabled;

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
