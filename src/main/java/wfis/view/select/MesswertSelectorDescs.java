package wfis.view.select;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Strings;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.SelectorDesc;

/**
 * These are static helpers that append SQL where-conditions to a StringBuilder owned by the
 * caller. Filter values and column names are inserted as text. Only the query*Of lookups bind
 * their argument as a parameter.
 */
public final class MesswertSelectorDescs {

	/**
	 * This is a holder of static methods and is never instantiated.
	 */
	private MesswertSelectorDescs() {
	}

	/**
	 * @param bdoNr
	 *            bdo number
	 * @return name of bdo or null
	 */
	public static String queryBdoNameOf(SelectorDesc selector, final long bdoNr) {
		// The value is boxed and looked up the same way as the Long overload.
		return queryBdoNameOf(selector, Long.valueOf(bdoNr));
	}

	/**
	 * @param bdoNr
	 *            bdo number
	 * @return name of bdo or null
	 */
	public static String queryBdoNameOf(SelectorDesc selector, final Long bdoNr) {
		// Returns null when no row matches. The number is bound as a query parameter.
		return selectOptionalValueUnchecked(selector.getViewContext(), "select NAME from GEW_BDO where BDO_NR=?", String.class,
				bdoNr);
	}

	/**
	 * @param mstNr
	 *            message station number
	 * @return name of station or null
	 */
	public static String queryMstNameOf(SelectorDesc selector, final Long mstNr) {
		return selectOptionalValueUnchecked(selector.getViewContext(), "select NAME from GEW_MST where MST_NR=?", String.class,
				mstNr);
	}

	/**
	 * @param messnetzNr
	 *            message net number
	 * @return name of net or null
	 */
	public static String queryMessnetzNameOf(SelectorDesc selector, final long messnetzNr) {
		// Returns the long name (LANGNAME). queryMessnetzAliasOf reads KURZNAME from the same
		// table.
		return selectOptionalValueUnchecked(selector.getViewContext(), "select LANGNAME from GEW_MESSNETZ where MESSNETZ_NR=?",
				String.class, messnetzNr);
	}

	/**
	 * @param messnetzNr
	 *            message net number
	 * @return alias of net or null
	 */
	public static String queryMessnetzAliasOf(SelectorDesc selector, final String messnetzNr) {
		return selectOptionalValueUnchecked(selector.getViewContext(), "select KURZNAME from GEW_MESSNETZ where MESSNETZ_NR=?",
				String.class, messnetzNr);
	}

	/**
	 * @param owkNr
	 *            owk number
	 * @return short name of owk or null
	 */
	public static String queryOwkNameOf(SelectorDesc selector, final String owkNr) {
		return selectOptionalValueUnchecked(selector.getViewContext(), "select KURZNAME from GEW_OWK where OWK_NR=?",
				String.class, owkNr);
	}

	/**
	 * @param trNr
	 *            depth grid number
	 * @return short name of grid or null
	 */
	public static String queryRasterNameOf(SelectorDesc selector, final Integer trNr) {
		return selectOptionalValueUnchecked(selector.getViewContext(), "select KURZNAME from OFW_RASTER where TR_NR=?",
				String.class, trNr);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations contained in the message station folder
	 * with the given number.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrColumnName
	 *            message station column which will be filtered
	 * @param mstMappeNr
	 *            number of message station folder
	 */
	public static void addMessstellenmappeFilter(final StringBuilder sqlWhereTerm, final String mstNrColumnName,
			final long mstMappeNr) {
		addCheckIfExistsFilter(sqlWhereTerm, mstNrColumnName, mstMappeNr, "GEW_ZT_MST_MAPPE_MST", "BDO_NR", "MST_NR");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the probe stations contained in the probe station folder with
	 * the given number.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param pnstNrColumnName
	 *            probe station column which will be filtered
	 * @param pnstMappeNr
	 *            number of probe station folder
	 */
	public static void addProbestellenmappeFilter(final StringBuilder sqlWhereTerm, final String pnstNrColumnName,
			final long pnstMappeNr) {
		addCheckIfExistsFilter(sqlWhereTerm, pnstNrColumnName, pnstMappeNr, "GEW_ZT_PNST_MAPPE_PNST", "BDO_NR", "PNST_NR");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting datetime-columns greater than or equal to the specified value.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param datumVonColumnName
	 *            datetime column which will be filtered
	 * @param datumVon
	 *            the datetime used for filtering
	 */
	public static void addDatumVonFilter(final StringBuilder sqlWhereTerm, final String datumVonColumnName, final Object datumVon) {
		// datumVon is appended with toString and no quoting, so the caller must pass a ready SQL
		// date expression or literal.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(datumVonColumnName).append(">=").append(datumVon);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting datetime-columns less than or equal to the specified value.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param datumBisColumnName
	 *            datetime column which will be filtered
	 * @param datumBis
	 *            the datetime used for filtering
	 */
	public static void addDatumBisFilter(final StringBuilder sqlWhereTerm, final String datumBisColumnName, final Object datumBis) {
		// datumBis is appended as-is, so it must already be a valid SQL expression. Both ends of
		// the range are inclusive.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(datumBisColumnName).append("<=").append(datumBis);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting datetime-columns whose day and month are on or after the
	 * specified day of the year.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param datumVonColumnName
	 *            datetime column which will be filtered
	 * @param intervallVon
	 *            the day of the year used for filtering (format: dd.MM.)
	 */
	public static void addIntervallVonFilter(final StringBuilder sqlWhereTerm, final String datumVonColumnName, final String intervallVon) {
		try {
			final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.");
			// The year is ignored, so the filter matches the same day range in every year. Parsing
			// happens before anything is appended, so bad input leaves the builder unchanged and
			// surfaces as an IllegalArgumentException.
			final TemporalAccessor temporalAccessor = dateFormat.parse(intervallVon);
			final int day = temporalAccessor.get(ChronoField.DAY_OF_MONTH);
			final String dayStr = Utilities.formatToAtLeastTwoDigits(day);
			final int month = temporalAccessor.get(ChronoField.MONTH_OF_YEAR);
			final String monthStr = Utilities.formatToAtLeastTwoDigits(month);
			// The months are compared first, then the days within the same month. SQL gives "and"
			// priority over "or", so the inner and-term binds without extra parentheses. For
			// "05.03." this yields (to_char(c, 'MM')>'03' or to_char(c, 'MM') = '03' and
			// to_char(c, 'DD')>='05'). The comparison is on text, so both sides need two digits
			// for it to follow numeric order: '09' < '10', but '9' > '10'.
			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
					.append("(to_char(").append(datumVonColumnName).append(", 'MM')").append('>').append('\'').append(monthStr)
					.append('\'')
					.append(" or to_char(").append(datumVonColumnName).append(", 'MM') = ").append('\'').append(monthStr)
					.append('\'')
					.append(" and to_char(").append(datumVonColumnName).append(", 'DD')>=").append('\'').append(dayStr)
					.append('\'')
					.append(')');
		} catch (DateTimeParseException failure) {
			throw new IllegalArgumentException("invalid format " + intervallVon, failure);
		}
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting datetime-columns whose day and month are on or before the
	 * specified day of the year.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param datumVonColumnName
	 *            datetime column which will be filtered
	 * @param intervallBis
	 *            the day of the year used for filtering (format: dd.MM.)
	 */
	public static void addIntervallBisFilter(final StringBuilder sqlWhereTerm, final String datumVonColumnName,
			final String intervallBis) {
		try {
			final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.");
			final TemporalAccessor temporalAccessor = dateFormat.parse(intervallBis);
			final int day = temporalAccessor.get(ChronoField.DAY_OF_MONTH);
			final String dayStr = Utilities.formatToAtLeastTwoDigits(day);
			final int month = temporalAccessor.get(ChronoField.MONTH_OF_YEAR);
			final String monthStr = Utilities.formatToAtLeastTwoDigits(month);
			// This mirrors addIntervallVonFilter with < and <=. For "15.08." it keeps rows whose
			// month is before '08', or is '08' with a day up to '15'.
			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
					.append("(to_char(").append(datumVonColumnName).append(", 'MM')").append('<').append('\'').append(monthStr)
					.append('\'').append(" or to_char(").append(datumVonColumnName).append(", 'MM') = ").append('\'')
					.append(monthStr).append('\'').append(" and to_char(").append(datumVonColumnName).append(", 'DD')<=")
					.append('\'').append(dayStr).append('\'')
					.append(')');
		} catch (DateTimeParseException failure) {
			throw new IllegalArgumentException("invalid format " + intervallBis, failure);
		}
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations belongig a message net with the given
	 * number.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrColumnName
	 *            message station column which will be filtered
	 * @param messnetzNr
	 *            number of message net
	 * @param sqlMessnetzConstraint
	 *            extra constraint for message net
	 */
	public static void addMessnetzFilter(final StringBuilder sqlWhereTerm, final String mstNrColumnName, final Long messnetzNr,
			final String sqlMessnetzConstraint) {
		// sqlMessnetzConstraint may be null. If given, it must begin with its own " and ".
		addCheckIfExistsConstraintByFilter(sqlWhereTerm, mstNrColumnName, messnetzNr, "GEW_ZT_MESSNETZ_MST", "MESSNETZ_NR",
				"MST_NR", sqlMessnetzConstraint);
	}

	/**
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param selectedCollectedIdColumnName
	 *            collected id column which will be filtered
	 * @param collectionId
	 *            selected collection id, or null for any collection
	 * @param collectionTableName
	 *            name of collection table
	 * @param collectionIdColumnName
	 *            name of selected collection id in collection table
	 * @param collectedIdColumnName
	 *            name of collected id in collection table
	 * @param sqlCollectionConstraint
	 *            extra constraint appended to the collection condition, may be null
	 */
	private static void addCheckIfExistsConstraintByFilter(final StringBuilder sqlWhereTerm,
			final String selectedCollectedIdColumnName, final Object collectionId, final String collectionTableName,
			final String collectionIdColumnName, final String collectedIdColumnName, final String sqlCollectionConstraint) {
		// This is a correlated exists. The inner columns are qualified by the collection table
		// name so they refer to that table, and the last term ties the collected id to the outer
		// column.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
				.append(" exists(select 1 from ")
				.append(collectionTableName)
				.append(" where ")
				.append(collectionTableName).append('.').append(collectionIdColumnName);

		// A null collection id matches links to any collection with a positive number instead of
		// one specific collection.
		if (collectionId == null) {
			sqlWhereTerm.append(">0");
		} else {
			sqlWhereTerm.append('=').append(collectionId);
		}

		// The constraint is appended with no separator right after the id comparison, so it must
		// supply its own leading " and ". For example, id 7 and " and X=2" give "...MESSNETZ_NR=7
		// and X=2 and ...MST_NR=col)".
		if (sqlCollectionConstraint != null) {
			sqlWhereTerm.append(sqlCollectionConstraint);
		}

		sqlWhereTerm.append(" and ")
				.append(collectionTableName).append('.').append(collectedIdColumnName).append('=')
				.append(selectedCollectedIdColumnName)
				.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations assigned to a owk and if provided to the
	 * bwp number.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrColumnName
	 *            message station column which will be filtered
	 * @param owkNr
	 *            selected owk number or list of owk numbers in brackets
	 * @param bwpNr
	 *            bwp number
	 */
	public static void addOwkBwpFilter(final StringBuilder sqlWhereTerm, final String mstNrColumnName, final String owkNr,
			final Object bwpNr) {
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm);
		// A value starting with "(" is taken as a ready-made list and compared with "in". Any
		// other value is compared with "=". owkNr must not be null.
		final String owk = owkNr.startsWith("(") ? " in " + owkNr : " = " + owkNr;
		// The system type decides whether the OWK_MST_BWP_V view or the GEW_ZT_OWK_MST table is
		// queried. Both branches build the same shape of condition.
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
			sqlWhereTerm.append(" exists(select 1 from OWK_MST_BWP_V where OWK_NR").append(owk);
			if (bwpNr != null) {
				// bitand(...)!=0 matches when any bit is shared. A bwpNr of 6 matches BWP_NR
				// values having bit 2 or bit 4 set. A null bwpNr drops the BWP restriction.
				sqlWhereTerm.append(" and bitand(BWP_NR,").append(bwpNr).append(")!=0");
			}
			sqlWhereTerm.append(" and OWK_MST_BWP_V.MST_NR=").append(mstNrColumnName).append(')');
		} else {
			sqlWhereTerm.append(" exists(select 1 from GEW_ZT_OWK_MST where OWK_NR").append(owk);
			if (bwpNr != null) {
				sqlWhereTerm.append(" and bitand(BWP_NR,").append(bwpNr).append(")!=0");
			}
			sqlWhereTerm.append(" and GEW_ZT_OWK_MST.MST_NR=").append(mstNrColumnName).append(')');
		}
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the depth matching the depth range.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param tiefenBereichColumnName
	 *            column of depth range which will be filtered
	 * @param tiefenRasterNr
	 *            number of selected depth grid
	 */
	public static void addTiefenRasterFilter(final StringBuilder sqlWhereTerm, final String tiefenBereichColumnName,
			final Object tiefenRasterNr) {
		addCheckIfExistsFilter(sqlWhereTerm, tiefenBereichColumnName, tiefenRasterNr, "OFW_TIEFE", "TR_NR", "TIEFE_BEREICH");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations contained in the river basin.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrColumnName
	 *            message station column which will be filtered
	 * @param flussgebietNr
	 *            number selected river basin
	 * @param negated
	 *            filtering includes or excludes the specified message stations
	 */
	public static void addFlussgebietFilter(final StringBuilder sqlWhereTerm, final String mstNrColumnName,
			final Object flussgebietNr, final boolean negated) {
		// The negated flag only flips in to not in. The subquery and its basin condition stay the
		// same.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(mstNrColumnName)
				.append(' ')
				.append(negated ? "not in" : "in")
				.append("(select distinct MST.MST_NR"
						+ " from GEW_MST MST,GEW_POSITION P"
						+ " where MST.POSITION_NR=P.POSITION_NR"
						+ " and P.FLUSSGEBIET_NR");

		// A null or blank river basin selects stations whose position has no river basin.
		// Otherwise the numbers are expanded into an "in" list.
		final String flussgebietNrAsString = Objects.toString(flussgebietNr, "");
		if (Strings.isWhitespaceOnly(flussgebietNrAsString)) {
			sqlWhereTerm.append(" is null");
		} else {
			sqlWhereTerm.append(" in ").append(Utilities.getIntegerSet(flussgebietNrAsString));
		}
		sqlWhereTerm.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations contained in a river basin whose key is
	 * greater than or equal to the specified key value.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNr
	 *            message station column which will be filtered
	 * @param flKennzahlVon
	 *            river basin key greater (or equal to)
	 */
	public static void addFlKennzahlVon(final StringBuilder sqlWhereTerm, final String mstNr, final String flKennzahlVon) {
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(mstNr)
				.append(" in(select distinct MST.MST_NR from GEW_MST MST,GEW_POSITION POS,GEW_FLUSSGEBIET FL")
				.append(" where MST.POSITION_NR=POS.POSITION_NR and POS.FLUSSGEBIET_NR=FL.GEB_NR")
				.append(" and FL.KENNZAHL");
		// A blank key selects stations whose river basin has no KENNZAHL. Otherwise the key is
		// inserted unquoted as the lower bound.
		if (Strings.isWhitespaceOnly(flKennzahlVon)) {
			sqlWhereTerm.append(" is null");
		} else {
			sqlWhereTerm.append(">=").append(flKennzahlVon);
		}
		sqlWhereTerm.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations contained in a river basin whose key is
	 * less than or equal to the specified key value.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNr
	 *            message station column which will be filtered
	 * @param flKennzahlBis
	 *            river basin key less (or equal to)
	 */
	public static void addFlKennzahlBis(final StringBuilder sqlWhereTerm, final String mstNr, final String flKennzahlBis) {
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(mstNr)
				.append(" in(select distinct MST.MST_NR from GEW_MST MST,GEW_POSITION POS,GEW_FLUSSGEBIET FL")
				.append(" where MST.POSITION_NR=POS.POSITION_NR and POS.FLUSSGEBIET_NR=FL.GEB_NR")
				.append(" and FL.KENNZAHL");
		// A blank key selects stations whose river basin has no KENNZAHL. Otherwise the key is
		// inserted unquoted as the upper bound.
		if (Strings.isWhitespaceOnly(flKennzahlBis)) {
			sqlWhereTerm.append(" is null");
		} else {
			sqlWhereTerm.append("<=").append(flKennzahlBis);
		}
		sqlWhereTerm.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations operated by the specified authority.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrColumnName
	 *            message station column which will be filtered
	 * @param dienststelleNr
	 *            selected authority
	 * @param negated
	 *            predicate inverted filtering
	 */
	public static void addDienststelleFilter(final StringBuilder sqlWhereTerm, final String mstNrColumnName,
			final Object dienststelleNr, final boolean negated) {
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
				.append(negated ? " not" : "")
				.append(" exists")
				.append("(select 1 from GEW_MST where AGENT_NR");
		// A null authority selects stations with no AGENT_NR. With negated set, the whole exists
		// is inverted, including this null case.
		if (dienststelleNr != null) {
			sqlWhereTerm.append(" in").append(Utilities.getIntegerSet(dienststelleNr.toString()));
		} else {
			sqlWhereTerm.append(" is null");
		}
		sqlWhereTerm.append(" and GEW_MST.MST_NR").append('=').append(mstNrColumnName)
				.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment that filters message stations having samples contained in a sample folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param probenMappeNr
	 *            Probenmappe number of folder which used in filter
	 */
	public static void addProbenMappeFilterVonMst(final StringBuilder sqlWhereTerm, final Long probenMappeNr) {
		// The connector is written here directly. The condition is hard-wired to the alias
		// mst.mst_nr, so the outer query must name its station table mst.
		if (sqlWhereTerm.length() > 0) {
			sqlWhereTerm.append("\n and ");
		}
		sqlWhereTerm
				.append("mst.mst_nr in ")
				.append("(")
				.append("select pnst.mst_nr from gew_probe p, gew_zt_probe_mappe_probe zt, gew_pnst pnst where ")
				.append("P.PNST_NR=PNST.PNST_NR and ").append("p.prob_nr = zt.prob_nr and ")
				.append("zt.bdo_nr=").append(probenMappeNr).append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples contained in the sample folder with the given
	 * number.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param probeNrColumnName
	 *            name of the sample column which will be filtered
	 * @param probenMappeNr
	 *            number of selected sample folder
	 */
	public static void addProbenMappeFilter(final StringBuilder sqlWhereTerm, final String probeNrColumnName, final long probenMappeNr) {
		addCheckIfExistsFilter(sqlWhereTerm, probeNrColumnName, probenMappeNr, "GEW_ZT_PROBE_MAPPE_PROBE", "BDO_NR", "PROB_NR");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the parameters contained in the specified parameter group.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param parameterNrColumnName
	 *            parameter column which will be filtered
	 * @param parameterGruppeNr
	 *            number of selected parameter group
	 */
	public static void addParameterGruppeFilter(final StringBuilder sqlWhereTerm, final String parameterNrColumnName,
			final long parameterGruppeNr) {
		addCheckIfExistsFilter(sqlWhereTerm, parameterNrColumnName, parameterGruppeNr, "GEW_ZT_PGRUPPE_PARAMETER", "PGRUPPE_NR",
				"PARAMETER_NR");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the parameters contained in the specified parameter list.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param parameterNrColumnName
	 *            parameter column which will be filtered
	 * @param parameterListeNr
	 *            number of selected parameter list
	 */
	public static void addParameterListeFilter(final StringBuilder sqlWhereTerm, final String parameterNrColumnName,
			final long parameterListeNr) {
		addCheckIfExistsFilter(sqlWhereTerm, parameterNrColumnName, parameterListeNr, "GEW_ZT_PARLISTE_PAR", "BDO_NR", "PARAMETER_NR");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the parameters assigned to a monitoring program.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param parameterNrColumnName
	 *            parameter column which will be filtered
	 * @param messprogrammNr
	 *            selected monitoring program number
	 */
	public static void addMessprogrammFilter(final StringBuilder sqlWhereTerm, final String parameterNrColumnName,
			final long messprogrammNr) {
		addCheckIfExistsFilter(sqlWhereTerm, parameterNrColumnName, messprogrammNr, "GEW_ZT_MP_PAR", "MP_NR", "PARAMETER_NR");
	}

	private static void addCheckIfExistsFilter(final StringBuilder sqlWhereTerm, final String selectedCollectedIdColumnName,
			final Object collectionId, final String collectionTableName, final String collectionIdColumnName, final String collectedIdColumnName) {
		// For example, group 12 on column X.PARAMETER_NR gives " exists(select 1 from
		// GEW_ZT_PGRUPPE_PARAMETER where GEW_ZT_PGRUPPE_PARAMETER.PGRUPPE_NR=12 and
		// GEW_ZT_PGRUPPE_PARAMETER.PARAMETER_NR=X.PARAMETER_NR)". The id is inserted as text, so
		// it must be a valid SQL value.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
				.append(" exists(select 1 from ")
				.append(collectionTableName)
				.append(" where ")
				.append(collectionTableName).append('.').append(collectionIdColumnName).append('=').append(collectionId)
				.append(" and ")
				.append(collectionTableName).append('.').append(collectedIdColumnName).append('=').append(selectedCollectedIdColumnName)
				.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the measured values assigned to the specified list of types of
	 * investigation.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mwNrColumnName
	 *            measurement number column which will be filtered
	 * @param untersuchungstypNr
	 *            number of selected investigation types list
	 * @param negated
	 *            predicate inverted filtering
	 */
	public static void addUntersuchungstypFilter(final StringBuilder sqlWhereTerm, final String mwNrColumnName,
			final Object untersuchungstypNr, final boolean negated) {
		final String untersuchungstypNrAsString = untersuchungstypNr == null ? null : untersuchungstypNr.toString();
		final boolean empty = Strings.isWhitespaceOnly(untersuchungstypNrAsString);
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
				.append(' ')
				.append(empty ^ negated ? "not " : "")
				.append("exists")
				.append("(select 1 from GEW_ZT_USTYP_MW")
				.append(" where ");

		// The US_TYP_NR restriction and its trailing " and " come only with a non-blank input, so
		// the correlation on MW_NR below always follows a valid connector.
		if (!empty) {
			sqlWhereTerm.append("US_TYP_NR").append(" in ").append(Utilities.getIntegerSet(untersuchungstypNrAsString)).append(" and ");
		}

		sqlWhereTerm.append("GEW_ZT_USTYP_MW.MW_NR").append('=').append(mwNrColumnName).append(')');
	}

	/**
	 * Builds an sql condition fragment restricting ztyp_nr to the given collection numbers.
	 * 
	 * @param zTyp
	 *            whitespace separated list of collection numbers
	 * @return the condition starting with " and ", or an empty string if no numbers are given
	 */
	public static String getZTyp(final String zTyp) {
		final StringBuilder sqlWhereTerm = new StringBuilder();
		// Runs of whitespace count as one separator, and empty parts are dropped. "3  5\t7" yields
		// [3, 5, 7]. zTyp must not be null.
		final List<String> zTypParts = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(zTyp);
		// Blank input returns an empty string, so callers can append the result unconditionally.
		if (zTypParts.isEmpty()) {
			return sqlWhereTerm.toString();
		}
		SqlTools.appendInCondition(sqlWhereTerm.append(" and "), "ztyp_nr", zTypParts);
		return sqlWhereTerm.toString();
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the measured variables assigned to a collection of measured
	 * variables folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param messgroesseColumnName
	 *            measured variable column which will be checked
	 * @param datumColummName
	 *            name of date column used for validation
	 * @param sammlungsId
	 *            number of collection folder of measured values
	 * @param angepassterReferenzZeitraumVon
	 *            adjusted reference time range from
	 * @param angepassterReferenzZeitraumBis
	 *            adjusted reference time range until
	 */
	public static void addMessgroessenSammlungFilter(final StringBuilder sqlWhereTerm,
			final CollectionFilterType collectionFilterType, final String messgroesseColumnName, final String datumColummName, final long sammlungsId,
			final Date angepassterReferenzZeitraumVon, final Date angepassterReferenzZeitraumBis) {
		// The date column is used only when collectionFilterType is HIT_VALID_INTERVAL.
		addCollectionFilterByLinkType(sqlWhereTerm, collectionFilterType, CollectionLinkType.MESSGROESSE, messgroesseColumnName, datumColummName, sammlungsId,
				angepassterReferenzZeitraumVon, angepassterReferenzZeitraumBis);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the measured variables assigned to a collection of measured
	 * variables folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param messgroesseColumnName
	 *            measured variable column which will be checked
	 * @param sammlungsId
	 *            number of collection folder of measured values
	 * @param angepassterReferenzZeitraumVon
	 *            adjusted reference time range from
	 * @param angepassterReferenzZeitraumBis
	 *            adjusted reference time range until
	 */
	public static void addMessgroessenSammlungFilterWithoutDate(final StringBuilder sqlWhereTerm,
			final CollectionFilterType collectionFilterType, final String messgroesseColumnName, final long sammlungsId,
			final Date angepassterReferenzZeitraumVon, final Date angepassterReferenzZeitraumBis) {
		// Without a date column, HIT_VALID_INTERVAL behaves like IGNORE_VALID_INTERVAL here.
		addCollectionFilterByLinkTypeWithoutDate(sqlWhereTerm, collectionFilterType, CollectionLinkType.MESSGROESSE, messgroesseColumnName,
				sammlungsId, angepassterReferenzZeitraumVon, angepassterReferenzZeitraumBis);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples assigned to a collection of measured variables
	 * folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param datumColummName
	 *            name of date column used for validation
	 * @param sammlungsId
	 *            number of collection folder of measured values
	 * @param angepassterReferenzZeitraumVon
	 *            adjusted reference time range from
	 * @param angepassterReferenzZeitraumBis
	 *            adjusted reference time range until
	 * @param probNrColumnName
	 *            name of the column for the sample which is filtered
	 */
	public static void addMessgroessenSammlungFilterForProbe(final StringBuilder sqlWhereTerm, final CollectionFilterType collectionFilterType,
			final String datumColummName, final long sammlungsId, final Date angepassterReferenzZeitraumVon, final Date angepassterReferenzZeitraumBis,
			final String probNrColumnName) {
		// The subquery is opened first and is still open when the collection condition is
		// appended, so that condition lands inside it and is correlated through MW.PARAMETER_NR.
		// The closing parenthesis must come after the call.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append("exists (select 1 from GEW_MESSWERT_GUETE MW where MW.PROB_NR =").append(probNrColumnName);
		addCollectionFilterByLinkType(sqlWhereTerm, collectionFilterType, CollectionLinkType.MESSGROESSE, "MW.PARAMETER_NR", datumColummName, sammlungsId,
				angepassterReferenzZeitraumVon, angepassterReferenzZeitraumBis);
		sqlWhereTerm.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the stations assigned to a collection of stations folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param probestelleColumnName
	 *            name of column of the station which is filtered
	 * @param datumColummName
	 *            name of column of the date used for validation
	 * @param sammlungsId
	 *            number of collection folder of stations
	 * @param angepassterReferenzZeitraumVon
	 *            adjusted reference time range from
	 * @param angepassterReferenzZeitraumBis
	 *            adjusted reference time range until
	 */
	public static void addProbestellenSammlungFilter(final StringBuilder sqlWhereTerm, final CollectionFilterType collectionFilterType,
			final String probestelleColumnName, final String datumColummName, final long sammlungsId, final Date angepassterReferenzZeitraumVon,
			final Date angepassterReferenzZeitraumBis) {
		addCollectionFilterByLinkType(sqlWhereTerm, collectionFilterType, CollectionLinkType.PROBESTELLE, probestelleColumnName, datumColummName,
				sammlungsId, angepassterReferenzZeitraumVon, angepassterReferenzZeitraumBis);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the stations assigned to a collection of stations folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param probestelleColumnName
	 *            name of column of the station which is filtered
	 * @param sammlungsId
	 *            number of collection folder of stations
	 * @param angepassterReferenzZeitraumVon
	 *            adjusted reference time range from
	 * @param angepassterReferenzZeitraumBis
	 *            adjusted reference time range until
	 */
	public static void addProbestellenSammlungFilterWithoutDatum(final StringBuilder sqlWhereTerm,
			final CollectionFilterType collectionFilterType, final String probestelleColumnName, final long sammlungsId,
			final Date angepassterReferenzZeitraumVon, final Date angepassterReferenzZeitraumBis) {
		// Without a date column, HIT_VALID_INTERVAL behaves like IGNORE_VALID_INTERVAL here.
		addCollectionFilterByLinkTypeWithoutDate(sqlWhereTerm, collectionFilterType, CollectionLinkType.PROBESTELLE, probestelleColumnName,
				sammlungsId, angepassterReferenzZeitraumVon, angepassterReferenzZeitraumBis);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the mixed sampling assigned to a collection of stations
	 * folder.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param datumColummName
	 *            name of column of the date used for validation
	 * @param sammlungsId
	 *            number of collection folder of stations
	 * @param angepassterReferenzZeitraumVon
	 *            adjusted reference time range from
	 * @param angepassterReferenzZeitraumBis
	 *            adjusted reference time range until
	 * @param kombiNrColumnName
	 *            mixed sampling column which will be filtered
	 */
	public static void addProbestellenSammlungFilterForKombiProbe(final StringBuilder sqlWhereTerm,
			final CollectionFilterType collectionFilterType, final String datumColummName, final long sammlungsId,
			final Date angepassterReferenzZeitraumVon, final Date angepassterReferenzZeitraumBis, final String kombiNrColumnName) {
		// The same open-subquery order as the sample variant applies here. The collection
		// condition is checked against K.MST_NR of each combined sample, and the parenthesis is
		// closed afterwards.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append("exists (select 1 from GEW_KOMBI_PROBE K where K.KOMBI_NR =").append(kombiNrColumnName);
		addCollectionFilterByLinkType(sqlWhereTerm, collectionFilterType, CollectionLinkType.PROBESTELLE, "K.MST_NR", datumColummName, sammlungsId,
				angepassterReferenzZeitraumVon, angepassterReferenzZeitraumBis);
		sqlWhereTerm.append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the rows whose mn type matches the given type bits, or which
	 * have no mn type if none is given.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 *
	 * @param mnTypeNr
	 *            selected type number
	 */
	public static void addMnTypeNr(final StringBuilder sqlWhereTerm, final Long mnTypeNr) {
		// " and" is always prefixed, so the builder must already hold a condition. A null type
		// selects rows without mn_typ_nr, and otherwise any shared bit matches.
		sqlWhereTerm.append(mnTypeNr != null ? " and bitand(mn_typ_nr," + mnTypeNr.longValue() + ")!=0" : " and mn_typ_nr is null");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations belonging to the specified bilogical
	 * component.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrFQN
	 *            message station column which will be filtered
	 * @param mBwpNr
	 *            selected component number
	 */
	public static void addMBwpNr(final StringBuilder sqlWhereTerm, final String mstNrFQN, final Long mBwpNr) {
		// As in addOwkBwpFilter, the system type picks the view or the table. Any shared bit
		// between mBwpNr and bwp_nr selects the station, and mBwpNr must not be null.
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
					.append(
							mstNrFQN + " in (select distinct mst_nr from owk_mst_bwp_v v where bitand(v.bwp_nr," + mBwpNr.longValue() + ") != 0")
					.append(')');
		} else {
			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm)
					.append(
							mstNrFQN
									+ " in (select distinct ZT.MST_NR from GEW_ZT_OWK_MST ZT where bitand(zt.bwp_nr," + mBwpNr.longValue() + ") != 0")
					.append(')');
		}
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples for one or more parameters contained in the
	 * specified parameter folder.
	 * <p>
	 * If at least one of the parameters is found in a sample, the sample is selected.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param orParMappeNr
	 *            number of selected parameter folder
	 */
	public static void addOrParMappe(final StringBuilder sqlWhereTerm, final Long orParMappeNr) {
		// A sample matches if it has at least one parameter of the list. An empty list matches
		// nothing. This requires the outer alias P, and orParMappeNr must not be null because
		// longValue() is called on it.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"P.PROB_NR in (select distinct PROB_NR from GEW_MESSWERT_GUETE where PARAMETER_NR in (select parameter_nr from gew_zt_parliste_par where bdo_nr="
						+ orParMappeNr.longValue() + "))");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples that contain all parameters specified in the
	 * parameter folder specified.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param andParMappeNr
	 *            number of selected parameter folder
	 */
	public static void addAndParMappe(final StringBuilder sqlWhereTerm, final Long andParMappeNr) {
		// This checks that no parameter of the list is missing from the sample. A sample matches
		// only if it contains all of them. An empty list makes the not exists true, so every
		// sample matches. The outer query must alias the sample table as P.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"not exists (select PARAMETER_NR from GEW_ZT_PARLISTE_PAR where BDO_NR=" + andParMappeNr.longValue()
						+ " and PARAMETER_NR not in (select distinct parameter_nr from GEW_MESSWERT_GUETE X where X.PROB_NR=P.PROB_NR))");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples for one or more parameters selected in the
	 * specified monitoring program.
	 * <p>
	 * If at least one of the parameters is found in a sample, the sample is selected.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param orMessProgrammNr
	 *            number monitoring program
	 */
	public static void addOrMessProgramm(final StringBuilder sqlWhereTerm, final Long orMessProgrammNr) {
		// A sample matches if it has at least one parameter of the program. This requires the
		// outer alias P, and orMessProgrammNr must not be null.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"P.PROB_NR in (select distinct PROB_NR from GEW_MESSWERT_GUETE where PARAMETER_NR in (select parameter_nr from gew_zt_mp_par where mp_nr="
						+ orMessProgrammNr.longValue() + "))");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples which contain all parameters assigned to the
	 * specified monitoring program.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param andMessProgrammNr
	 *            selected monitoring program number
	 */
	public static void addAndMessProgramm(final StringBuilder sqlWhereTerm, final Long andMessProgrammNr) {
		// This is the same "none missing" test as addAndParMappe, but over the parameters of the
		// program. A program without parameters lets every sample through. It requires the sample
		// alias P, and andMessProgrammNr must not be null.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"not exists (select PARAMETER_NR from GEW_ZT_MP_PAR where MP_NR=" + andMessProgrammNr.longValue()
						+ " and PARAMETER_NR not in (select distinct parameter_nr from GEW_MESSWERT_GUETE X where X.PROB_NR=P.PROB_NR))");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples that contain at least one parameter from the
	 * parameter group.
	 * <p>
	 * If at least one of the parameters is found in a sample, the sample is selected.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param orParGruppeNr
	 *            number of selected parameter group
	 */
	public static void addOrParGruppe(final StringBuilder sqlWhereTerm, final Long orParGruppeNr) {
		// A sample matches if it has at least one parameter of the group. This requires the outer
		// alias P, and orParGruppeNr must not be null.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"P.PROB_NR in (select distinct PROB_NR from GEW_MESSWERT_GUETE where PARAMETER_NR in (select parameter_nr from gew_zt_pgruppe_parameter where pgruppe_nr = "
						+ orParGruppeNr.longValue() + "))");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples that contain all parameters assigned to the
	 * specified parameter group.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param andParGruppeNr
	 *            selected parameter group number
	 */
	public static void addAndParGruppe(final StringBuilder sqlWhereTerm, final Long andParGruppeNr) {
		// This is the same "none missing" test over the parameter group. An empty group lets every
		// sample through. It requires the sample alias P, and andParGruppeNr must not be null.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"not exists (select PARAMETER_NR from GEW_ZT_PGRUPPE_PARAMETER where PGRUPPE_NR=" + andParGruppeNr.longValue()
						+ " and PARAMETER_NR not in (select distinct parameter_nr from GEW_MESSWERT_GUETE X where X.PROB_NR=P.PROB_NR))");
	}

	/**
	 * @param sqlWhereTermm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param collectionLinkType
	 *            {@link CollectionLinkType} collected types
	 * @param linkedIdColumnName
	 *            name of collected ids in filtered column
	 * @param dateColummName
	 *            name of column of the date used for validation
	 * @param collectionId
	 *            number of collection folder
	 * @param adjustedReferenceTimeRangeFrom
	 *            adjusted reference time range from
	 * @param adjustedReferenceTimeRangeUntil
	 *            adjusted reference time range until
	 */
	private static void addCollectionFilterByLinkType(final StringBuilder sqlWhereTermm, final CollectionFilterType collectionFilterType,
			final CollectionLinkType collectionLinkType, final String linkedIdColumnName, final String dateColummName, final long collectionId,
			final Date adjustedReferenceTimeRangeFrom, final Date adjustedReferenceTimeRangeUntil) {
		// The SQL literal null marks an open bound for HIT_LINKED_ID_OF. A date given to
		// ADJUST_VALID_INTERVAL replaces it.
		String referenceTimeRangeFrom = "null";
		String referenceTimeRangeUntil = referenceTimeRangeFrom;
		// A null collectionFilterType throws a NullPointerException at this switch.
		switch (collectionFilterType) {
		case ADJUST_VALID_INTERVAL:
			if (adjustedReferenceTimeRangeFrom != null) {
				referenceTimeRangeFrom = SqlTools.toSQLDate(adjustedReferenceTimeRangeFrom);
			}
			if (adjustedReferenceTimeRangeUntil != null) {
				referenceTimeRangeUntil = SqlTools.toSQLDate(adjustedReferenceTimeRangeUntil);
			}
		// ADJUST_VALID_INTERVAL falls through into this branch on purpose, so it builds the same
		// HIT_LINKED_ID_OF query as IGNORE_VALID_INTERVAL, only with the bounds filled in.
		// IGNORE_VALID_INTERVAL always passes both bounds as the SQL literal null, and so does
		// ADJUST_VALID_INTERVAL for each bound given as null.
		default:
			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTermm)
					.append(" exists(select 1 from TABLE(APP_COLLECTIONS.HIT_LINKED_ID_OF(")
					.append(collectionId)
					.append(',')
					.append(collectionLinkType)
					.append(',')
					.append(referenceTimeRangeFrom)
					.append(',')
					.append(referenceTimeRangeUntil)
					.append("))where ID2=")
					.append(linkedIdColumnName)
					.append(')');

			break;
		// Only this type uses dateColummName. CONTAINS_LINKED_ID returns 1 for a hit, so the
		// result is compared with 1.
		case HIT_VALID_INTERVAL:
			// The date column is passed as a range from itself to one second later.
			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTermm)
					.append(" 1=APP_COLLECTIONS.CONTAINS_LINKED_ID(")
					.append(collectionId)
					.append(',')
					.append(collectionLinkType)
					.append(',')
					.append(linkedIdColumnName)
					.append(',')
					.append(dateColummName)
					.append(',')
					.append(dateColummName)
					.append(" + INTERVAL '1' SECOND")
					.append(')');

			break;
		}

	}

	/**
	 * @param sqlWhereTermm
	 *            fragment to append with filter
	 * @param collectionFilterType
	 *            {@link CollectionFilterType} Used to deal with open validity time ranges and to specify whether the validity of
	 *            the collection members should be checked. The validity of the collection members may be used to specify a
	 *            selection order.
	 * @param collectionLinkType
	 *            {@link CollectionLinkType} collected types
	 * @param linkedIdColumnName
	 *            name of collected ids in filtered column
	 * @param collectionId
	 *            number of collection folder
	 * @param adjustedReferenceTimeRangeFrom
	 *            adjusted reference time range from
	 * @param adjustedReferenceTimeRangeUntil
	 *            adjusted reference time range until
	 */
	private static void addCollectionFilterByLinkTypeWithoutDate(final StringBuilder sqlWhereTermm,
			final CollectionFilterType collectionFilterType, final CollectionLinkType collectionLinkType, final String linkedIdColumnName,
			final long collectionId, final Date adjustedReferenceTimeRangeFrom, final Date adjustedReferenceTimeRangeUntil) {
		String referenceTimeRangeFrom = "null";
		String referenceTimeRangeUntil = referenceTimeRangeFrom;
		switch (collectionFilterType) {
		case ADJUST_VALID_INTERVAL:
			if (adjustedReferenceTimeRangeFrom != null) {
				referenceTimeRangeFrom = SqlTools.toSQLDate(adjustedReferenceTimeRangeFrom);
			}
			if (adjustedReferenceTimeRangeUntil != null) {
				referenceTimeRangeUntil = SqlTools.toSQLDate(adjustedReferenceTimeRangeUntil);
			}
		// ADJUST_VALID_INTERVAL falls through into this branch on purpose. There is no
		// HIT_VALID_INTERVAL case here, so that type also lands here and is treated like
		// IGNORE_VALID_INTERVAL with both bounds null, because this variant has no date column to
		// check against.
		default:

			SqlTools.appendSqlAndIfNotEmpty(sqlWhereTermm)
					.append(" exists(select 1 from TABLE(APP_COLLECTIONS.HIT_LINKED_ID_OF(")
					.append(collectionId)
					.append(',')
					.append(collectionLinkType)
					.append(',')
					.append(referenceTimeRangeFrom)
					.append(',')
					.append(referenceTimeRangeUntil)
					.append("))where ID2=")
					.append(linkedIdColumnName)
					.append(')');

			break;
		}

	}

	private static final <T> T selectOptionalValueUnchecked(final ViewContext viewContext, final String sql, final Class<T> requiredType,
			final Object... args) {
		// An empty result is turned into null, which all query*Of methods pass on to their
		// callers.
		return SqlExecutor.selectOptionalValueUnchecked(viewContext.getDataSource(), sql, requiredType, args).orElse(null);
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the message stations contained in a collection of the given
	 * types.
	 * 
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param mstNrFQN
	 *            message station column with fully qualified name which will be filtered
	 * @param zTyp
	 *            whitespace separated list of collection type numbers
	 */
	public static void addzTyp(StringBuilder sqlWhereTerm, String mstNrFQN, String zTyp) {
		// With blank zTyp the result is empty, and the filter then keeps every station linked to
		// any net with MESSNETZ_NR>=0.
		final String whereTermzTyp = getZTyp(zTyp);
		// MESSNETZ_NR>=0 is the base condition the optional ztyp condition is appended to.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(mstNrFQN)
				.append(" in (select distinct MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR>=0 ").append(whereTermzTyp).append(')');
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples that contain at least one taxon from the taxon
	 * list.
	 * <p>
	 * If at least one of the taxa is found in a sample, the sample is selected.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param orTaxaListeNr
	 *            number of selected taxon list
	 */
	public static void addOrTaxaListe(final StringBuilder sqlWhereTerm, final long orTaxaListeNr) {
		// A sample matches if it has at least one taxon of the list. This requires the outer alias
		// P.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append(
				"P.PROB_NR in (select distinct PROB_NR from OFW_MESSWERT where DV_NR in (select DV_NR from OFW_ZT_TAXLISTE_TAXA where BDO_NR=" + orTaxaListeNr
						+ "))");
	}

	/**
	 * Adds a filter to the given sql query fragment for selecting the samples that contain all taxa from the taxon list.
	 * 
	 *
	 * @param sqlWhereTerm
	 *            fragment to append with filter
	 * @param andTaxaListeNr
	 *            number of selected taxon list
	 */
	public static void addAndTaxaListe(final StringBuilder sqlWhereTerm, final long andTaxaListeNr) {
		// The sample must contain every taxon of the list, matched through DV_NR. An empty list
		// lets every sample through. The outer query must alias the sample table as P.
		SqlTools.appendSqlAndIfNotEmpty(sqlWhereTerm).append("not exists (select DV_NR from OFW_ZT_TAXLISTE_TAXA where BDO_NR=" + andTaxaListeNr
				+ " and DV_NR not in (select distinct DV_NR from OFW_MESSWERT X where X.PROB_NR=P.PROB_NR))");
	}

	/**
	 * Link types collected in a collection
	 * 
	 */
	enum CollectionLinkType {
		/**
		 * The ids are passed into the database functions, so they must match the link types known
		 * there.
		 */
		MESSGROESSE(APP_LINK_TYPE_MESSGROESSE), PROBESTELLE(APP_LINK_TYPE_PROBESTELLE);

		int type;

		private CollectionLinkType(final int type) {
			this.type = type;
		}

		/**
		 * The numeric link type id is returned, not the constant name, because the enum is
		 * appended straight into the SQL. MESSGROESSE is emitted as 1005 and PROBESTELLE as 1000.
		 * Changing this method changes every collection filter.
		 */
		@Override
		public String toString() {
			return String.valueOf(type);
		}
	}

	/**
	 * Types used because of special filters on collections
	 * 
	 */
	public enum CollectionFilterType {
		/**
		 * Ignores the link times of collected ids even if they are defined.
		 */
		IGNORE_VALID_INTERVAL,
		/**
		 * Uses the link times of collected ids defined in relation to a specific period.
		 */
		ADJUST_VALID_INTERVAL,
		/**
		 * Uses the link times of collected ids defined. The query of the databases is
		 * used to calculate the time interval.
		 */
		HIT_VALID_INTERVAL,
	}

	/**
	 * The link type id for the collected type (@see {@link CollectionLinkType}) stations
	 */
	private static final int APP_LINK_TYPE_PROBESTELLE = 1000;

	/**
	 * The link type id for the collected type (@see {@link CollectionLinkType}) measured variables
	 */
	private static final int APP_LINK_TYPE_MESSGROESSE = 1005;
}
