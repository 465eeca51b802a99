/*
 * Builds the optional filter terms for a selection by reading the user's choices from the nested
 * AbstractGewMesswertGueteSelectorValue and passing them, one group at a time, to the static
 * helpers in MesswertSelectorDescs. Each add...Filter method tests its group's enabled flag, and
 * usually a non-null label, before it delegates. Each call also passes a column name from one of
 * the inherited ...FQN accessors. The methods keep no state of their own and share only the
 * StringBuilder they are given, so a subclass picks which filters apply and in what order their
 * terms reach the builder. Both reference-time bounds are fixed at null, and every collection
 * filter receives those nulls.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

/**
 * Abstract because a subclass must supply getSelectValue and decide which of the protected filters
 * to call for a given builder.
 */
public abstract class AbstractGewMesswertGueteSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;

    /**
     * Narrows the inherited return type to the nested value class, so code working with this
     * descriptor can read the public choice fields without a cast.
     */
    @Override
    public abstract AbstractGewMesswertGueteSelectorValue getSelectValue();

    /**
     * Final and always null, so no subclass can give the six Sammlung filters below a reference
     * range; they pass this and its Until counterpart as their last two arguments.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    /**
     * Upper-bound counterpart, likewise final and null.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    protected void addMessstellenmappeFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Needs both the flag and a non-null label, but only the number reaches the helper.
        // Example: mstMappeEnabled true, mstMappe null, mstMappeNr 42 adds nothing.
        if ( v.mstMappeEnabled && v.mstMappe != null ) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), v.mstMappeNr);
        }
    }

    protected void addProbestellenmappeFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Same guard pattern as the Messstellenmappe filter, but it is keyed on the getPnstNrFQN
        // column and uses pnstMappeNr.
        if ( v.pnstMappeEnabled && v.pnstMappe != null ) {
            MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), v.pnstMappeNr);
        }
    }

    protected void addDatumVonFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        if ( v.datumVonEnabled && v.datumVon != null ) {
            // The Date goes through the inherited dateCd.storeValue before the helper sees it,
            // while the interval bounds further down are passed as raw strings.
            MesswertSelectorDescs.addDatumVonFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(v.datumVon));
        }
    }

    protected void addDatumBisFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        if ( v.datumBisEnabled && v.datumBis != null ) {
            // Uses the same getDatumFQN column as the lower bound, so enabling both gives two
            // terms on one column.
            MesswertSelectorDescs.addDatumBisFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(v.datumBis));
        }
    }

    protected void addIntervallVonFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        if ( v.intervallVonEnabled && v.intervallVon != null ) {
            // The interval string is handed over unchanged; a null string is skipped even when
            // intervallVonEnabled is true.
            MesswertSelectorDescs.addIntervallVonFilter(sqlWhereTerm, getDatumFQN(), v.intervallVon);
        }
    }

    protected void addIntervallBisFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        if ( v.intervallBisEnabled && v.intervallBis != null ) {
            // Upper interval bound, against the same date column as the other three date filters.
            MesswertSelectorDescs.addIntervallBisFilter(sqlWhereTerm, getDatumFQN(), v.intervallBis);
        }
    }

    protected void addParameterListeFilter(
        final StringBuilder sqlWhereTermm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // List and group filters both target getParameterNrFQN and differ only in the helper and
        // in which number they pass.
        if ( v.parListeEnabled && v.parListe != null ) {
            MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, getParameterNrFQN(), v.parListeNr);
        }
    }

    protected void addParameterGruppeFilter(
        final StringBuilder sqlWhereTermm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        if ( v.parGruppeEnabled && v.parGruppe != null ) {
            MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, getParameterNrFQN(), v.parGruppeNr);
        }
    }

    protected void addOwkFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        if ( v.owkEnabled && v.owk != null ) {
            // The helper's last argument is always null here, so owkNr is the only value supplied;
            // the owk label serves only as the guard.
            MesswertSelectorDescs.addOwkBwpFilter(
                sqlWhereTerm, getMstNrFQN(), v.owkNr, null);
        }
    }

    protected void addTiefenRasterFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Unlike the other guards, this one tests the Integer trNr itself rather than the label
        // tr, and it uses getTiefeBereichFQN as the column.
        if ( v.trEnabled && v.trNr != null ) {
            MesswertSelectorDescs.addTiefenRasterFilter(
                sqlWhereTerm, getTiefeBereichFQN(), v.trNr);
        }
    }

    protected void addFlussgebietFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Only the flag is checked, so a null flussgebietNr is passed through together with
        // flussgebietNrNeg; flussgebietNrMod is not read by any filter.
        if ( v.flussgebietNrEnabled ) {
            MesswertSelectorDescs.addFlussgebietFilter(
                sqlWhereTerm, getMstNrFQN(), v.flussgebietNr, v.flussgebietNrNeg
            );
        }
    }

    protected void addDienststelleFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Same flag-only guard as the Flussgebiet filter, using zustDstNr and zustDstNrNeg against
        // getMstNrFQN.
        if ( v.zustDstNrEnabled ) {
            MesswertSelectorDescs.addDienststelleFilter(
                sqlWhereTerm, getMstNrFQN(), v.zustDstNr, v.zustDstNrNeg
            );
        }
    }

    protected void addMessprogrammSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Passes the parameter column, the date column, IGNORE_VALID_INTERVAL and the two null
        // bounds.
        if ( v.messprogrammSammlungEnabled && v.messprogrammSammlung != null ) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                getParameterNrFQN(),
                getDatumFQN(),
                v.messprogrammSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addStoffgruppeSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Identical to the Messprogramm filter except that stoffgruppeSammlungNr is passed.
        if ( v.stoffgruppeSammlungEnabled && v.stoffgruppeSammlung != null ) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                getParameterNrFQN(),
                getDatumFQN(),
                v.stoffgruppeSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addMessnetzSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Switches to the Probestellen helper and the getPnstNrFQN column; the date column and
        // null bounds stay the same.
        if ( v.messnetzSammlungEnabled && v.messnetzSammlung != null ) {
            MesswertSelectorDescs.addProbestellenSammlungFilter(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                getPnstNrFQN(),
                getDatumFQN(),
                v.messnetzSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addHitMessprogrammSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // Differs from addMessprogrammSammlungFilter only in passing HIT_VALID_INTERVAL instead of
        // IGNORE_VALID_INTERVAL, together with the hit number.
        if ( v.hitMessprogrammSammlungEnabled && v.hitMessprogrammSammlung != null ) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
                getParameterNrFQN(),
                getDatumFQN(),
                v.hitMessprogrammSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addHitStoffgruppeSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // HIT_VALID_INTERVAL counterpart of the Stoffgruppe filter.
        if ( v.hitStoffgruppeSammlungEnabled && v.hitStoffgruppeSammlung != null ) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
                getParameterNrFQN(),
                getDatumFQN(),
                v.hitStoffgruppeSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addHitMessnetzSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMesswertGueteSelectorValue v
    ) {
        // HIT_VALID_INTERVAL counterpart of the Messnetz filter, on the getPnstNrFQN column.
        if ( v.hitMessnetzSammlungEnabled && v.hitMessnetzSammlung != null ) {
            MesswertSelectorDescs.addProbestellenSammlungFilter(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
                getPnstNrFQN(),
                getDatumFQN(),
                v.hitMessnetzSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Mutable holder of the selection choices, grouped mostly as number, label and enabled
     * triples; the filter methods read the fields directly, and the final getters expose part of
     * them through CtrlSortableSelectorValue.
     */
    public static abstract class AbstractGewMesswertGueteSelectorValue implements CtrlSortableSelectorValue, Cloneable {

        /**
         * In each triple the number is what gets filtered on, the String must be non-null for the
         * filter to run, and the boolean switches it on.
         */
        public long mstMappeNr;
        public String mstMappe;
        public boolean mstMappeEnabled;

        public long pnstMappeNr;
        public String pnstMappe;
        public boolean pnstMappeEnabled;

        public Date datumVon;
        public boolean datumVonEnabled;

        public Date datumBis;
        public boolean datumBisEnabled;

        public String intervallVon;
        public boolean intervallVonEnabled;

        public String intervallBis;
        public boolean intervallBisEnabled;

        public long parListeNr;
        public String parListe;
        public boolean parListeEnabled;

        public long parGruppeNr;
        public String parGruppe;
        public boolean parGruppeEnabled;

        public String owkNr;
        public String owk;
        public boolean owkEnabled;

        /**
         * Boxed so that null can mean "no depth grid chosen"; addTiefenRasterFilter uses that null
         * as its guard.
         */
        public Integer trNr;
        public String tr;
        public boolean trEnabled;

        /**
         * No add...Filter method in this class reads this triple; it is reached through
         * getMessnetzNr, getMessnetz and isMessnetzEnabled.
         */
        public long messnetzNr;
        public String messnetz;
        public boolean messnetzEnabled;

        /**
         * Typed as Object and passed on without a cast; the Neg flag goes along to the helper.
         */
        public Object flussgebietNr;
        public boolean flussgebietNrEnabled;
        public boolean flussgebietNrNeg;
        public String flussgebietNrMod;

        public Object zustDstNr;
        public boolean zustDstNrEnabled;
        public boolean zustDstNrNeg;
        public String zustDstNrMod;

        public long messprogrammSammlungNr;
        public String messprogrammSammlung;
        public boolean messprogrammSammlungEnabled;

        public long stoffgruppeSammlungNr;
        public String stoffgruppeSammlung;
        public boolean stoffgruppeSammlungEnabled;

        public long messnetzSammlungNr;
        public String messnetzSammlung;
        public boolean messnetzSammlungEnabled;

        public long hitMessprogrammSammlungNr;
        public String hitMessprogrammSammlung;
        public boolean hitMessprogrammSammlungEnabled;

        public long hitStoffgruppeSammlungNr;
        public String hitStoffgruppeSammlung;
        public boolean hitStoffgruppeSammlungEnabled;

        public long hitMessnetzSammlungNr;
        public String hitMessnetzSammlung;
        public boolean hitMessnetzSammlungEnabled;

        /**
         * The getters are final, so a subclass cannot change what the interface reports for these
         * fields.
         */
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

        @Override
        public AbstractGewMesswertGueteSelectorValue clone() {
            try {
                // Object.clone makes a shallow copy, so datumVon and datumBis point at the same
                // Date objects as in the original, and mutating one Date affects both.
                return (AbstractGewMesswertGueteSelectorValue) super.clone();
            } catch ( CloneNotSupportedException exc ) {
                // Cannot be thrown while the class implements Cloneable; it is wrapped unchecked
                // so callers need no catch.
                throw new IllegalStateException(exc);
            }
        }

    }

}
