/*
 * Builds SQL WHERE conditions from a user's selector choices, which are held in the nested value
 * class as public fields. Each protected add…Filter method checks one enabled flag, and usually a
 * non-null label, on that value. If the filter is active, it passes the shared StringBuilder, a
 * column name from the inherited …FQN getters and the chosen number or value to a static helper in
 * MesswertSelectorDescs. A subclass supplies the concrete value through getSelectValue and decides
 * which filters to call and in what order, all on one builder. The reference time range is fixed
 * to null here, so the collection filters get no time bounds from this class.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractAppMesswertGueteStatistikenSelectorDesc extends AbstractMainSelectorDesc implements
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    /**
     * Narrows the inherited return type so that subclasses and callers can read the nested value's
     * public fields without a cast.
     */
    @Override
    public abstract AbstractAppMesswertGueteStatistikenSelectorValue getSelectValue();

    /**
     * Returns null and is final, so every collection filter below passes null as its range start
     * and no subclass can supply one.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    /**
     * Final and null, like the start bound, so the collection filters also receive null for the
     * range end.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    /**
     * The gate tests the label mstMappe, not mstMappeNr. The number is a primitive long that
     * cannot be null and is 0 until assigned, so a null label skips the filter even when the flag
     * is set.
     */
    protected void addMessstellenmappeFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.mstMappeEnabled && value.mstMappe != null) {
            MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
        }
    }

    /**
     * Uses the same flag-plus-label gate as the folder filter above, but hands pnstMappeNr to the
     * helper together with the getPnstNrFQN column.
     */
    protected void addProbestellenmappeFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.pnstMappeEnabled && value.pnstMappe != null) {
            MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), value.pnstMappeNr);
        }
    }

    /**
     * The list and group filters both pass getParameterNrFQN, so enabling both sends two
     * conditions on the same column to the builder.
     */
    protected void addParameterListeFilter(StringBuilder sqlWhereTermm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.parListeEnabled && value.parListe != null) {
            MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, getParameterNrFQN(), value.parListeNr);
        }
    }

    protected void addParameterGruppeFilter(StringBuilder sqlWhereTermm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.parGruppeEnabled && value.parGruppe != null) {
            MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, getParameterNrFQN(), value.parGruppeNr);
        }
    }

    /**
     * Unlike the other filters, this one has no null check. zustDstNr is an Object and goes to the
     * helper unchanged, together with the zustDstNrNeg flag, whenever zustDstNrEnabled is true.
     */
    protected void addDienststelleFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.zustDstNrEnabled) {
            MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
        }
    }

    /**
     * Passes IGNORE_VALID_INTERVAL with the parameter and date columns and the two null bounds
     * from the final getters above.
     */
    protected void addMessprogrammSammlungFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.messprogrammSammlungEnabled && value.messprogrammSammlung != null) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                    getParameterNrFQN(), getDatzeitFQN(), value.messprogrammSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Counterpart of the collection filter above for Probestellen: the same helper arguments, but
     * keyed on the getPnstNrFQN column instead of the parameter column.
     */
    protected void addMessnetzSammlungFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.messnetzSammlungEnabled && value.messnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                    getPnstNrFQN(), getDatzeitFQN(), value.messnetzSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Differs from addMessprogrammSammlungFilter only in passing HIT_VALID_INTERVAL and reading
     * the hit… fields.
     */
    protected void addHitMessprogrammSammlungFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.hitMessprogrammSammlungEnabled && value.hitMessprogrammSammlung != null) {
            MesswertSelectorDescs.addMessgroessenSammlungFilter(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
                    getParameterNrFQN(), getDatzeitFQN(), value.hitMessprogrammSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Differs from addMessnetzSammlungFilter only in passing HIT_VALID_INTERVAL and reading the
     * hit… fields.
     */
    protected void addHitMessnetzSammlungFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.hitMessnetzSammlungEnabled && value.hitMessnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
                    getPnstNrFQN(), getDatzeitFQN(), value.hitMessnetzSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Converts datumVon through the inherited dateCd.storeValue before handing it on, so the
     * helper receives whatever storeValue returns rather than the Date object.
     */
    protected void addDatumVonFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.datumVonEnabled && value.datumVon != null) {
            MesswertSelectorDescs.addDatumVonFilter(sqlWhereTerm, getDatzeitFQN(), this.dateCd.storeValue(value.datumVon));
        }
    }

    /**
     * Converts the upper date bound through dateCd.storeValue, as the lower bound does, and
     * matches it against the same getDatzeitFQN column.
     */
    protected void addDatumBisFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.datumBisEnabled && value.datumBis != null) {
            MesswertSelectorDescs.addDatumBisFilter(sqlWhereTerm, getDatzeitFQN(), this.dateCd.storeValue(value.datumBis));
        }
    }

    /**
     * intervallVon is a String and is passed as is, without the dateCd conversion the Date filters
     * apply, although it targets the same date column.
     */
    protected void addIntervallVonFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.intervallVonEnabled && value.intervallVon != null) {
            MesswertSelectorDescs.addIntervallVonFilter(sqlWhereTerm, getDatzeitFQN(), value.intervallVon);
        }
    }

    protected void addIntervallBisFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.intervallBisEnabled && value.intervallBis != null) {
            MesswertSelectorDescs.addIntervallBisFilter(sqlWhereTerm, getDatzeitFQN(), value.intervallBis);
        }
    }

    /**
     * Passes owkNr, a String, with the mst column; the fourth argument to addOwkBwpFilter is
     * always null in this class.
     */
    protected void addOwkFilter(StringBuilder sqlWhereTerm, AbstractAppMesswertGueteStatistikenSelectorValue value) {
        if (value.owkEnabled && value.owk != null) {
            MesswertSelectorDescs.addOwkBwpFilter(sqlWhereTerm, getMstNrFQN(), value.owkNr, null);
        }
    }

    /**
     * Holds the selector state. Most groups are a number, a label and an enabled flag. The date
     * and interval groups have no number, and the Dienststelle group adds a negation flag and a
     * mod string. The final getters below expose the mst folder, messnetz, parameter list and
     * parameter group for CtrlSortableSelectorValue.
     */
    public abstract static class AbstractAppMesswertGueteStatistikenSelectorValue implements CtrlSortableSelectorValue {

        /**
         * Read by the filter only when mstMappe is non-null; as a primitive long it is 0 until
         * assigned.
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

        public long messnetzNr;
        public String messnetz;
        public boolean messnetzEnabled;

        /**
         * Typed as Object and passed unchanged to addDienststelleFilter, so it may hold whatever
         * that helper accepts.
         */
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
         * These getters only return fields and are final, so code using CtrlSortableSelectorValue
         * sees the same values that the filter methods read directly.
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
