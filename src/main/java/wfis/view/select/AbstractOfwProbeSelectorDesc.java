package wfis.view.select;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.util.Date;

import xcnf.core.context.ViewContext;

/**
 * Abstract selector desc.
 */
public abstract class AbstractOfwProbeSelectorDesc extends AbstractMainSelectorDesc
	implements AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{
	/**
	 * Serial UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public abstract AbstractOfwProbeSelectorValue getSelectValue();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Date getAdjustedReferenceTimeRangeFrom()
	{
		// The override is final and always yields null, so no subclass can supply a reference time
		// range; both collection filters below pass this null on as the range start.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Date getAdjustedReferenceTimeRangeUntil()
	{
		// Same as the start: always null, and final, so the collection filters never receive a
		// range end.
		return null;
	}

	// -- large filters ---------------------------------------------------------------------

	/**
	 * Adds the messstellen mappe filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addMessstellenmappeFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		// Every filter here follows one rule: it is added only when its enabled flag is set and
		// its label is non-null. The numeric key goes into the SQL, while the label only acts as a
		// guard, so clearing the label switches the filter off even while it is enabled.
		if (value.mstMappeEnabled && value.mstMappe != null)
		{
			MesswertSelectorDescs.addMessstellenmappeFilter(sqlWhereTerm, getMstNrFQN(), value.mstMappeNr);
		}
	}

	/**
	 * Adds the probestellen mappe filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addProbestellenmappeFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.pnstMappeEnabled && value.pnstMappe != null)
		{
			MesswertSelectorDescs.addProbestellenmappeFilter(sqlWhereTerm, getPnstNrFQN(), value.pnstMappeNr);
		}
	}

	/**
	 * Adds the datum von filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addDatumVonFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.datumVonEnabled && value.datumVon != null)
		{
			// The date is converted through dateCd before it reaches the SQL helper.
			MesswertSelectorDescs.addDatumVonFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(value.datumVon));
		}
	}

	/**
	 * Adds the datum bis filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addDatumBisFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.datumBisEnabled && value.datumBis != null)
		{
			MesswertSelectorDescs.addDatumBisFilter(sqlWhereTerm, getDatumFQN(), dateCd.storeValue(value.datumBis));
		}
	}

	/**
	 * Adds the intervall von filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addIntervallVonFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.intervallVonEnabled && value.intervallVon != null)
		{
			// Unlike the date filters, the interval bound is handed over as the raw string.
			MesswertSelectorDescs.addIntervallVonFilter(sqlWhereTerm, getDatumFQN(), value.intervallVon);
		}
	}

	/**
	 * Adds the intervall bis filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addIntervallBisFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.intervallBisEnabled && value.intervallBis != null)
		{
			MesswertSelectorDescs.addIntervallBisFilter(sqlWhereTerm, getDatumFQN(), value.intervallBis);
		}
	}

	/**
	 * Adds the parameter liste filter.
	 *
	 * @param sqlWhereTermm the sql where term
	 * @param value the select value
	 */
	protected void addParameterListeFilter(final StringBuilder sqlWhereTermm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.parListeEnabled && value.parListe != null)
		{
			MesswertSelectorDescs.addParameterListeFilter(sqlWhereTermm, getParameterNrFQN(), value.parListeNr);
		}
	}

	/**
	 * Adds the parameter gruppe filter.
	 *
	 * @param sqlWhereTermm the sql where term
	 * @param value the select value
	 */
	protected void addParameterGruppeFilter(final StringBuilder sqlWhereTermm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.parGruppeEnabled && value.parGruppe != null)
		{
			MesswertSelectorDescs.addParameterGruppeFilter(sqlWhereTermm, getParameterNrFQN(), value.parGruppeNr);
		}
	}

	/**
	 * Adds the OWK filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addOwkFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.owkEnabled && value.owk != null)
		{
			// Null is passed as the last argument, so only owkNr is supplied to the combined
			// helper.
			MesswertSelectorDescs.addOwkBwpFilter(sqlWhereTerm, getMstNrFQN(), value.owkNr, null);
		}
	}

	/**
	 * Adds the tiefen raster filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addTiefenRasterFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		// This guard checks the key trNr instead of the label tr, because trNr is a nullable
		// Integer and the label is not used.
		if (value.trEnabled && value.trNr != null)
		{
			MesswertSelectorDescs.addTiefenRasterFilter(sqlWhereTerm, getTiefeBereichFQN(), value.trNr);
		}
	}

	/**
	 * Adds the flussgebiet filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addFlussgebietFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		// There is no null check here: when the filter is enabled, flussgebietNr reaches the
		// helper as is, together with the negation flag.
		if (value.flussgebietNrEnabled)
		{
			MesswertSelectorDescs.addFlussgebietFilter(sqlWhereTerm, getMstNrFQN(), value.flussgebietNr, value.flussgebietNrNeg);
		}
	}

	/**
	 * Adds the dienststelle filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addDienststelleFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		// Like the flussgebiet filter, this one is guarded only by the enabled flag.
		if (value.zustDstNrEnabled)
		{
			MesswertSelectorDescs.addDienststelleFilter(sqlWhereTerm, getMstNrFQN(), value.zustDstNr, value.zustDstNrNeg);
		}
	}

	/**
	 * Adds the messnetz sammlung filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addMessnetzSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.messnetzSammlungEnabled && value.messnetzSammlung != null)
		{
			// The two collection filters differ only in the filter type (IGNORE_VALID_INTERVAL
			// here, HIT_VALID_INTERVAL below) and in which key they read. The time range arguments
			// are always null.
			MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm,
				MesswertSelectorDescs.CollectionFilterType.IGNORE_VALID_INTERVAL,
				getPnstNrFQN(),
				getDatumFQN(),
				value.messnetzSammlungNr,
				getAdjustedReferenceTimeRangeFrom(),
				getAdjustedReferenceTimeRangeUntil());
		}
	}

	/**
	 * Adds the hit messnetz sammlung filter.
	 *
	 * @param sqlWhereTerm the sql where term
	 * @param value the select value
	 */
	protected void addHitMessnetzSammlungFilter(final StringBuilder sqlWhereTerm, final AbstractOfwProbeSelectorValue value)
	{
		if (value.hitMessnetzSammlungEnabled && value.hitMessnetzSammlung != null)
		{
			MesswertSelectorDescs.addProbestellenSammlungFilter(sqlWhereTerm,
				MesswertSelectorDescs.CollectionFilterType.HIT_VALID_INTERVAL,
				getPnstNrFQN(),
				getDatumFQN(),
				value.hitMessnetzSammlungNr,
				getAdjustedReferenceTimeRangeFrom(),
				getAdjustedReferenceTimeRangeUntil());
		}
	}

	/**
	 * Abstract selector value.
	 */
	public static abstract class AbstractOfwProbeSelectorValue implements CtrlSortableSelectorValue
	{
		/**
		 * Most filters use three public fields: a numeric key, a display label and an enabled
		 * flag. The filter methods read these fields directly rather than through the getters.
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

		public Integer trNr;
		public String tr;
		public boolean trEnabled;

		public long messnetzNr;
		public String messnetz;
		public boolean messnetzEnabled;

		/**
		 * The flussgebiet and dienststelle keys are typed as Object and carry a negation flag.
		 * Their Mod strings are not read in this class.
		 */
		public Object flussgebietNr;
		public boolean flussgebietNrEnabled;
		public boolean flussgebietNrNeg;
		public String flussgebietNrMod;

		public Object zustDstNr;
		public boolean zustDstNrEnabled;
		public boolean zustDstNrNeg;
		public String zustDstNrMod;

		public long messnetzSammlungNr;
		public String messnetzSammlung;
		public boolean messnetzSammlungEnabled;

		public long hitMessnetzSammlungNr;
		public String hitMessnetzSammlung;
		public boolean hitMessnetzSammlungEnabled;

		/**
		 * The getters are final and cover only part of the interface. The Messprogramm accessors
		 * stay abstract, so every concrete value class must provide them.
		 */
		@Override
		public final long getMstMappeNr()
		{
			return mstMappeNr;
		}

		@Override
		public final String getMstMappe()
		{
			return mstMappe;
		}

		@Override
		public final boolean isMstMappeEnabled()
		{
			return mstMappeEnabled;
		}

		@Override
		public final long getMessnetzNr()
		{
			return messnetzNr;
		}

		@Override
		public final String getMessnetz()
		{
			return messnetz;
		}

		@Override
		public final boolean isMessnetzEnabled()
		{
			return messnetzEnabled;
		}

		@Override
		public final long getParListeNr()
		{
			return parListeNr;
		}

		@Override
		public final String getParListe()
		{
			return parListe;
		}

		@Override
		public final boolean isParListeEnabled()
		{
			return parListeEnabled;
		}

		@Override
		public final long getParGruppeNr()
		{
			return parGruppeNr;
		}

		@Override
		public final String getParGruppe()
		{
			return parGruppe;
		}

		@Override
		public final boolean isParGruppeEnabled()
		{
			return parGruppeEnabled;
		}
	}
}
