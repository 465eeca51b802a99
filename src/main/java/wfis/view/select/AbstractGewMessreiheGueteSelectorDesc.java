/*
 * Builds SQL WHERE conditions for measurement-series selections from the collection choices held
 * in the nested value class. Each of the three filters checks the enabled flag and a non-null
 * label. It then calls a …WithoutDate or …WithoutDatum helper in MesswertSelectorDescs, so no date
 * column is passed, only a number column and the collection number. The reference bounds are fixed
 * to null here, and a subclass provides the concrete value through getSelectValue.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

public abstract class AbstractGewMessreiheGueteSelectorDesc extends AbstractMainSelectorDesc implements
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    /**
     * Narrows the inherited return type so that the filters can read this value class's fields
     * without a cast.
     */
    @Override
    public abstract AbstractGewMessreiheGueteSelectorValue getSelectValue();

    /**
     * Returns null and is final, so every filter in this class passes null as the range start to
     * its helper.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeFrom() {
        return null;
    }

    /**
     * Final and null as well, so the helpers also always receive null for the range end.
     */
    @Override
    protected final Date getAdjustedReferenceTimeRangeUntil() {
        return null;
    }

    /**
     * Passes IGNORE_VALID_INTERVAL, the parameter column and messprogrammSammlungNr. There is no
     * date column, unlike the date-aware helpers that other selectors use.
     */
    protected void addMessprogrammSammlungFilter(StringBuilder sqlWhereTerm, AbstractGewMessreiheGueteSelectorValue value) {
        if (value.messprogrammSammlungEnabled && value.messprogrammSammlung != null) {
            MesswertSelectorDescs.addMessgroessenSammlungFilterWithoutDate(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                    getParameterNrFQN(), value.messprogrammSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Uses the Probestellen helper without a date column and matches messnetzSammlungNr against
     * getPnstNrFQN.
     */
    protected void addMessnetzSammlungFilter(StringBuilder sqlWhereTerm, AbstractGewMessreiheGueteSelectorValue value) {
        if (value.messnetzSammlungEnabled && value.messnetzSammlung != null) {
            MesswertSelectorDescs.addProbestellenSammlungFilterWithoutDatum(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                    getPnstNrFQN(), value.messnetzSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Calls the same helper with the same parameter column as the Messprogramm filter, and differs
     * only in reading the stoffgruppeSammlung fields. If both are enabled, two collection
     * conditions on that column reach the builder.
     */
    protected void addStoffgruppeSammlungFilter(StringBuilder sqlWhereTerm, AbstractGewMessreiheGueteSelectorValue value) {
        if (value.stoffgruppeSammlungEnabled && value.stoffgruppeSammlung != null) {
            MesswertSelectorDescs.addMessgroessenSammlungFilterWithoutDate(sqlWhereTerm,
                    MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
                    getParameterNrFQN(), value.stoffgruppeSammlungNr,
                    getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
        }
    }

    /**
     * Public state for this selector, grouped as number, label and enabled flag, with no date or
     * Dienststelle fields. The final getters below expose the mst folder, messnetz, parameter list
     * and parameter group.
     */
    public abstract static class AbstractGewMessreiheGueteSelectorValue implements CtrlSortableSelectorValue {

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

        /**
         * The getters only return fields and are final, so subclasses cannot change what
         * CtrlSortableSelectorValue reports.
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
