/*
 * Provides four guarded filter steps that a subclass combines on a shared StringBuilder, reading
 * the choices from the nested AbstractGewMstSelectorValue. Each step delegates to a
 * MesswertSelectorDescs helper with the getMstNrFQN column. The steps keep no state and share only
 * the builder they are given, so the call order sets the order of terms. The final reference-time
 * overrides return null, so the collection step always receives two null bounds.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractGewMstSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L;

    /**
     * Narrowed to the nested value class, which the four filters read field by field.
     */
    @Override
    public abstract AbstractGewMstSelectorValue getSelectValue();

    /**
     * Final null bounds; addMessnetzSammlungFilter passes this and
     * getAdjustedReferenceTimeRangeUntil unchanged.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    protected void addOwkFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMstSelectorValue v
    ) {
        // Requires both owkEnabled and a non-null owk label; the helper's last argument is always
        // null, so only owkNr is supplied.
        if ( v.owkEnabled && v.owk != null ) {
            MesswertSelectorDescs.addOwkBwpFilter(
                sqlWhereTerm, getMstNrFQN(), v.owkNr, null);
        }
    }

    protected void addFlussgebietFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMstSelectorValue v
    ) {
        // Only the flag is checked, so a null flussgebietNr still reaches the helper, along with
        // flussgebietNrNeg.
        if ( v.flussgebietNrEnabled ) {
            MesswertSelectorDescs.addFlussgebietFilter(
                sqlWhereTerm, getMstNrFQN(), v.flussgebietNr, v.flussgebietNrNeg
            );
        }
    }

    protected void addMessnetzSammlungFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMstSelectorValue v
    ) {
        // Uses the WithoutDatum helper keyed on getMstNrFQN, so no date column is handed over.
        if ( v.messnetzSammlungEnabled && v.messnetzSammlung != null ) {
            MesswertSelectorDescs.addProbestellenSammlungFilterWithoutDatum(
                sqlWhereTerm,
                MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                getMstNrFQN(),
                v.messnetzSammlungNr,
                getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    protected void addMessstellenmappeFilter(
        final StringBuilder sqlWhereTerm,
        final AbstractGewMstSelectorValue v
    ) {
        // The label is only a guard. Example: mstMappeEnabled true, mstMappe "x", mstMappeNr 7
        // passes 7; with mstMappe null nothing is added.
        if ( v.mstMappeEnabled && v.mstMappe != null ) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), v.mstMappeNr);
        }
    }

    /**
     * Public mutable fields grouped as number, label and enabled triples; the filters in this
     * class read only the owk, Flussgebiet, Messnetz-Sammlung and Messstellenmappe groups.
     */
    public static abstract class AbstractGewMstSelectorValue implements CtrlSortableSelectorValue {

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

        public String owkNr;
        public String owk;
        public boolean owkEnabled;

        /**
         * Held as Object and passed on uncast; flussgebietNrMod is not read by the filters here.
         */
        public Object flussgebietNr;
        public boolean flussgebietNrEnabled;
        public boolean flussgebietNrNeg;
        public String flussgebietNrMod;

        /**
         * Final getters fix what the CtrlSortableSelectorValue interface reports for the Mappe,
         * Messnetz and parameter fields.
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

    }

}
