/*
 * Builds the SQL filter for measured-value queries from the MwSelectorValue held in the inherited
 * selectValue field, and refreshes that value's display labels after it is loaded. loadSelectValue
 * hands the text to the superclass and then runs three label checks, each of which can mark the
 * value as changed. getCondition joins one term for each enabled filter with a non-null value into
 * one SimpleCondition, or returns VoidCondition when no term was added. The two
 * reference-time-range getters are final and return null.
 */
package wfis.view.select;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import ofw.MwSelectorValue;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Selector desc for measured value quantities.
 */
public class MesswertMengeSelectorDesc extends AbstractMainSelectorDesc
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public MesswertMengeSelectorDesc()
	{
		super();
		// The label checks and getCondition all cast selectValue to MwSelectorValue, so it must
		// hold that type before either is called.
		selectValue = new MwSelectorValue(getViewContext());
	}

	/**
	 * Parses the given parameters.
	 *
	 * @param params the parameters
	 */
	public void parseParams(final String params)
	{
		// does nothing so far
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Date getAdjustedReferenceTimeRangeFrom()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Date getAdjustedReferenceTimeRangeUntil()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean loadSelectValue(final String value)
	{
		// Starts false, so a null value returns false and leaves selectValue unchanged.
		boolean res = false;
		// If the given value is null, just do nothing...
		if (value != null)
		{
			// The superclass result is kept, and the checks below can only raise it to true. Each
			// check sits in its own if, so all three always run and none is skipped by an earlier
			// result.
			res = super.loadSelectValue(value);
			if (validateMstMappe())
			{
				res = true;
			}
			if (validateParListe())
			{
				res = true;
			}
			if (validateMessnetz())
			{
				res = true;
			}
		}
		return res;
	}

	/**
	 * Validate mst mappe.
	 *
	 * @return true, if values have been changed
	 */
	private boolean validateMstMappe()
	{
		MwSelectorValue selectorValue = (MwSelectorValue)selectValue;
		// A label is looked up again by its number only when one is already present. The method
		// returns true both when the label was null from the start and when the lookup yields
		// null.
		if (selectorValue.mstMappe != null)
		{
			// load missing labels...
			selectorValue.mstMappe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.mstMappeNr);
		}
		// return whether data had to be corrected
		return selectorValue.mstMappe == null;
	}

	/**
	 * Validate parameter liste.
	 *
	 * @return true, if values have been changed
	 */
	private boolean validateParListe()
	{
		MwSelectorValue selectorValue = (MwSelectorValue)selectValue;
		if (selectorValue.parListe != null)
		{
			// load missing labels...
			selectorValue.parListe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.parListeNr);
		}
		// return whether data had to be corrected
		return selectorValue.parListe == null;
	}

	/**
	 * Validate messnetz.
	 *
	 * @return true, if values have been changed
	 */
	private boolean validateMessnetz()
	{
		MwSelectorValue selectorValue = (MwSelectorValue)selectValue;
		if (selectorValue.messnetz != null)
		{
			// load missing labels...
			selectorValue.messnetz = MesswertSelectorDescs.queryMessnetzNameOf(this, selectorValue.messnetzNr);
		}
		// return whether data had to be corrected
		return selectorValue.messnetz == null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Condition getCondition()
	{
		// The parameter-list term is appended without a connector because it is always the first
		// term and sql is still empty at that point. Every later term goes through
		// appendSqlAndIfNotEmpty.
		final StringBuilder sql = new StringBuilder();

		// Get select value
		MwSelectorValue selectorValue = (MwSelectorValue)selectValue;

		// parameter liste
		if (selectorValue.parListeEnabled && selectorValue.parListe != null)
		{
			// The long number is appended unquoted, straight into the subquery.
			sql.
				append(getParameterNrFQN()).
				append(" in (select ZT.PARAMETER_NR from GEW_ZT_PARLISTE_PAR ZT where ZT.BDO_NR=").
				append(selectorValue.parListeNr).
				append(')');
		}

		// mstMappe
		if (selectorValue.mstMappeEnabled && selectorValue.mstMappe != null)
		{
			SqlTools.appendSqlAndIfNotEmpty(sql).
				append(getMstNrFQN()).
				append(" in (select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT where ZT.BDO_NR=").
				append(selectorValue.mstMappeNr).
				append(')');
		}

		// datum von
		if (selectorValue.datumVonEnabled && selectorValue.datumVon != null)
		{
			// The date is written through dateCd.storeValue, and the bound is inclusive, as is the
			// upper bound below.
			SqlTools.appendSqlAndIfNotEmpty(sql).
				append(getDatumFQN()).
				append(">=").
				append(dateCd.storeValue(selectorValue.datumVon));
		}

		// datum bis
		if (selectorValue.datumBisEnabled && selectorValue.datumBis != null)
		{
			SqlTools.appendSqlAndIfNotEmpty(sql).
				append(getDatumFQN()).
				append("<=").
				append(dateCd.storeValue(selectorValue.datumBis));
		}

		// intervall von
		if (selectorValue.intervallVonEnabled && selectorValue.intervallVon != null)
		{
			try
			{
				// The pattern needs a two-digit day and month, each followed by a dot, such as
				// "05.03.". A parse failure is rethrown as IllegalArgumentException that carries
				// the input text.
				DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.");
				TemporalAccessor tempAccessor = dateFormat.parse(selectorValue.intervallVon);
				int day = tempAccessor.get(ChronoField.DAY_OF_MONTH);
				String dayStr = Utilities.formatToAtLeastTwoDigits(day);
				int month = tempAccessor.get(ChronoField.MONTH_OF_YEAR);
				String monthStr = Utilities.formatToAtLeastTwoDigits(month);
				// Day and month are padded to two digits because to_char returns padded text and
				// the comparison is between strings. For "05.03." the term reads month > '03' or
				// (month = '03' and day >= '05'). Since the year is ignored, this matches 5 March
				// through 31 December of every year.
				SqlTools.appendSqlAndIfNotEmpty(sql).
					append("(to_char(").
					append(getDatumFQN()).
					append(",'MM')>'").
					append(monthStr).
					append("' or to_char(").
					append(getDatumFQN()).
					append(",'MM')='").
					append(monthStr).
					append("' and to_char(").
					append(getDatumFQN()).
					append(",'DD')>='").
					append(dayStr).
					append("')");
			}
			catch (DateTimeParseException exc)
			{
				throw new IllegalArgumentException("invalid format " + selectorValue.intervallVon, exc);
			}
		}

		// intervall bis
		if (selectorValue.intervallBisEnabled && selectorValue.intervallBis != null)
		{
			try
			{
				DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.");
				TemporalAccessor tempAccessor = dateFormat.parse(selectorValue.intervallBis);
				int day = tempAccessor.get(ChronoField.DAY_OF_MONTH);
				String dayStr = Utilities.formatToAtLeastTwoDigits(day);
				int month = tempAccessor.get(ChronoField.MONTH_OF_YEAR);
				String monthStr = Utilities.formatToAtLeastTwoDigits(month);
				// Mirrors the lower bound with < and <=. "05.03." matches 1 January through 5
				// March of every year.
				SqlTools.appendSqlAndIfNotEmpty(sql).
					append("(to_char(").
					append(getDatumFQN()).
					append(",'MM')<'").
					append(monthStr).
					append("' or to_char(").
					append(getDatumFQN()).
					append(",'MM')='").
					append(monthStr).
					append("' and to_char(").
					append(getDatumFQN()).
					append(",'DD')<='").
					append(dayStr).
					append("')");
			}
			catch (DateTimeParseException exc)
			{
				throw new IllegalArgumentException("invalid format " + selectorValue.intervallBis, exc);
			}
		}

		// messnetz
		if (selectorValue.messnetzEnabled && selectorValue.messnetz != null)
		{
			SqlTools.appendSqlAndIfNotEmpty(sql).
				append(getMstNrFQN()).
				append(" in (select MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR=").
				append(selectorValue.messnetzNr).
				append(')');
		}
		// zaehl-nummer
		if (selectorValue.zaehlNummerEnabled && selectorValue.zaehlNummer != null)
		{
			// Keeps only measuring stations that have an alias row with alias_nr 0 whose ALIAS
			// matches the count number.
			SqlTools.appendSqlAndIfNotEmpty(sql).
				append(getMstNrFQN()).
				append(" in (select MST_NR from GEW_MST_ALIAS where alias_nr=0 and ").
				append(getWhereZN(selectorValue.zaehlNummer)).
				append(')');
		}

		// Return
		return sql.length() == 0
			? VoidCondition.get()
			: new SimpleCondition(sql.toString());
	}

	/**
	 * Gets the where zn term.
	 *
	 * @param zn the zn
	 * @return the where zn term
	 */
	private static String getWhereZN(final String zn)
	{
		// A ColumnDescString bound to column ALIAS is built only to turn zn into a where term with
		// that column type's rules. The term is placed inside the alias subquery above.
		AbstractColumnDesc columnDesc = new ColumnDescString();
		columnDesc.dbColumn = "ALIAS";
		columnDesc.selectValue = zn;
		return columnDesc.getWhereTerm();
	}
}
