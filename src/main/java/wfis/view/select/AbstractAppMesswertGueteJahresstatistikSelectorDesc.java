/*
 * Provides an abstract selector description for yearly Messwert Güte statistics. Its protected
 * helpers each turn one part of the nested value object into a where condition. Each helper gates
 * on an enabled flag and, except the Dienststelle helper, on a non-null name, then hands the
 * shared StringBuilder, a column name from an inherited FQN getter and the selected number to
 * MesswertSelectorDescs. Both reference-time bounds are fixed to null and passed into every
 * collection filter. The collection helpers differ from the Messreihe variant because they also
 * pass the date column from getDatzeitFQN.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractAppMesswertGueteJahresstatistikSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    /**
     * Narrows the inherited return type to the value class below, so callers read its fields
     * without casting.
     */
    @Override
    public abstract AbstractAppMesswertGueteJahresstatistikSelectorValue getSelectValue();

    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null; // keine Zeitgrenze
    }

    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null; // keine Zeitgrenze
    }

    /**
     * Matches mstMappeNr against the column from getMstNrFQN; a long cannot be null, so only the
     * name shows whether a Mappe is chosen.
     */
    protected void addMessstellenmappeFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.mstMappeEnabled && value.mstMappe != null) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
        }
    }

    /**
     * Like the Messstellenmappe helper, but uses pnstMappeNr and the column from getPnstNrFQN.
     */
    protected void addProbestellenmappeFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.pnstMappeEnabled && value.pnstMappe != null) {
            MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), value.pnstMappeNr);
        }
    }

    /**
     * Parameter list and parameter group both filter the parameter column; only the number and the
     * helper called differ.
     */
    protected void addParameterListeFilter(final StringBuilder sqlWhereTermm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.parListeEnabled && value.parListe != null) {
            MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, this.getParameterNrFQN(), value.parListeNr);
        }
    }

    protected void addParameterGruppeFilter(final StringBuilder sqlWhereTermm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.parGruppeEnabled && value.parGruppe != null) {
            MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, this.getParameterNrFQN(), value.parGruppeNr);
        }
    }

    /**
     * The only helper here without a null check: zustDstNr is an untyped Object passed through
     * as-is, and zustDstNrNeg is forwarded to control negation of the condition. The condition is
     * anchored on the column from getMstNrFQN.
     */
    protected void addDienststelleFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.zustDstNrEnabled) {
            MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
        }
    }

    /**
     * Passes the date column as well as the parameter column, with IGNORE_VALID_INTERVAL. Compare
     * addHitMessprogrammSammlungFilter, which reads the hit triple and uses HIT_VALID_INTERVAL but
     * is otherwise identical.
     */
    protected void addMessprogrammSammlungFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.messprogrammSammlungEnabled && value.messprogrammSammlung != null) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL, getParameterNrFQN(), getDatzeitFQN(), value.messprogrammSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Same pattern on the sampling-point column from getPnstNrFQN, again with
     * IGNORE_VALID_INTERVAL and no time bounds.
     */
    protected void addMessnetzSammlungFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.messnetzSammlungEnabled && value.messnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL, getPnstNrFQN(), getDatzeitFQN(), value.messnetzSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Reads hitMessprogrammSammlung rather than messprogrammSammlung. Both helpers can be called
     * on one builder, so the conditions they add can combine.
     */
    protected void addHitMessprogrammSammlungFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.hitMessprogrammSammlungEnabled && value.hitMessprogrammSammlung != null) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getParameterNrFQN(), getDatzeitFQN(), value.hitMessprogrammSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Counterpart of addMessnetzSammlungFilter for the hit triple, switching to
     * HIT_VALID_INTERVAL.
     */
    protected void addHitMessnetzSammlungFilter(final StringBuilder sqlWhereTerm,
            final AbstractAppMesswertGueteJahresstatistikSelectorValue value) {
        if (value.hitMessnetzSammlungEnabled && value.hitMessnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getPnstNrFQN(), getDatzeitFQN(), value.hitMessnetzSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Holds the selection as public triples of number, name and enabled flag, plus the
     * Dienststelle fields. The final getters cover only the mstMappe, messnetz, parListe and
     * parGruppe triples; the helpers above read the remaining fields directly.
     */
    public static abstract class AbstractAppMesswertGueteJahresstatistikSelectorValue implements CtrlSortableSelectorValue {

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
        /**
         * Declared as Object, so any type reaches addDienststelleFilter unchanged; interpreting it
         * is left to MesswertSelectorDescs.
         */
        public Object zustDstNr;
        public boolean zustDstNrEnabled;
        /**
         * When true, forwarded to addDienststelleFilter as its negation argument.
         */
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
