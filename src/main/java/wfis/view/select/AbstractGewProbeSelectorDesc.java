/*
 * Turns the choices held in an AbstractGewProbeSelectorValue into SQL filter terms for sample
 * (Probe) queries. Each add...Filter method checks the matching enabled flag on the value, and
 * usually also that a selection is present. It then appends a condition to the caller's shared
 * StringBuilder through a static helper in MesswertSelectorDescs. Column names come from the
 * qualified-name getters of AbstractMainSelectorDesc, resolved against the current view model.
 * Subclasses supply the value object through getSelectValue and decide which filters to call and
 * in what order.
 */
package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

/**
 * Subclasses must implement getSelectValue; the filter helpers never read it themselves but take
 * the value object as a parameter, so the caller decides which value instance the terms are built
 * from.
 */
public abstract class AbstractGewProbeSelectorDesc extends AbstractMainSelectorDesc implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;

	protected AbstractGewProbeSelectorDesc() {
		//@formatter:off
	}
	//@formatter:on

	/**
	 * create SelectorValue object
	 *
	 * @return the selectorValue to fill the combo boxes or null
	 */
	@Override
	public abstract AbstractGewProbeSelectorValue getSelectValue();

	/**
	 * Final and always null, so no subclass can supply a reference range; every collection filter
	 * below passes null for both the lower and upper bound.
	 */
	@Override
	protected final Date getAdjustedReferenceTimeRangeFrom() {
		return null;
	}

	/**
	 * Same as the lower bound: fixed to null and final.
	 */
	@Override
	protected final Date getAdjustedReferenceTimeRangeUntil() {
		return null;
	}

	/**
	 * select a measurement station mapping
	 */
	protected void addMessstellenmappeFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		// The guard checks the display name mstMappe, but the filter uses the number mstMappeNr;
		// because the number is a primitive long it cannot signal "nothing chosen", so the
		// non-null name serves as that test.
		if (value.mstMappeEnabled && (value.mstMappe != null)) {
			MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
		}
	}

	/**
	 * select a probe station mapping
	 */
	protected void addProbestellenmappeFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.pnstMappeEnabled && (value.pnstMappe != null)) {
			MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), value.pnstMappeNr);
		}
	}

	/**
	 * select probes sampled after a specific date
	 */
	protected void addDatumVonFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.datumVonEnabled && (value.datumVon != null)) {
			// The Date is turned into its stored form with the inherited dateCd.storeValue before
			// it is handed over as the lower bound on the DATUM column.
			MesswertSelectorDescs.addDatumVonFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(value.datumVon));
		}
	}

	/**
	 * select probes sampled before a specific date
	 */
	protected void addDatumBisFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.datumBisEnabled && (value.datumBis != null)) {
			// Same conversion as the lower bound, applied to the upper bound datumBis on the same
			// DATUM column.
			MesswertSelectorDescs.addDatumBisFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(value.datumBis));
		}
	}

	/**
	 * Unlike the date bounds, the interval bound is a String and is passed through unchanged,
	 * still against the DATUM column.
	 */
	protected void addIntervallVonFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.intervallVonEnabled && (value.intervallVon != null)) {
			MesswertSelectorDescs.addIntervallVonFilter(sqlWhereTerm, getDatumFQN(), value.intervallVon);
		}
	}

	protected void addIntervallBisFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.intervallBisEnabled && (value.intervallBis != null)) {
			MesswertSelectorDescs.addIntervallBisFilter(sqlWhereTerm, getDatumFQN(), value.intervallBis);
		}
	}

	/**
	 * Filters on the PARAMETER_NR column by list number; the name parListe only serves as the
	 * "something chosen" test.
	 */
	protected void addParameterListeFilter(final StringBuilder sqlWhereTermm, final AbstractGewProbeSelectorValue value) {
		if (value.parListeEnabled && (value.parListe != null)) {
			MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, getParameterNrFQN(), value.parListeNr);
		}
	}

	/**
	 * Same pattern as the parameter list, but with the group number parGruppeNr on PARAMETER_NR.
	 */
	protected void addParameterGruppeFilter(final StringBuilder sqlWhereTermm, final AbstractGewProbeSelectorValue value) {
		if (value.parGruppeEnabled && (value.parGruppe != null)) {
			MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, getParameterNrFQN(), value.parGruppeNr);
		}
	}

	protected void addOwkFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.owkEnabled && (value.owk != null)) {
			// Uses the combined OWK/BWP helper with only the OWK key; the final argument is null,
			// and the filter applies to the MST_NR column.
			MesswertSelectorDescs.addOwkBwpFilter(sqlWhereTerm, getMstNrFQN(), value.owkNr, null);
		}
	}

	protected void addTiefenRasterFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		// Here the guard tests the number trNr itself, which is a boxed Integer and can be null,
		// rather than the display name tr.
		if (value.trEnabled && (value.trNr != null)) {
			MesswertSelectorDescs.addTiefenRasterFilter(sqlWhereTerm, getTiefeBereichFQN(), value.trNr);
		}
	}

	protected void addFlussgebietFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		// Only the flag is checked; flussgebietNr is an untyped Object and is passed on together
		// with the flussgebietNrNeg flag exactly as stored.
		if (value.flussgebietNrEnabled) {
			MesswertSelectorDescs.addFlussgebietFilter(sqlWhereTerm, getMstNrFQN(), value.flussgebietNr, value.flussgebietNrNeg);
		}
	}

	protected void addDienststelleFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		// Same shape as the Flussgebiet filter: the flag alone gates it, and zustDstNr and
		// zustDstNrNeg go through unchanged on MST_NR.
		if (value.zustDstNrEnabled) {
			MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
		}
	}

	protected void addOrParMappeFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		// The four Or/And parameter filters pass no column name to their helpers; their numbers
		// are boxed Long, so a set name with a null number still reaches the helper.
		if (value.orParMappeEnabled && (value.orParMappe != null)) {
			MesswertSelectorDescs.addOrParMappe(sqlWhereTerm, value.orParMappeNr);
		}
	}

	protected void addAndParMappeFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.andParMappeEnabled && (value.andParMappe != null)) {
			MesswertSelectorDescs.addAndParMappe(sqlWhereTerm, value.andParMappeNr);
		}
	}

	protected void addOrParGruppeFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.orParGruppeEnabled && (value.orParGruppe != null)) {
			MesswertSelectorDescs.addOrParGruppe(sqlWhereTerm, value.orParGruppeNr);
		}
	}

	protected void addAndParGruppeFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.andParGruppeEnabled && (value.andParGruppe != null)) {
			MesswertSelectorDescs.addAndParGruppe(sqlWhereTerm, value.andParGruppeNr);
		}
	}

	protected void addMessprogrammSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.messprogrammSammlungEnabled && (value.messprogrammSammlung != null)) {
			// IGNORE_VALID_INTERVAL is what separates this and the next two collection filters
			// from the hit variants, which pass HIT_VALID_INTERVAL with otherwise the same
			// arguments.
			MesswertSelectorDescs.addMessgroessenSammlungFilterForProbe(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL, getDatumFQN(),
					value.messprogrammSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil(), getProbNrFQN());
		}
	}

	protected void addStoffgruppeSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.stoffgruppeSammlungEnabled && (value.stoffgruppeSammlung != null)) {
			MesswertSelectorDescs.addMessgroessenSammlungFilterForProbe(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL, getDatumFQN(),
					value.stoffgruppeSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil(), getProbNrFQN());

		}
	}

	protected void addMessnetzSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.messnetzSammlungEnabled && (value.messnetzSammlung != null)) {
			// The station collection helper takes PNST_NR before DATUM and, unlike the other two
			// collection filters, no PROB_NR column.
			MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL, getPnstNrFQN(),
					getDatumFQN(), value.messnetzSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
		}
	}

	protected void addHitMessprogrammSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.hitMessprogrammSammlungEnabled && (value.hitMessprogrammSammlung != null)) {
			// HIT_VALID_INTERVAL counterpart of the Messprogramm collection filter; the time
			// bounds are still the null values from the final getters.
			MesswertSelectorDescs.addMessgroessenSammlungFilterForProbe(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getDatumFQN(),
					value.hitMessprogrammSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil(), getProbNrFQN());
		}
	}

	protected void addHitStoffgruppeSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.hitStoffgruppeSammlungEnabled && (value.hitStoffgruppeSammlung != null)) {
			MesswertSelectorDescs.addMessgroessenSammlungFilterForProbe(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getDatumFQN(),
					value.hitStoffgruppeSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil(), getProbNrFQN());
		}
	}

	protected void addHitMessnetzSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractGewProbeSelectorValue value) {
		if (value.hitMessnetzSammlungEnabled && (value.hitMessnetzSammlung != null)) {
			MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm, MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL, getPnstNrFQN(),
					getDatumFQN(), value.hitMessnetzSammlungNr, getAdjustedReferenceTimeRangeFrom(), getAdjustedReferenceTimeRangeUntil());
		}
	}

	/**
	 * Public mutable state of the selection, grouped per criterion as a number, a display name and
	 * an Enabled flag; setEnabled in the parent class finds the flags by the Enabled suffix, so a
	 * new flag must sit next to a field named without that suffix.
	 */
	protected static abstract class AbstractGewProbeSelectorValue implements CtrlSortableSelectorValue {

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

		/**
		 * OWK is the only criterion keyed by a String number instead of a numeric one.
		 */
		public String owkNr;
		public String owk;
		public boolean owkEnabled;

		public Integer trNr;
		public String tr;
		public boolean trEnabled;

		public long messnetzNr;
		public String messnetz;
		public boolean messnetzEnabled;

		/**
		 * Flussgebiet and Dienststelle keep an untyped key plus a negation flag; their Mod strings
		 * are not read by any filter shown here.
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
		 * Boxed Longs, unlike the primitive numbers above, so these four numbers can be null.
		 */
		public java.lang.Long orParMappeNr;
		public java.lang.String orParMappe;
		public boolean orParMappeEnabled;

		public java.lang.Long andParMappeNr;
		public java.lang.String andParMappe;
		public boolean andParMappeEnabled;

		public java.lang.Long orParGruppeNr;
		public java.lang.String orParGruppe;
		public boolean orParGruppeEnabled;

		public java.lang.Long andParGruppeNr;
		public java.lang.String andParGruppe;
		public boolean andParGruppeEnabled;

		//@formatter:off
		@Override
		public final long getMstMappeNr() { return mstMappeNr; }

		/**
		 * Each getter is final and returns its field unchanged, meeting the
		 * CtrlSortableSelectorValue contract for the mappe, messnetz, list and group criteria.
		 */
		@Override
		public final String getMstMappe() { return mstMappe; }

		@Override
		public final boolean isMstMappeEnabled() { return mstMappeEnabled; }

		@Override
		public final long getMessnetzNr() { return messnetzNr; }

		@Override
		public final String getMessnetz() { return messnetz; }

		@Override
		public final boolean isMessnetzEnabled() { return messnetzEnabled; }

		@Override
		public final long getParListeNr() { return parListeNr; }

		@Override
		public final String getParListe() { return parListe; }

		@Override
		public final boolean isParListeEnabled() { return parListeEnabled; }

		@Override
		public final long getParGruppeNr() { return parGruppeNr; }

		@Override
		public final String getParGruppe() { return parGruppe; }

		@Override
		public final boolean isParGruppeEnabled() { return parGruppeEnabled; } }
	//@formatter:on
	
}
