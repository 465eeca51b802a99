/*
 * Builds SQL WHERE conditions for combined samples from the choices held in the nested value
 * class. Each protected add…Filter method checks that choice's enabled flag, and for most filters
 * a non-null label. It then passes the shared StringBuilder, a column name from the inherited …FQN
 * getters and the chosen value to a static helper in MesswertSelectorDescs. A subclass provides
 * the value through getSelectValue and chooses which filters to call on one builder. The
 * collection filters use the ForKombiProbe helper variant, which takes the date-from column and
 * the kombi number column, and they receive null time bounds from the final getters here.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractGewKombiProbeSelectorDesc extends AbstractMainSelectorDesc implements
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    /**
     * Narrows the inherited return type so that the filters and subclasses can use the Kombi
     * value's fields directly.
     */
    @Override
    public abstract AbstractGewKombiProbeSelectorValue getSelectValue();

    /**
     * Returns null and is final, so both collection filters in this class always pass null as the
     * range start.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    /**
     * Final and null, like the start bound, so the collection filters also pass null for the range
     * end.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    /**
     * Gated on the label instead of the primitive mstMappeNr, which cannot be null; the number is
     * then matched against the mst column.
     */
    protected void addMessstellenmappeFilter(StringBuilder sqlWhereTerm, AbstractGewKombiProbeSelectorValue value) {
        if (value.mstMappeEnabled && value.mstMappe != null) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
        }
    }

    /**
     * Passes owkNr with the mst column, and always null as the last argument to addOwkBwpFilter.
     */
    protected void addOwkFilter(StringBuilder sqlWhereTerm, AbstractGewKombiProbeSelectorValue value) {
        if (value.owkEnabled && value.owk != null) {
            MesswertSelectorDescs.addOwkBwpFilter(sqlWhereTerm, getMstNrFQN(), value.owkNr, null);
        }
    }

    /**
     * Needs only the enabled flag. flussgebietNr is an Object passed unchanged, with
     * flussgebietNrNeg, so a null value still reaches the helper when the flag is set.
     */
    protected void addFlussgebietFilter(StringBuilder sqlWhereTerm, AbstractGewKombiProbeSelectorValue value) {
        if (value.flussgebietNrEnabled) {
            MesswertSelectorDescs.addFlussgebietFilter(sqlWhereTerm, getMstNrFQN(), value.flussgebietNr, value.flussgebietNrNeg);
        }
    }

    /**
     * Follows the same pattern as the Flussgebiet filter: no null check, the Object value plus its
     * negation flag, on the mst column.
     */
    protected void addDienststelleFilter(StringBuilder sqlWhereTerm, AbstractGewKombiProbeSelectorValue value) {
        if (value.zustDstNrEnabled) {
            MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
        }
    }

    /**
     * Unlike the single-measurement selectors, this passes getDatumVonFQN as the date column and
     * appends getKombiNrFQN as the last argument. No pnst column is given to the helper.
     */
    protected void addMessnetzSammlungFilter(StringBuilder sqlWhereTerm, AbstractGewKombiProbeSelectorValue value) {
        if (value.messnetzSammlungEnabled && value.messnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilterForKombiProbe(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                    getDatumVonFQN(), value.messnetzSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil(), getKombiNrFQN());
        }
    }

    /**
     * Identical to addMessnetzSammlungFilter except for HIT_VALID_INTERVAL and the hit… fields.
     */
    protected void addHitMessnetzSammlungFilter(StringBuilder sqlWhereTerm, AbstractGewKombiProbeSelectorValue value) {
        if (value.hitMessnetzSammlungEnabled && value.hitMessnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilterForKombiProbe(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
                    getDatumVonFQN(), value.hitMessnetzSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil(), getKombiNrFQN());
        }
    }

    /**
     * Holds the combined-sample selector state as public field groups: a number, a label and an
     * enabled flag, plus negation and mod fields for Flussgebiet and Dienststelle. The final
     * getters below report the mst folder, messnetz, parameter list and parameter group.
     */
    public abstract static class AbstractGewKombiProbeSelectorValue implements CtrlSortableSelectorValue {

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
         * An Integer rather than a primitive, so it can be null, unlike most number fields here.
         */
        public Integer trNr;
        public String tr;
        public boolean trEnabled;

        public long messnetzNr;
        public String messnetz;
        public boolean messnetzEnabled;

        /**
         * An Object passed as is to addFlussgebietFilter, with flussgebietNrNeg alongside it.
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
         * The or/and parameter numbers are boxed Long values and so may be null, whereas the other
         * folder numbers are primitive longs that default to 0.
         */
        public Long orParMappeNr;
        public String orParMappe;
        public boolean orParMappeEnabled;

        public Long andParMappeNr;
        public String andParMappe;
        public boolean andParMappeEnabled;

        public Long orParGruppeNr;
        public String orParGruppe;
        public boolean orParGruppeEnabled;

        public Long andParGruppeNr;
        public String andParGruppe;
        public boolean andParGruppeEnabled;

        /**
         * These final getters only return fields, so CtrlSortableSelectorValue callers see exactly
         * the values that the filters read.
         */
        @Override
        public final long getMstMappeNr() {
            return this.mstMappeNr;
        }

        @Override
        public final String getMstMappe() {
            return this.mstMappe;
        }

        @Override
        public final boolean isMstMappeEnabled() {
            return this.mstMappeEnabled;
        }

        @Override
        public final long getMessnetzNr() {
            return this.messnetzNr;
        }

        @Override
        public final String getMessnetz() {
            return this.messnetz;
        }

        @Override
        public final boolean isMessnetzEnabled() {
            return this.messnetzEnabled;
        }

        @Override
        public final long getParListeNr() {
            return this.parListeNr;
        }

        @Override
        public final String getParListe() {
            return this.parListe;
        }

        @Override
        public final boolean isParListeEnabled() {
            return this.parListeEnabled;
        }

        @Override
        public final long getParGruppeNr() {
            return this.parGruppeNr;
        }

        @Override
        public final String getParGruppe() {
            return this.parGruppe;
        }

        @Override
        public final boolean isParGruppeEnabled() {
            return this.parGruppeEnabled;
        }

    }

}
