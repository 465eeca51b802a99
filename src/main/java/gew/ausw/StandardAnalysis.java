/*
 * Computes per-cell statistics over measurement rows by wrapping the context's query in generated
 * Oracle SQL, running it with JdbcTemplate and caching one AnalysisResultEntry per six-part key
 * (medium, sample kind, period, period start, site, parameter) in a MultiKeyedHierarchicalMap.
 * initAnalysis must run first: it stores the context, clears the cache and turns the requested
 * statistic keys into flags, percentile level arrays and key-to-slot maps. The first lookup
 * triggers prefetchBasicAnalysisData, which runs one union-all aggregate query with one branch per
 * parent period and, when trend or Java-side percentiles were requested, a second query that
 * streams raw values per cell. Sets of quantification and detection limits are loaded only when a
 * cell has three or more of them. The public getters map statistic keys onto entry fields,
 * answering null or an empty set for cells the queries did not produce.
 */
package gew.ausw;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ofw.keyListClassPackage.GewSlZeitraum;
import ofw.ubaPackage.UbaPercentilException;
import ofw.ubaPackage.UbaPerzentil;

import org.eclipse.collections.impl.list.mutable.primitive.DoubleArrayList;
import org.eclipse.collections.impl.list.mutable.primitive.IntArrayList;
import org.eclipse.collections.impl.map.mutable.primitive.IntIntHashMap;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Dates;
import xcnf.core.util.MultiKeyedHierarchicalMap;
import xcnf.core.util.Utilities;
import xcnf.core.view.query.QueryPart;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.ViewQueryBuilder;

/**
 * Standardmäßige Implementierung des {@link Analysis Auswertungsinterface}.
 * 
 */
public final class StandardAnalysis implements Analysis {

	/** Platzhalter für nicht vorhandene Ergebnisse */
	private static final AnalysisResultEntry EMPTY_ANALYSIS_RESULT = new AnalysisResultEntry();
	/** For the sake of immutability we use a final static part here and unneccessitate <code>null</code> returns where possible. */
	private static final SortedSet<Double> EMPTY_SORTED_SET = ImmutableSortedSet.of();

	/** Index of medium number within key array */
	private static final int MEDIUM_NR_KEY_INDEX = 0;
	/** Index of kind of probe within key array */
	private static final int ART_PROBE_NR_KEY_INDEX = 1;
	/** Index of period number within key array */
	private static final int ZEITRAUM_NR_KEY_INDEX = 2;
	/** Index of sample site number within key array */
	private static final int MST_NR_KEY_INDEX = 4;
	/** Index of parameter number within key array */
	private static final int PARAMETER_NR_KEY_INDEX = 5;

	/** Kontext der Auswertung */
	private IAnalysisContext ctx;
	/** Spalten, die zwingend benötigt werden, um überhaupt auswerten zu können. */
	private final Set<String> prerequisiteColumns;

	/** Ergebnisse der Auswertung */
	private transient volatile MultiKeyedHierarchicalMap analysisResults;

	/** Straight index to finally requested percentile values */
	private final MyTIntIntHashMap percentileResults;
	/** Straight index to finally requested UBA percentile values */
	private final MyTIntIntHashMap ubapercentileResults;
	/** Straight index to finally requested ILGM percentile values */
	private final MyTIntIntHashMap lipercentileResults;

	/** List of requested percentile values, basically for internal use only */
	private int[] percentile;
	/** List of requested UBA percentile values, basically for internal use only */
	private int[] ubapercentile;
	/** List of requested ILGM percentile values, basically for internal use only */
	private int[] lipercentile;

	/** Flags for requested statistics that need additional columns or computations */
	private boolean includesTrend, includesZMW, includesDateOfMinimum, includesDateOfMaximum,
			includesStatisticsOverStatistics;

	/** Indicates whether the analysis data has been prefetched from the database. */
	private transient boolean prefetched;

	/**
	 * Non primitive statistic functions besides predefined ones, as they where added by end user.
	 */
	private final List<String> userDefinedStatisticFunctions;

	/** Indexes user defined statistic functions within result arrays */
	private final MyTIntIntHashMap userDefinedStatisticResults;

	/**
	 * Supplies the DataSource for every JdbcTemplate and SqlExecutor call made here.
	 */
	private final ViewContext viewContext;

	/**
	 * Erzeuge eine neue (leere) Auswertungsinstanz
	 */
	public StandardAnalysis(ViewContext viewContext) {
		// The constructor only prepares empty containers; prefetchBasicAnalysisData throws
		// IllegalStateException until initAnalysis has set ctx.
		this.viewContext = viewContext;
		// Spalten aufmachen, die für die Auswertungen mindestens verlangt sind.
		prerequisiteColumns = new HashSet<>();
		// These names are selected explicitly by appendBaseQuery and appendBasicAnalysisQuery, so
		// both skip them when appending user-defined columns and no column is selected twice.
		prerequisiteColumns.add("MEDIUM_NR");
		prerequisiteColumns.add("MESSTYP_NR");
		prerequisiteColumns.add("DATUM");
		prerequisiteColumns.add("MST_NR");
		prerequisiteColumns.add("PARAMETER_NR");
		prerequisiteColumns.add("MW_KNZ_NR");
		prerequisiteColumns.add("MESSWERT");
		prerequisiteColumns.add("BESTIMMUNGS_GRENZE");
		prerequisiteColumns.add("NACHWEIS_GRENZE");
	
		// Keys are the six-element arrays built by makeKey; values are AnalysisResultEntry objects
		// filled by the prefetch methods.
		analysisResults = new MultiKeyedHierarchicalMap();

		// Each map links a statistic key such as 59 to a slot in the matching level array and
		// result array; MyTIntIntHashMap answers -1 for keys never registered, which getStatistic
		// reports as IllegalArgumentException.
		percentileResults = new MyTIntIntHashMap();
		ubapercentileResults = new MyTIntIntHashMap();
		lipercentileResults = new MyTIntIntHashMap();

		// Holds SQL aggregate expressions from the context; list position equals the slot in
		// userDefinedStatisticResults and in each entry's userDefinedStatistics array.
		userDefinedStatisticFunctions = new ArrayList<>();
		userDefinedStatisticResults = new MyTIntIntHashMap();
	}

	@Override
	public final ViewContext getViewContext() {
		return viewContext;
	}

	/**
	 * Element order (medium, sample kind, period, period start, site, parameter) differs from the
	 * parameter order and must match the *_KEY_INDEX constants; period start sits at index 3,
	 * which has no constant. Every store and lookup builds its key here so the positions agree.
	 */
	private static Object[] makeKey(Long mstNr, Integer mediumNr, Integer parameterNr,
			Integer artProbeNr, Integer zeitraumNr, Date zrStart) {
		return new Object[] { mediumNr, artProbeNr, zeitraumNr, zrStart, mstNr, parameterNr };
	}

	/**
	 * Arrays.equals compares element by element and treats a null array as equal only to another
	 * null array, so the first row streamed in prefetchSophisticatedAnalysisData, compared against
	 * a null key, counts as a new cell.
	 */
	private static boolean equalKeys(Object[] keys1, Object[] keys2) {
		return Arrays.equals(keys1, keys2);
	}

	/**
	 * These accessors read key positions for getKeys; each returns the boxed value or null as
	 * stored by the prefetch readers.
	 */
	private static Object getMstNrFromKey(Object[] keys) {
		return keys[MST_NR_KEY_INDEX];
	}

	private static Object getMediumNrFromKey(Object[] keys) {
		return keys[MEDIUM_NR_KEY_INDEX];
	}

	private static Object getParameterNrFromKey(Object[] keys) {
		return keys[PARAMETER_NR_KEY_INDEX];
	}

	private static Object getArtProbeNrFromKey(Object[] keys) {
		return keys[ART_PROBE_NR_KEY_INDEX];
	}

	private static Object getZeitraumNrFromKey(Object[] keys) {
		return keys[ZEITRAUM_NR_KEY_INDEX];
	}

	@Override
	public void initAnalysis(IAnalysisContext ctx) throws Exception {
		// A null context is rejected before any state is touched, so a failed call leaves the
		// previous context and cache in place.
		if (ctx == null)
			throw new IllegalArgumentException("Context must not be null.");
		this.ctx = ctx;
		// Throw out old results!
		analysisResults.clear();
		// Clearing the flag forces the next lookup to rerun the queries against the new context
		// instead of serving the old cache.
		prefetched = false;
		percentileResults.clear();
		ubapercentileResults.clear();
		lipercentileResults.clear();
		// The lists collect percentile levels in registration order; capacity 19 fits one family,
		// levels 5 to 95 in steps of 5.
		IntArrayList percentile = new IntArrayList(19), ubapercentile = new IntArrayList(19), lipercentile = new IntArrayList(
				19);

		includesTrend = false;
		Integer[] statistics = this.ctx.getStatistics();
		// Without statistics no flag is set and all three level arrays end up null, so only the
		// basic aggregates are queried.
		if (statistics != null) {
			// Zu jeder Statistik muss ein (ggf. leerer) Eintrag für benutzerdefinierte Funktionen existieren.
			if (this.ctx.getUserDefinedStatistics() == null
					|| this.ctx.getUserDefinedStatistics().length != statistics.length)
				throw new IllegalArgumentException(
						"User defined statistics must be non null and of same size as statistics.");
			// The loop walks the statistics from last to first and each slot is the list size
			// before the add, so the last requested key gets slot 0. Example: statistics {50, 59}
			// visits 59 first (slot 0, level 50) and then 50 (slot 1, level 5), giving percentile
			// = {50, 5}.
			for (int i = statistics.length; i-- > 0;)
				switch (statistics[i]) {
				// Statistiken, die ohnehin berechnet werden
				case 1:
				// Keys 1 to 4, 7, 8, 10 and 100 to 104 are read from columns the basic query
				// selects in every run, so they need no flag.
				case 2:
				case 3:
				case 4:
				case 7:
				case 8:
				case 10:
				case 100:
				case 101:
				case 102:
				case 103:
				case 104:
					break;
				// Trend needs each cell's raw values with their dates, so this flag triggers
				// prefetchSophisticatedAnalysisData.
				case 6:
					includesTrend = true;
					break;
				// Adds lag/lead neighbour columns and a summed analysis_pkg.f_zmw_ai column to the
				// basic query.
				case 9:
					includesZMW = true;
					break;
				// Adds an agg_date4min2 column; the maximum counterpart below adds agg_date4max2.
				case 11:
					includesDateOfMinimum = true;
					break;
				case 12:
					includesDateOfMaximum = true;
					break;
				// All these keys share one flag, which adds ten windowed aggregate columns over
				// the per-cell aggregates.
				case 20:
				case 21:
				case 22:
				case 24:
				case 26:
				case 28:
				case 29:
				case 30:
					includesStatisticsOverStatistics = true;
					break;
				// Each case records the slot first and then appends the level, so slot and level
				// stay paired; these levels are computed in Java by PercentileCalculator on each
				// cell's sorted values.
				case 50:
					// percentile p5
					percentileResults.put(50,
												percentile.size());
					percentile.add(5);
					break;
				case 51:
					// percentile p10
					percentileResults.put(51,
												percentile.size());
					percentile.add(10);
					break;
				case 52:
					// percentile p15
					percentileResults.put(52,
												percentile.size());
					percentile.add(15);
					break;
				case 53:
					// percentile p20
					percentileResults.put(53,
												percentile.size());
					percentile.add(20);
					break;
				case 54:
					// percentile p25
					percentileResults.put(54,
												percentile.size());
					percentile.add(25);
					break;
				case 55:
					// percentile p30
					percentileResults.put(55,
												percentile.size());
					percentile.add(30);
					break;
				case 56:
					// percentile p35
					percentileResults.put(56,
												percentile.size());
					percentile.add(35);
					break;
				case 57:
					// percentile p40
					percentileResults.put(57,
												percentile.size());
					percentile.add(40);
					break;
				case 58:
					// percentile p45
					percentileResults.put(58,
												percentile.size());
					percentile.add(45);
					break;
				case 59:
					// percentile p50
					percentileResults.put(59,
												percentile.size());
					percentile.add(50);
					break;
				case 60:
					// percentile p55
					percentileResults.put(60,
												percentile.size());
					percentile.add(55);
					break;
				case 61:
					// percentile p60
					percentileResults.put(61,
												percentile.size());
					percentile.add(60);
					break;
				case 62:
					// percentile p65
					percentileResults.put(62,
												percentile.size());
					percentile.add(65);
					break;
				case 63:
					// percentile p70
					percentileResults.put(63,
												percentile.size());
					percentile.add(70);
					break;
				case 64:
					// percentile p75
					percentileResults.put(64,
												percentile.size());
					percentile.add(75);
					break;
				case 65:
					// percentile p80
					percentileResults.put(65,
												percentile.size());
					percentile.add(80);
					break;
				case 66:
					// percentile p85
					percentileResults.put(66,
												percentile.size());
					percentile.add(85);
					break;
				case 67:
					// percentile p90
					percentileResults.put(67,
												percentile.size());
					percentile.add(90);
					break;
				case 68:
					// percentile p95
					percentileResults.put(68,
												percentile.size());
					percentile.add(95);
					break;
				// percentile values according to the UBA guidelines:
				case 150:
					// UBA percentile p5
					ubapercentileResults.put(150,
															ubapercentile.size());
					// UBA levels follow the same slot scheme; computeUbaPercentile later leaves a
					// slot null when the cell has too few values for that key.
					ubapercentile.add(5);
					break;
				case 151:
					// UBA percentile p10
					ubapercentileResults.put(151,
															ubapercentile.size());
					ubapercentile.add(10);
					break;
				case 152:
					// UBA percentile p15
					ubapercentileResults.put(152,
															ubapercentile.size());
					ubapercentile.add(15);
					break;
				case 153:
					// UBA percentile p20
					ubapercentileResults.put(153,
															ubapercentile.size());
					ubapercentile.add(20);
					break;
				case 154:
					// UBA percentile p25
					ubapercentileResults.put(154,
															ubapercentile.size());
					ubapercentile.add(25);
					break;
				case 155:
					// UBA percentile p30
					ubapercentileResults.put(155,
															ubapercentile.size());
					ubapercentile.add(30);
					break;
				case 156:
					// UBA percentile p35
					ubapercentileResults.put(156,
															ubapercentile.size());
					ubapercentile.add(35);
					break;
				case 157:
					// UBA percentile p40
					ubapercentileResults.put(157,
															ubapercentile.size());
					ubapercentile.add(40);
					break;
				case 158:
					// UBA percentile p45
					ubapercentileResults.put(158,
															ubapercentile.size());
					ubapercentile.add(45);
					break;
				case 159:
					// UBA percentile p50
					ubapercentileResults.put(159,
															ubapercentile.size());
					ubapercentile.add(50);
					break;
				case 160:
					// UBA percentile p55
					ubapercentileResults.put(160,
															ubapercentile.size());
					ubapercentile.add(55);
					break;
				case 161:
					// UBA percentile p60
					ubapercentileResults.put(161,
															ubapercentile.size());
					ubapercentile.add(60);
					break;
				case 162:
					// UBA percentile p65
					ubapercentileResults.put(162,
														ubapercentile.size());
					ubapercentile.add(65);
				break;
				case 163:
					// UBA percentile p70
					ubapercentileResults.put(163,
														ubapercentile.size());
					ubapercentile.add(70);
				break;
				case 164:
					// UBA percentile p75
					ubapercentileResults.put(164,
														ubapercentile.size());
					ubapercentile.add(75);
				break;
				case 165:
					// UBA percentile p80
					ubapercentileResults.put(165,
														ubapercentile.size());
					ubapercentile.add(80);
				break;
				case 166:
					// UBA percentile p85
					ubapercentileResults.put(166,
														ubapercentile.size());
					ubapercentile.add(85);
				break;
				case 167:
					// UBA percentile p90
					ubapercentileResults.put(167,
														ubapercentile.size());
					ubapercentile.add(90);
				break;
				case 168:
					// UBA percentile p95
					ubapercentileResults.put(168,
														ubapercentile.size());
					ubapercentile.add(95);
				break;
				// percentile values computed by the database (percentile_cont)
				case 170:
					// percentile p5
					lipercentileResults.put(170,
															lipercentile.size());
					// These levels are computed by the database with percentile_cont inside the
					// basic query, so they need no second query.
					lipercentile.add(5);
					break;
				case 171:
					// percentile p10
					lipercentileResults.put(171,
															lipercentile.size());
					lipercentile.add(10);
					break;
				case 172:
					// percentile p15
					lipercentileResults.put(172,
															lipercentile.size());
					lipercentile.add(15);
					break;
				case 173:
					// percentile p20
					lipercentileResults.put(173,
															lipercentile.size());
					lipercentile.add(20);
					break;
				case 174:
					// percentile p25
					lipercentileResults.put(174,
															lipercentile.size());
					lipercentile.add(25);
					break;
				case 175:
					// percentile p30
					lipercentileResults.put(175,
															lipercentile.size());
					lipercentile.add(30);
					break;
				case 176:
					// percentile p35
					lipercentileResults.put(176,
															lipercentile.size());
					lipercentile.add(35);
					break;
				case 177:
					// percentile p40
					lipercentileResults.put(177,
															lipercentile.size());
					lipercentile.add(40);
					break;
				case 178:
					// percentile p45
					lipercentileResults.put(178,
															lipercentile.size());
					lipercentile.add(45);
					break;
				case 179:
					// percentile p50
					lipercentileResults.put(179,
															lipercentile.size());
					lipercentile.add(50);
					break;
				case 180:
					// percentile p55
					lipercentileResults.put(180,
															lipercentile.size());
					lipercentile.add(55);
					break;
				case 181:
					// percentile p60
					lipercentileResults.put(181,
															lipercentile.size());
					lipercentile.add(60);
					break;
				case 182:
					// percentile p65
					lipercentileResults.put(182,
															lipercentile.size());
					lipercentile.add(65);
				break;
				case 183:
					// percentile p70
					lipercentileResults.put(183,
															lipercentile.size());
					lipercentile.add(70);
				break;
				case 184:
					// percentile p75
					lipercentileResults.put(184,
															lipercentile.size());
					lipercentile.add(75);
				break;
				case 185:
					// percentile p80
					lipercentileResults.put(185,
															lipercentile.size());
					lipercentile.add(80);
				break;
				case 186:
					// percentile p85
					lipercentileResults.put(186,
															lipercentile.size());
					lipercentile.add(85);
				break;
				case 187:
					// percentile p90
					lipercentileResults.put(187,
															lipercentile.size());
					lipercentile.add(90);
				break;
				case 188:
					// percentile p95
					lipercentileResults.put(188,
															lipercentile.size());
					lipercentile.add(95);
				break;
				// Any key not handled above is a user-defined statistic; the entry at the same
				// index of getUserDefinedStatistics holds its SQL aggregate text, and a null there
				// aborts initialisation.
				default:
					// Benutzerdefinierte Statistik
					String userDefinedStatistic = this.ctx.getUserDefinedStatistics()[i];
					if (userDefinedStatistic == null)
						throw new IllegalArgumentException(
								"Undefined user defined statistic function " + statistics[i]
										+ " encountered.");
					userDefinedStatisticResults.put(statistics[i],
							userDefinedStatisticFunctions.size());
					userDefinedStatisticFunctions.add(this.ctx.getUserDefinedStatistics()[i]);
					break;
				}
		}

		// Empty lists become null so later code skips work with a null test: no percentile_cont
		// columns, no sorting and no second query for that family.
		this.percentile = percentile.isEmpty() ? null : percentile.toArray();
		this.ubapercentile = ubapercentile.isEmpty() ? null : ubapercentile.toArray();
		this.lipercentile = lipercentile.isEmpty() ? null : lipercentile.toArray();
	}

	/**
	 * Baut die Basisabfrage auf, deren Werte auf die Default-Dimension umgerechnet sind.
	 */
	private ViewQueryBuilder appendBaseQuery(ViewQueryBuilder viewQueryBuilder) {

		// The base query is nested three levels deep: the innermost level outer-joins
		// GEW_DEFAULT_DIMENSION on medium and parameter, the middle level joins GEW_DIMENSION
		// twice (D for the row's dimension, DD for the default one) to derive
		// DEF_DIM_UMRECHNUNGSFAKTOR, and the outer level multiplies value and both limits by that
		// factor.
		final ViewQuery baseQuery = ctx.getQuery();

		viewQueryBuilder.append("select").append(' ');
		viewQueryBuilder.append('Q').append('.').append("MEDIUM_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("MESSTYP_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("DATUM").append(',');
		viewQueryBuilder.append('Q').append('.').append("MST_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("PARAMETER_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("MW_KNZ_NR").append(',');
		// The raw factor column is passed on to the outer queries only when user-defined
		// statistics exist.
		if (!userDefinedStatisticFunctions.isEmpty()) {
			viewQueryBuilder.append('Q').append('.').append("DEF_DIM_UMRECHNUNGSFAKTOR").append(',');
		}
		// Messwert, BG und NG auf die Default-Dimension umrechnen
		viewQueryBuilder.append("MESSWERT").append('*').append("DEF_DIM_UMRECHNUNGSFAKTOR").append(' ').append("MESSWERT").append(',');
		viewQueryBuilder.append("BESTIMMUNGS_GRENZE").append('*').append("DEF_DIM_UMRECHNUNGSFAKTOR").append(' ').append("BESTIMMUNGS_GRENZE").append(',');
		viewQueryBuilder.append("NACHWEIS_GRENZE").append('*').append("DEF_DIM_UMRECHNUNGSFAKTOR").append(' ').append("NACHWEIS_GRENZE");

		// Extra columns get the Q. prefix; names already selected as prerequisites are skipped.
		if (ctx.getUserDefinedColumns() != null) {
			for (String column : ctx.getUserDefinedColumns()) {
				if (!prerequisiteColumns.contains(column)) {
					viewQueryBuilder.append(',').append('Q').append('.').append(column);
				}
			}
		}
		viewQueryBuilder.append(' ');

		viewQueryBuilder.append("from");
		viewQueryBuilder.append('(');
			viewQueryBuilder.append("select").append(' ');
			viewQueryBuilder.append('Q').append('.').append('*').append(',');
			// Trace of the factor: no default dimension gives null; a row already in the default
			// dimension gives 1.0; same base dimension gives 1.0 for equal factors, else D factor
			// divided by DD factor; a different base dimension gives null. Example: D factor 0.001
			// and DD factor 1 yield 0.001, turning a MESSWERT of 250 into 0.25. A null factor
			// makes the converted value and limits null.
			viewQueryBuilder.append("to_number(decode(DEFAULT_DIMENSION_NR,null,null,Q.DIMENSION_NR,1.0,decode(D.GRUNDDIMENSION_NR,DD.GRUNDDIMENSION_NR,decode(D.UMRECHNUNGSFAKTOR,DD.UMRECHNUNGSFAKTOR,1.0,D.UMRECHNUNGSFAKTOR/DD.UMRECHNUNGSFAKTOR),null)))").append("DEF_DIM_UMRECHNUNGSFAKTOR");
			viewQueryBuilder.append(' ');
			
			viewQueryBuilder.append("from");
			viewQueryBuilder.append('(');
			
				viewQueryBuilder.append("select").append(' ');
				viewQueryBuilder.append('Q').append('.').append('*').append(',');
				viewQueryBuilder.append("D.DIMENSION_NR DEFAULT_DIMENSION_NR").append(' ');
				viewQueryBuilder.append("from");
				// The context query enters as a QueryPart, so its bind values become part of the
				// built ViewQuery and reach JdbcTemplate through getBindings.
				viewQueryBuilder.append('(').append(new QueryPart[] { baseQuery }).append(')').append('Q').append(',');
				viewQueryBuilder.append("GEW_DEFAULT_DIMENSION").append(' ').append('D').append(' ');
				viewQueryBuilder.append("where").append(' ');
				// Oracle's (+) marks an outer join: rows without a default-dimension entry are
				// kept with null D columns.
				viewQueryBuilder.append('Q').append('.').append("MEDIUM_NR").append('=').append('D').append('.').append("MEDIUM_NR").append("(+)").append(" and ");
				viewQueryBuilder.append('Q').append('.').append("PARAMETER_NR").append('=').append('D').append('.').append("PARAMETER_NR").append("(+)");
			
			viewQueryBuilder.append(')').append('Q').append(',');
			viewQueryBuilder.append("GEW_DIMENSION").append(' ').append("DD").append(',');
			viewQueryBuilder.append("GEW_DIMENSION").append(' ').append("D").append(' ');
			viewQueryBuilder.append("where").append(' ');
			viewQueryBuilder.append('Q').append('.').append("DEFAULT_DIMENSION_NR").append('=').append("DD").append('.').append("DIMENSION_NR").append("(+)").append(" and ");
			// This condition has no (+), so rows whose DIMENSION_NR finds no GEW_DIMENSION row
			// drop out of every analysis.
			viewQueryBuilder.append('Q').append('.').append("DIMENSION_NR").append('=').append("D").append('.').append("DIMENSION_NR");
		viewQueryBuilder.append(')').append('Q');
		return viewQueryBuilder;
	}

	private ViewQueryBuilder appendBasicAnalysisQuery(ViewQueryBuilder viewQueryBuilder) {

		// Locale.US makes the factors print with a dot as decimal separator, as SQL literals
		// require, e.g. 0.5 rather than 0,5.
		final NumberFormat nf = (NumberFormat) NumberFormat.getInstance(Locale.US).clone();
		final String factorNG = nf.format(ctx.getFactorNG());
		final String factorBG = nf.format(ctx.getFactorBG());

		viewQueryBuilder.append("select").append(' ');

		// Dimensionsschlüssel
		viewQueryBuilder.append('Q').append('.').append("MEDIUM_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("MESSTYP_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("DATUM").append(',');
		viewQueryBuilder.append('Q').append('.').append("MST_NR").append(',');
		viewQueryBuilder.append('Q').append('.').append("PARAMETER_NR").append(',');

		// Messwert, BG, NG normiert
		viewQueryBuilder.append('Q').append('.').append("BESTIMMUNGS_GRENZE").append(',');
		viewQueryBuilder.append('Q').append('.').append("NACHWEIS_GRENZE").append(',');
		if (!userDefinedStatisticFunctions.isEmpty()) {
			viewQueryBuilder.append('Q').append('.').append("DEF_DIM_UMRECHNUNGSFAKTOR").append(',');
		}
		// Trace of the substituted value: MW_KNZ_NR 6 or 3 gives null, so the row counts in SZ but
		// not in N, MIN, MAX or AVG; 1 gives BESTIMMUNGS_GRENZE times factorNG; 2 gives
		// BESTIMMUNGS_GRENZE times factorBG; anything else keeps MESSWERT. Example: code 1, limit
		// 10, factorNG 0.5 yields 5.
		viewQueryBuilder.append("to_number(decode(MW_KNZ_NR,").append(6).append(",null,").append(3).append(",null,")
										.append(1).append(",BESTIMMUNGS_GRENZE*").append(factorNG).append(',')
										.append(2).append(",BESTIMMUNGS_GRENZE*").append(factorBG).append(",MESSWERT))MESSWERT").append(',');
		// Marker für NG/BG
		viewQueryBuilder.append("decode(decode(MW_KNZ_NR,").append(1).append(",BESTIMMUNGS_GRENZE,null),null,0,1)NG").append(',');
		// Each flag is 1 only when MW_KNZ_NR matches (1 for NG, 2 for BG) and BESTIMMUNGS_GRENZE
		// is not null, else 0; the prefetch sums them into ltng and ltbg.
		viewQueryBuilder.append("decode(decode(MW_KNZ_NR,").append(2).append(",BESTIMMUNGS_GRENZE,null),null,0,1)BG");

		if (ctx.getUserDefinedColumns() != null) {
			for (String column : ctx.getUserDefinedColumns()) {
				if (!prerequisiteColumns.contains(column)) {
					viewQueryBuilder.append(',').append('Q').append('.').append(column);
				}
			}
		}
		viewQueryBuilder.append(' ');

		viewQueryBuilder.append("from");
		viewQueryBuilder.append('(');

		// The converted rows from appendBaseQuery feed the substitution above, so limits are
		// multiplied by the dimension factor before the NG/BG factors.
		appendBaseQuery(viewQueryBuilder);

		viewQueryBuilder.append(')').append('Q');
		return viewQueryBuilder;
	}

	/**
	 * Erzeugt einen SQL-Ausdruck, der auf die übergebene Datumsspalte angewendet den Beginn (falls
	 * <code>end==false</code>) bzw. das Ende (falls <code>end==true</code>) der durch den Zeitraumschlüssel
	 * beschriebenen Periode liefert.
	 * 
	 * @param period
	 *             Schlüssel des Zeitraums
	 * @param dateColumn
	 *             Name der Datumsspalte
	 * @param end
	 *             <code>true</code>, wenn der Endzeitpunkt der Periode zurückgegeben werden soll, ansonsten
	 *             <code>false</code>.
	 * @return SQL-String
	 * @throws IllegalArgumentException
	 *             Wenn ein unbekannter oder nicht unterstützter Schlüssel übergeben wurde
	 */
	private String makeDateColumnModifier(int period, String dateColumn, boolean end) {
		// Sonderfälle und nicht unterstützte Schlüssel
		switch (period) {
			// Period 1 is not subdivided: the expression is a null date, so all rows of a series
			// land in one cell whose period start is null.
			case 1:
				return "to_date(null)";
			// These keys are refused with a hint to use key 8; 256 and 512 likewise point to 128.
			case 16:
			case 32:
				throw new IllegalArgumentException("Unsupported key of key list 'GewSlZeitraum' encountered: " + period
						+ ". Rather use 'HYD_HALBJAHRE': 8");
		
			case 256:
			case 512:
				throw new IllegalArgumentException("Unsupported key of key list 'GewSlZeitraum' encountered: " + period
						+ ". Rather use 'WINTER_SOMMER_HALBJAHRE': 128");
		}
		// The result has the form zeitraum_pkg.f_<kind>_beginn or _ende(column[, extra
		// arguments]); e.g. period 2048 with end false gives zeitraum_pkg.f_monat_beginn(DATUM).
		final StringBuilder dateModifierBuilder = new StringBuilder(64);
		dateModifierBuilder.append("zeitraum_pkg").append('.');
		switch (period) {
		case 2:
			dateModifierBuilder.append("f_kalenderjahr");
			break;
		case 4:
			dateModifierBuilder.append("f_hydrojahr");
			break;
		case 8:
			dateModifierBuilder.append("f_hydrohalbjahr");
			break;
		case 128:
			dateModifierBuilder.append("f_wintersommerhalbjahr");
			break;
		case 1024:
			dateModifierBuilder.append("f_quartal");
			break;
		case 2048:
			dateModifierBuilder.append("f_monat");
			break;
		case 4096:
			dateModifierBuilder.append("f_wochen");
			break;
		case 8192:
			dateModifierBuilder.append("f_messjahr");
			break;
		case 16384:
			dateModifierBuilder.append("f_wahlzeitraum");
			break;
		case 32768:
			dateModifierBuilder.append("f_wahlperiode");
			break;
		case 65536:
			dateModifierBuilder.append("f_monat_gesamt");
			break;
		case 131072:
			dateModifierBuilder.append("f_hydrohalbjahr_gesamt");
			break;
		// Both keys call the same function and differ only in the extra argument appended below,
		// 14 or 28.
		case 262144:
		case 524288:
			dateModifierBuilder.append("f_messjahr_periode");
			break;
		case 1048576:
			dateModifierBuilder.append("f_stunde");
			break;
		case 2097152:
			dateModifierBuilder.append("f_tag");
			break;
		default:
			throw new IllegalArgumentException("Unknown or unsupported key of key list 'GewSlZeitraum' encountered: "
					+ period);
		}
		// The closing parenthesis is left open here so the switch below can append further
		// arguments.
		dateModifierBuilder.append(end ? "_ende" : "_beginn").append('(').append(dateColumn);
		// Zusätzliche Argumente für Wahlzeiträume, Wahlperioden und Messperioden
		switch (period) {
		// The bounds are written into the SQL as TO_DATE literals via toSQLDate, not as bind
		// values; Guava's lowerEndpoint and upperEndpoint throw IllegalStateException on an
		// unbounded side.
		case 16384: {
			final Range<Date> userPeriod = ctx.getUserDefinedTimeframe();
			dateModifierBuilder.append(',').append(toSQLDate(userPeriod.lowerEndpoint())).append(',')
					.append(toSQLDate(userPeriod.upperEndpoint()));
			break;
		}
		// This case returns from inside its inner switch, so it closes the call itself and skips
		// the shared close at the end of the method.
		case 32768: {
			final DateInterval userPeriod = ctx.getUserDefinedPeriod();
			final Range<Date> range = userPeriod.getRange();
			final Date low = range.lowerEndpoint();
			final Date high = range.upperEndpoint();
			dateModifierBuilder.append(',');
			switch (userPeriod.getType()) {
			case YEAR:
			case MESSJAHR:
				// Anfangsjahr, Anzahl der Jahre und Kennzeichen für Messjahre
				final int lowYear = Dates.yearOf(low);
				// The count is one more than Dates.yearsBetween(low, high); if that yields 2, the
				// call receives the start year, 3 and the year-type flag (1 for MESSJAHR, 0
				// otherwise).
				final int length = Dates.yearsBetween(low, high) + 1;
				dateModifierBuilder.append(lowYear).append(',');
				dateModifierBuilder.append(length).append(',');
				dateModifierBuilder.append(userPeriod.getType() == DateInterval.Type.MESSJAHR ? 1 : 0);
				dateModifierBuilder.append(')');
				return dateModifierBuilder.toString();
			case LESS_THAN_YEAR:
				dateModifierBuilder.append(toSQLDate(low)).append(',').append(toSQLDate(high));
				dateModifierBuilder.append(')');
				return dateModifierBuilder.toString();
			default:
				dateModifierBuilder.append(')');
				return dateModifierBuilder.toString();
			}
		}
		// Example result for 262144 at the start:
		// zeitraum_pkg.f_messjahr_periode_beginn(DATUM,14).
		case 262144:
			dateModifierBuilder.append(',').append(14);
			break;
		case 524288:
			dateModifierBuilder.append(',').append(28);
			break;
		}
		dateModifierBuilder.append(')');

		return dateModifierBuilder.toString();
	}

	/**
	 * Extra Prefetch für die Berechnung der trivialen Statistiken
	 */
	private void prefetchBasicAnalysisData() throws DataAccessException {
		// initAnalysis must have run; every SQL fragment below depends on ctx and the flags it
		// set.
		if (ctx == null)
			throw new IllegalStateException("Not yet initialized!");
		final ViewQueryBuilder viewQueryBuilder = ViewQueryBuilder.of();
		String baseQuery = null;
		// Bei mehreren Zeiträumen wird die Basisabfrage einmal als WITH-Klausel vorangestellt.
		final Integer[] periods = GewSlZeitraum.getParentPeriods(ctx.getPeriods());
		// With several parent periods the substituted query is written once as WITH SELECTION and
		// each branch reads from that alias; with one period it is inlined into the single branch.
		if (periods.length > 1) {
			final String queryAlias = "SELECTION";
			viewQueryBuilder.append("with").append(' ').append(queryAlias).append(" as ");
			viewQueryBuilder.append('(');
			appendBasicAnalysisQuery(viewQueryBuilder);
			viewQueryBuilder.append(')');
			viewQueryBuilder.append('\n');
			baseQuery = queryAlias;
		}
		// The glue follows every branch and is cut off after the loop, so the union has no
		// trailing separator.
		final String glue = "\nunion all\n";
		for (int zrNr : periods) {
			// This start-of-period expression becomes column ZRA of the inner view and the cell's
			// period-start key.
			final String dateColumn = makeDateColumnModifier(zrNr, "DATUM", false);

			viewQueryBuilder.append("select").append(' ');

			// Dimensionsschlüssel
			viewQueryBuilder.append("MEDIUM_NR").append(',');
			viewQueryBuilder.append("MESSTYP_NR").append(',');
			// The period key is a literal column so rows from different union branches stay
			// distinguishable and map to separate cache keys.
			viewQueryBuilder.append(zrNr).append(' ').append("ZEITRAUM_NR").append(',');
			// For period 1 ZRA is not a grouping column, so the constant null-date expression is
			// selected directly; other periods select the grouped ZRA.
			viewQueryBuilder.append(zrNr == 1 ? dateColumn : "ZRA").append(' ').append("DATUM")
							.append(',');
			viewQueryBuilder.append("MST_NR").append(',');
			viewQueryBuilder.append("PARAMETER_NR").append(',');

			// Zellengrenzen
			viewQueryBuilder.append("min(DATUM)BEGINN").append(',');
			viewQueryBuilder.append("max(DATUM)ENDE").append(',');

			// Anzahl aller Werte
			viewQueryBuilder.append("count(*)SZ").append(',');

			// Anzahl der nicht-NULL Messwerte
			viewQueryBuilder.append("sum(decode(MESSWERT,null,0,1))N").append(',');

			// Grundbestand
			viewQueryBuilder.append("min(MESSWERT)MIN").append(',');
			viewQueryBuilder.append("max(MESSWERT)MAX").append(',');
			viewQueryBuilder.append("avg(MESSWERT)AVG").append(',');
			viewQueryBuilder.append("sum(MESSWERT)SUM").append(',');
			viewQueryBuilder.append("stddev(MESSWERT)STDDEV").append(',');
			viewQueryBuilder.append("variance(MESSWERT)VARIANCE").append(',');
			// Anzahl der Werte unter Nachweis- bzw. Bestimmungsgrenze
			viewQueryBuilder.append("sum(NG)NG").append(',');
			viewQueryBuilder.append("sum(BG)BG").append(',');

			// Bestimmungsgrenzen
			viewQueryBuilder.append("count(distinct BESTIMMUNGS_GRENZE)N_BG").append(',');
			viewQueryBuilder.append("min(BESTIMMUNGS_GRENZE)MIN_BG").append(',');
			viewQueryBuilder.append("max(BESTIMMUNGS_GRENZE)MAX_BG").append(',');

			// Nachweisgrenzen
			viewQueryBuilder.append("count(distinct NACHWEIS_GRENZE)N_NG").append(',');
			viewQueryBuilder.append("min(NACHWEIS_GRENZE)MIN_NG").append(',');
			viewQueryBuilder.append("max(NACHWEIS_GRENZE)MAX_NG");

			// Geforderte Perzentile, von der Datenbank berechnet
			if (lipercentile != null) {
				// %02d pads the level, so 5 becomes percentile_cont(0.05) with alias P05 and 50
				// becomes percentile_cont(0.50) with alias P50.
				for (int p : lipercentile) {
					final String percentile = String.format("%02d", p);
					viewQueryBuilder.append(',').append("percentile_cont(0.").append(percentile).append(") within group (order by MESSWERT)").append('P').append(percentile);
				}
			}

			// These are analytic functions over the grouped aggregates, partitioned per series
			// (site, medium, parameter, sample type) within this branch, e.g. MINMIN is the
			// smallest cell minimum of the series and GESAMT_BEGINN_SOLL its earliest ZRA.
			if (includesStatisticsOverStatistics) {
				viewQueryBuilder.append(',').append("min(min(ZRA))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("GESAMT_BEGINN_SOLL");
				viewQueryBuilder.append(',').append("max(max(ZRE))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("GESAMT_ENDE_SOLL");
				viewQueryBuilder.append(',').append("min(min(DATUM))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("GESAMT_BEGINN_IST");
				viewQueryBuilder.append(',').append("max(max(DATUM))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("GESAMT_ENDE_IST");
				viewQueryBuilder.append(',').append("sum(sum(decode(MESSWERT,null,0,1)))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("SUMN");
				viewQueryBuilder.append(',').append("min(min(MESSWERT))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("MINMIN");
				viewQueryBuilder.append(',').append("max(max(MESSWERT))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("MAXMAX");
				viewQueryBuilder.append(',').append("avg(min(MESSWERT))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("AVGMIN");
				viewQueryBuilder.append(',').append("avg(max(MESSWERT))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("AVGMAX");
				viewQueryBuilder.append(',').append("avg(avg(MESSWERT))OVER(PARTITION BY MST_NR,MEDIUM_NR,PARAMETER_NR,MESSTYP_NR)").append("AVGAVG");
			}

			// The time-weighted mean sums analysis_pkg.f_zmw_ai over each row with its neighbours
			// and interval arguments: period 1 uses the whole series span, 65536 that span divided
			// by 12, 131072 divided by 2, any other period the cell bounds ZRA, ZRE and their
			// difference.
			if (includesZMW) {
				viewQueryBuilder.append(',').append("sum(analysis_pkg.f_zmw_ai(DATUM_PRED,DATUM,DATUM_SUCC,MESSWERT_PRED,MESSWERT,MESSWERT_SUCC,");
				switch (zrNr) {
				case 1:
					viewQueryBuilder.append("ZRA_GESAMT,ZRE_GESAMT,(ZRE_GESAMT-ZRA_GESAMT)");
					break;
				case 65536:
					viewQueryBuilder.append("ZRA_GESAMT,ZRE_GESAMT,(ZRE_GESAMT-ZRA_GESAMT)/12");
					break;
				case 131072:
					viewQueryBuilder.append("ZRA_GESAMT,ZRE_GESAMT,(ZRE_GESAMT-ZRA_GESAMT)/2");
					break;
				default:
					viewQueryBuilder.append("ZRA,ZRE,ZRE-ZRA");
				}
				viewQueryBuilder.append("))ZMW");
			}
			if (includesDateOfMinimum) {
				viewQueryBuilder.append(',').append("agg_date4min2(valdatepair_t(MESSWERT,DATUM))DATUM_MIN");
			}
			if (includesDateOfMaximum) {
				viewQueryBuilder.append(',').append("agg_date4max2(valdatepair_t(MESSWERT,DATUM))DATUM_MAX");
			}

			// User defined requested statistics.
			for (String aggfunc : userDefinedStatisticFunctions) {
				// User aggregates are inserted verbatim and come last in the row, in list order,
				// which the reader relies on.
				viewQueryBuilder.append(',').append(aggfunc);
			}

			viewQueryBuilder.append(' ');

			viewQueryBuilder.append("from");
			viewQueryBuilder.append('(');

			// Baue Sicht auf
			viewQueryBuilder.append("select").append(' ');
			// Selektiere alles
			viewQueryBuilder.append("Q").append('.').append('*').append(',');
			// Plus den aktuellen Zeitraum
			viewQueryBuilder.append(dateColumn).append(' ').append("ZRA");
			// ZRE, the end-of-period expression, is used by the ZMW arguments and
			// GESAMT_ENDE_SOLL.
			viewQueryBuilder.append(',');
			viewQueryBuilder.append(makeDateColumnModifier(zrNr, "DATUM", true)).append(' ').append("ZRE");
			// The neighbours are computed before grouping, ordered by DATUM within each series, so
			// the first and last value of a cell see values across the cell border; at a series
			// end they are NULL.
			if (includesZMW) {
				// Plus Vorgänger und Nachfolger für die Berechnung des zeitgewichteten Mittelwerts
				viewQueryBuilder.append(',');
				viewQueryBuilder.append("lag");
				viewQueryBuilder.append('(').append("DATUM").append(',').append(1).append(',').append("NULL").append(')');
				viewQueryBuilder.append("over");
				viewQueryBuilder.append('(');
					viewQueryBuilder.append("partition").append(' ').append("by").append(' ');
					viewQueryBuilder.append("MST_NR").append(',');
					viewQueryBuilder.append("MEDIUM_NR").append(',');
					viewQueryBuilder.append("PARAMETER_NR").append(',');
					viewQueryBuilder.append("MESSTYP_NR").append(' ');
					viewQueryBuilder.append("order").append(' ').append("by").append(' ');
					viewQueryBuilder.append("DATUM");
				viewQueryBuilder.append(')');
				viewQueryBuilder.append("DATUM_PRED").append(',');
				viewQueryBuilder.append("lag");
				viewQueryBuilder.append('(').append("MESSWERT").append(',').append(1).append(',').append("NULL").append(')');
				viewQueryBuilder.append("over");
				viewQueryBuilder.append('(');
					viewQueryBuilder.append("partition").append(' ').append("by").append(' ');
					viewQueryBuilder.append("MST_NR").append(',');
					viewQueryBuilder.append("MEDIUM_NR").append(',');
					viewQueryBuilder.append("PARAMETER_NR").append(',');
					viewQueryBuilder.append("MESSTYP_NR").append(' ');
					viewQueryBuilder.append("order").append(' ').append("by").append(' ');
					viewQueryBuilder.append("DATUM");
				viewQueryBuilder.append(')');
				viewQueryBuilder.append("MESSWERT_PRED").append(',');
				viewQueryBuilder.append("lead");
				viewQueryBuilder.append('(').append("DATUM").append(',').append(1).append(',').append("NULL").append(')');
				viewQueryBuilder.append("over");
				viewQueryBuilder.append('(');
					viewQueryBuilder.append("partition").append(' ').append("by").append(' ');
					viewQueryBuilder.append("MST_NR").append(',');
					viewQueryBuilder.append("MEDIUM_NR").append(',');
					viewQueryBuilder.append("PARAMETER_NR").append(',');
					viewQueryBuilder.append("MESSTYP_NR").append(' ');
					viewQueryBuilder.append("order").append(' ').append("by").append(' ');
					viewQueryBuilder.append("DATUM");
				viewQueryBuilder.append(')');
				viewQueryBuilder.append("DATUM_SUCC").append(',');
				viewQueryBuilder.append("lead");
				viewQueryBuilder.append('(').append("MESSWERT").append(',').append(1).append(',').append("NULL").append(')');
				viewQueryBuilder.append("over");
				viewQueryBuilder.append('(');
					viewQueryBuilder.append("partition").append(' ').append("by").append(' ');
					viewQueryBuilder.append("MST_NR").append(',');
					viewQueryBuilder.append("MEDIUM_NR").append(',');
					viewQueryBuilder.append("PARAMETER_NR").append(',');
					viewQueryBuilder.append("MESSTYP_NR").append(' ');
					viewQueryBuilder.append("order").append(' ').append("by").append(' ');
					viewQueryBuilder.append("DATUM");
				viewQueryBuilder.append(')');
				viewQueryBuilder.append("MESSWERT_SUCC");
				// Erstes und letztes Datum je Zeitreihe für zeitraumübergreifende Perioden
				if (zrNr == 1 || zrNr == 65536
							|| zrNr == 131072) {
					// first_value ordered ascending gives the series' earliest DATUM and ordered
					// descending its latest, which the whole-span ZMW arguments above need.
					viewQueryBuilder.append(',');
					viewQueryBuilder.append("first_value");
					viewQueryBuilder.append('(').append("DATUM").append(')');
					viewQueryBuilder.append("over");
					viewQueryBuilder.append('(');
						viewQueryBuilder.append("partition").append(' ').append("by").append(' ');
						viewQueryBuilder.append("MST_NR").append(',');
						viewQueryBuilder.append("MEDIUM_NR").append(',');
						viewQueryBuilder.append("PARAMETER_NR").append(',');
						viewQueryBuilder.append("MESSTYP_NR").append(' ');
						viewQueryBuilder.append("order").append(' ').append("by").append(' ');
						viewQueryBuilder.append("DATUM").append(' ').append("asc");
					viewQueryBuilder.append(')');
					viewQueryBuilder.append("ZRA_GESAMT");
					viewQueryBuilder.append(',');
					viewQueryBuilder.append("first_value");
					viewQueryBuilder.append('(').append("DATUM").append(')');
					viewQueryBuilder.append("over");
					viewQueryBuilder.append('(');
						viewQueryBuilder.append("partition").append(' ').append("by").append(' ');
						viewQueryBuilder.append("MST_NR").append(',');
						viewQueryBuilder.append("MEDIUM_NR").append(',');
						viewQueryBuilder.append("PARAMETER_NR").append(',');
						viewQueryBuilder.append("MESSTYP_NR").append(' ');
						viewQueryBuilder.append("order").append(' ').append("by").append(' ');
						viewQueryBuilder.append("DATUM").append(' ').append("desc");
					viewQueryBuilder.append(')');
					viewQueryBuilder.append("ZRE_GESAMT");
				}
			}
			viewQueryBuilder.append(' ').append("from");

			// Null baseQuery means a single period, so the substituted query is inlined; otherwise
			// the branch reads from the WITH alias.
			if (baseQuery == null) {
				viewQueryBuilder.append('(');
				appendBasicAnalysisQuery(viewQueryBuilder);
				viewQueryBuilder.append(')');
			} else {
				viewQueryBuilder.append(' ').append(baseQuery).append(' ');
			}
			viewQueryBuilder.append('Q');

			viewQueryBuilder.append(')');
			viewQueryBuilder.append("group by").append(' ');
			// cube groups by every subset of the key columns and adds subtotal rows with null
			// keys; without cube, period 1 uses grouping sets((), (keys)), adding one grand-total
			// row with every key null, while other periods use a plain group by.
			if (ctx.isCube()) {
				viewQueryBuilder.append("cube");
			} else {
				if (zrNr == 1) {
					viewQueryBuilder.append("grouping").append(' ').append("sets").append('(').append("()").append(',');
				}
			}
			viewQueryBuilder.append('(');
			viewQueryBuilder.append("MEDIUM_NR").append(',');
			viewQueryBuilder.append("MESSTYP_NR").append(',');
			// Only subdivided periods group by period start; for period 1 the series itself is the
			// cell.
			if (zrNr != 1) {
				viewQueryBuilder.append("ZRA").append(',');
			}
			viewQueryBuilder.append("MST_NR").append(',');
			viewQueryBuilder.append("PARAMETER_NR");
			viewQueryBuilder.append(')');
			if (!ctx.isCube() && zrNr == 1) {
				viewQueryBuilder.append(')');
			}
			// The period functions give null for dates outside any period, and such rows are
			// dropped here rather than forming a null-start cell.
			if (zrNr != 1) {
				// Werte außerhalb eines Zeitraums ausschließen
				viewQueryBuilder.append("having").append(' ');
				viewQueryBuilder.append("ZRA").append(' ').append("is not null");
			}
			viewQueryBuilder.append(glue);
		}
		// Trims the glue written after the last branch.
		viewQueryBuilder.setLength(viewQueryBuilder.length() - glue.length());

		final ViewQuery query = viewQueryBuilder.toViewQuery();

		// The query text and its bindings go to JdbcTemplate; each row becomes one cache entry.
		new JdbcTemplate(viewContext.getDataSource()).query(query.getSQL(), (rs) -> {
			final int nbUserDefinedStatistics = userDefinedStatisticFunctions.size();
			while (rs.next()) {
				// Verwende Schlüssel für alle Analysesätze
				int medium = rs.getInt(1);
				// wasNull keeps SQL nulls, such as the keys of subtotal rows, as null instead of
				// 0, so those keys differ from a real key 0.
				Integer mediumNr = rs.wasNull() ? null : medium;
				int artProbe = rs.getInt(2);
				Integer artProbeNr = rs.wasNull() ? null : artProbe;
				// The period key is the literal written per branch, so it is never null here.
				Integer zeitraumNr = rs.getInt(3);
				Date zrStart = rs.getTimestamp(4);
				long mst = rs.getLong(5);
				Long mstNr = rs.wasNull() ? null : mst;
				int parameter = rs.getInt(6);
				Integer parameterNr = rs.wasNull() ? null : parameter;

				Object[] key = makeKey(mstNr, mediumNr, parameterNr, artProbeNr,
										zeitraumNr, zrStart);

				AnalysisResultEntry newEntry = new AnalysisResultEntry();

				// unabhängige Statistikwerte lesen
				newEntry.start = rs.getTimestamp(7);
				newEntry.end = rs.getTimestamp(8);
				newEntry.size = rs.getInt(9);
				newEntry.count = rs.getInt(10);
				// With no non-null value the aggregates are SQL null; reading is skipped and the
				// fields keep 0.0.
				if (newEntry.count > 0) {
					newEntry.min = rs.getDouble(11);
					newEntry.max = rs.getDouble(12);
					newEntry.avg = rs.getDouble(13);
					newEntry.sum = rs.getDouble(14);
					newEntry.stddev = rs.getDouble(15);
					newEntry.variance = rs.getDouble(16);
				}
				newEntry.ltng = rs.getInt(17);
				// ltbg includes ltng: with sum(NG) 2 and sum(BG) 3, ltng is 2 and ltbg is 5.
				newEntry.ltbg = newEntry.ltng + rs.getInt(18);
				newEntry.nBG = rs.getInt(19);
				if (newEntry.nBG > 0) {
					newEntry.minBG = rs.getDouble(20);
					newEntry.maxBG = rs.getDouble(21);
				}
				newEntry.nNG = rs.getInt(22);
				if (newEntry.nNG > 0) {
					newEntry.minNG = rs.getDouble(23);
					newEntry.maxNG = rs.getDouble(24);
				}
				// i points to the first optional column and advances in the same order the
				// optional blocks were appended to the query.
				int i = 25;
				if(lipercentile != null){
					newEntry.lipercentile = new Double[lipercentile.length];
					// JDBC getDouble returns 0.0 for a null percentile.
					for(int q = 0; q < lipercentile.length; q++)
						newEntry.lipercentile[q] = rs.getDouble(i++);
				}
				if (includesStatisticsOverStatistics) {
					Date start, end;
					start = rs.getDate(i++);
					end = rs.getDate(i++);
					// The nominal span is closed-open and the observed span closed; a null start
					// leaves the range null.
					newEntry.nominalWholePeriod = start == null ? null : Range.closedOpen(start, end);
					start = rs.getDate(i++);
					end = rs.getDate(i++);
					newEntry.actualWholePeriod = start == null ? null : Range.closed(start, end);
					newEntry.sumOverCount = rs.getInt(i++);
					newEntry.minOverMin = rs.getDouble(i++);
					newEntry.maxOverMax = rs.getDouble(i++);
					newEntry.avgOverMin = rs.getDouble(i++);
					newEntry.avgOverMax = rs.getDouble(i++);
					newEntry.avgOverAvg = rs.getDouble(i++);
				}
				if (includesZMW) {
					newEntry.tavg = rs.getDouble(i++);
				}
				if (includesDateOfMinimum) {
					newEntry.dateMin = rs.getDate(i++);
				}
				if (includesDateOfMaximum) {
					newEntry.dateMax = rs.getDate(i++);
				}
				if (nbUserDefinedStatistics > 0) {
					newEntry.userDefinedStatistics = new Object[nbUserDefinedStatistics];
					for (int c=0; c < nbUserDefinedStatistics; c++) {
						// User results are read at i+c without advancing i, which works because
						// they are the last columns.
						newEntry.userDefinedStatistics[c] = rs.getObject(i+c);
					}
				}
				// Entries are cached for every returned row, subtotal rows included, under their
				// possibly null-containing keys.
				analysisResults.put(key, newEntry);
			}
			return null;
		}, query.getBindings().toArray());
		// Database-computed percentiles are already in the entries, so only trend and the
		// Java-computed families need the second query.
		if (includesTrend || !percentileResults.isEmpty() || !ubapercentileResults.isEmpty()) {
			prefetchSophisticatedAnalysisData();
		}
		// The flag is set only after every query returned; an exception leaves it false, so the
		// next lookup retries.
		prefetched = true;
	}

	private void prefetchSophisticatedAnalysisData() throws DataAccessException {
			// Streams each non-null value with its date per cell, ordered by the six key columns
			// so that a cell's rows arrive contiguously. The rows are not grouped, so this pass
			// reaches only cells whose keys occur in the raw data; entries for cube or grand-total
			// rows keep default trend and null percentiles.
			final ViewQueryBuilder viewQueryBuilder = ViewQueryBuilder.of();
			String baseQuery = null;
			// Bei mehreren Zeiträumen wird die Basisabfrage einmal als WITH-Klausel vorangestellt.
			final Integer[] periods = GewSlZeitraum.getParentPeriods(ctx.getPeriods());
			if (periods.length > 1) {
				final String queryAlias = "SELECTION";
				viewQueryBuilder.append("with").append(' ').append(queryAlias).append(" as ");
				viewQueryBuilder.append('(');
				appendBasicAnalysisQuery(viewQueryBuilder);
				viewQueryBuilder.append(')');
				baseQuery = queryAlias;
			}

			// Same trimming scheme as the basic query: the glue is appended after each branch and
			// removed once.
			final String glue = " union all ";
			for (int zrNr : periods) {
				final String dateColumn = makeDateColumnModifier(zrNr, "DATUM", false);

				viewQueryBuilder.append("select").append(' ');

				// Dimensionsschlüssel
				viewQueryBuilder.append("MEDIUM_NR").append(',');
				viewQueryBuilder.append("MESSTYP_NR").append(',');
				viewQueryBuilder.append(zrNr).append(' ').append("ZEITRAUM_NR").append(',');
				// The period expression ends in a closing parenthesis, so the DATUM alias can
				// follow without a space; column 4 therefore holds the period start, as in the
				// basic query's keys.
				viewQueryBuilder.append(dateColumn).append("DATUM").append(',');
				viewQueryBuilder.append("MST_NR").append(',');
				viewQueryBuilder.append("PARAMETER_NR").append(',');

				// Der Messwert und sein Datum
				viewQueryBuilder.append("MESSWERT").append(',');
				// The raw measurement date is kept separately as column 8 for the trend.
				viewQueryBuilder.append("DATUM").append(' ').append("MESSWERT_DATUM").append(' ');

				viewQueryBuilder.append("from");

				if (baseQuery == null) {
					viewQueryBuilder.append('(');
					appendBasicAnalysisQuery(viewQueryBuilder);
					viewQueryBuilder.append(')');
				} else {
					viewQueryBuilder.append(' ').append(baseQuery).append(' ');
				}
				viewQueryBuilder.append(glue);
			}
			viewQueryBuilder.setLength(viewQueryBuilder.length() - glue.length());

			// Ordering by the six key columns groups each cell; order within a cell is not fixed,
			// and computeTrend sorts by date itself.
			viewQueryBuilder.append(' ').append("order by").append(' ');
			viewQueryBuilder.append("1,2,3,4,5,6");

			final ViewQuery query = viewQueryBuilder.toViewQuery();
		// The lambda keeps the current key, its entry and the value buffers, and flushes a cell
		// into computeSophisticatedAnalysisData whenever the key changes.
		new JdbcTemplate(viewContext.getDataSource()).query(query.getSQL(), (rs) -> {
				Object[] key = null, newKey;
				AnalysisResultEntry entry = null;
			final DoubleArrayList measuredValueList = new DoubleArrayList();
			final ArrayList<Date> measuredValueDateList = new ArrayList<>();
				while (rs.next()) {
					// Schlüssel für alle Analysesätze zusammensetzen
					int medium = rs.getInt(1);
					Integer mediumNr = rs.wasNull() ? null : Integer.valueOf(medium);
					int artProbe = rs.getInt(2);
					Integer artProbeNr = rs.wasNull() ? null : Integer.valueOf(artProbe);
					Integer zeitraumNr = rs.getInt(3);
					Date zrStart = rs.getTimestamp(4);
					long mst = rs.getLong(5);
					Long mstNr = rs.wasNull() ? null : mst;
					int parameter = rs.getInt(6);
					Integer parameterNr = rs.wasNull() ? null : parameter;

					newKey = makeKey(mstNr, mediumNr, parameterNr,
							artProbeNr, zeitraumNr, zrStart);
					// A key change finishes the previous cell; the first row always changes
					// because the starting key is null.
					if (!equalKeys(key, newKey)) {
						// Fange nächste Entität ein
						if (entry != null) {
							// Beende Zeitreihe der alten Entität
							double[] measuredValues = measuredValueList.toArray();
							Date[] measuredValueDates = measuredValueDateList.toArray(Date[]::new);
							computeSophisticatedAnalysisData(entry,
															measuredValues, measuredValueDates);
						}
						key = newKey;
						// A key with no basic-query entry yields null; its values are still
						// buffered but discarded at the next change.
						entry = (AnalysisResultEntry) analysisResults.get(key);
						measuredValueList.clear();
						measuredValueDateList.clear();
					} // Ansonsten den Wert an die momentane Zeitreihe anfügen
					// getDouble returns 0 for SQL null, so wasNull decides; rows whose value was
					// nulled by the MW_KNZ_NR substitution are skipped.
					double measuredValue = rs.getDouble(7);
					if (!rs.wasNull()) {
						Date measuredValueDate = rs.getTimestamp(8);
						measuredValueList.add(measuredValue);
						measuredValueDateList.add(measuredValueDate);
					}
				}
				// The loop only flushes on a key change, so the last cell is flushed here.
				if (entry != null) {
					// Beende Zeitreihe der letzten Entität
					double[] measuredValues = measuredValueList.toArray();
					Date[] measuredValueDates = measuredValueDateList.toArray(Date[]::new);
					computeSophisticatedAnalysisData(entry, measuredValues,
													measuredValueDates);
				}
				return null;
			}, query.getBindings().toArray());
	}

	private void computeSophisticatedAnalysisData(AnalysisResultEntry entry,
													double[] measuredValues, Date[] measuredValueDates) {
		// Trend runs first because Arrays.sort below reorders measuredValues in place and would
		// break the pairing with the dates.
		if (includesTrend) {
			entry.trend = computeTrend(measuredValues, measuredValueDates);
		}
		// The flag ensures the values are sorted at most once when both percentile families are
		// requested.
		boolean sorted = false;
		if (percentile != null) {
			// Perzentile werden auf den sortierten Werten berechnet
			Arrays.sort(measuredValues);
			sorted = true;
			entry.percentile = computePercentile(measuredValues);
		}
		if (ubapercentile != null) {
			if(!sorted)
				Arrays.sort(measuredValues);
			entry.ubapercentile = computeUbaPercentile(measuredValues);
		}
	}

	private Double[] computePercentile(double[] measuredValues) {
		// Levels are passed in slot order, so the returned array lines up with percentileResults.
		final StatisticUtility.PercentileCalculator calculator = new StatisticUtility.PercentileCalculator(measuredValues, percentile, true);
		return calculator.getPercentile();
	}

	private Object[] computeUbaPercentile(double[] measuredValues) {
		// Slots skipped below stay null, which getStatistic passes on for too-small cells.
		final Object[] result = new Object[ubapercentile.length];
		for (int statisticKey : ubapercentileResults.keySet().toArray()) {
			// Mindestanzahl an Werten je Perzentil
			int limit = statisticKey == 151 ? 16 : 11;
			if (measuredValues.length < limit) {
				continue;
			}
			int index = ubapercentileResults.get(statisticKey);
			UbaPerzentil perzentil = new UbaPerzentil(measuredValues, ubapercentile[index]);
			perzentil.computePercentile();
			// A negative status is stored as a UbaPercentilException value instead of being
			// thrown, so one bad level does not abort the whole prefetch; hence the Object array.
			result[index] = perzentil.getStatus() < 0 ? new UbaPercentilException(perzentil.getStatus()) : perzentil.getPercentileValue();
		}
		return result;
	}

	/**
	 * Berechnet den Trend der nach Datum sortierten Zeitreihe.
	 */
	private static double computeTrend(double[] measuredValues, Date[] measuredValueDates) {

		final StatisticDataSource statisticDataSource = new StatisticDataSource();

		// Dates and values are reordered by the same date ranking; the copy gives each sort call
		// its own ranking array so both arrays move in step.
		final int[] ranking = Utilities.getRanking(measuredValueDates, true);
		final int[] ranking2 = ranking.clone();
		Utilities.sortObject(ranking, measuredValueDates);
		Utilities.sortDouble(ranking2, measuredValues);

		// getTrend receives the series in date order.
		return statisticDataSource.getTrend(measuredValueDates, measuredValues);
	}

	/**
	 * Zusatzabfrage der Mengen der Bestimmungsgrenzen je Auswertungszelle.
	 */
	private void prefetchBgSets() throws DataAccessException {
		// Returns one row per distinct limit per cell; the limit is a grouping column, so each
		// appears once per cell.
		final ViewQueryBuilder viewQueryBuilder = ViewQueryBuilder.of();
		final Integer[] periods = GewSlZeitraum.getParentPeriods(ctx.getPeriods());
		String baseQuery = null;
		if (periods.length > 1) {
			final String queryAlias = "SELECTION";
			viewQueryBuilder.append("with").append(' ').append(queryAlias)
					.append(" as ");
			viewQueryBuilder.append('(');
				appendBasicAnalysisQuery(viewQueryBuilder);
			viewQueryBuilder.append(')');
			baseQuery = queryAlias;
		}
		final String glue = " union all ";
		for (int zrNr : periods) {
				final String dateColumn = makeDateColumnModifier(zrNr, "DATUM", false);

			viewQueryBuilder.append("select").append(' ');

			// Dimensionsschlüssel
			viewQueryBuilder.append("MEDIUM_NR").append(',');
			viewQueryBuilder.append("MESSTYP_NR").append(',');
			viewQueryBuilder.append(zrNr).append(' ').append("ZEITRAUM_NR").append(',');
			// No ZRA alias exists in this query, so the period expression is repeated in select,
			// group by and having.
			viewQueryBuilder.append(dateColumn).append("DATUM").append(',');
			viewQueryBuilder.append("MST_NR").append(',');
			viewQueryBuilder.append("PARAMETER_NR").append(',');
			viewQueryBuilder.append("BESTIMMUNGS_GRENZE").append(' ');

			viewQueryBuilder.append("from");
			if (baseQuery == null) {
				viewQueryBuilder.append('(');
					appendBasicAnalysisQuery(viewQueryBuilder);
				viewQueryBuilder.append(')');
			} else {
				viewQueryBuilder.append(' ').append(baseQuery).append(' ');
			}
			// Grouping mirrors the basic query so the cells, including cube and grand-total rows,
			// produce matching keys.
			viewQueryBuilder.append("group by").append(' ');
			if (ctx.isCube()) {
				viewQueryBuilder.append("cube");
			} else {
				if (zrNr == 1) {
					viewQueryBuilder.append("grouping").append(' ').append(
							"sets").append('(').append("()").append(',');
				}
			}
			viewQueryBuilder.append('(');
				viewQueryBuilder.append("MEDIUM_NR").append(',');
				viewQueryBuilder.append("MESSTYP_NR").append(',');
				if (zrNr != 1) {
					viewQueryBuilder.append(dateColumn).append(',');
				}
				viewQueryBuilder.append("MST_NR").append(',');
				viewQueryBuilder.append("PARAMETER_NR").append(',');
				viewQueryBuilder.append("BESTIMMUNGS_GRENZE");
			viewQueryBuilder.append(')');
			if (!ctx.isCube() && zrNr == 1) {
				viewQueryBuilder.append(')');
			}
			// Null limits and null parameters are filtered out, which also removes the grand-total
			// row and parameter subtotals.
			viewQueryBuilder.append("having").append(' ');
			viewQueryBuilder.append("BESTIMMUNGS_GRENZE").append(' ').append("is not null");
			viewQueryBuilder.append(" and ").append("PARAMETER_NR").append(' ').append("is not null");
			if (zrNr != 1) {
				// Werte außerhalb eines Zeitraums ausschließen
				viewQueryBuilder.append(" and ").append(dateColumn).append("is not null");
			}
			viewQueryBuilder.append(glue);
		}
		viewQueryBuilder.setLength(viewQueryBuilder.length() - glue.length());

		final ViewQuery query = viewQueryBuilder.toViewQuery();

		new JdbcTemplate(viewContext.getDataSource()).query(query.getSQL(), (rs) -> {
			while (rs.next()) {
				int medium = rs.getInt(1);
				Integer mediumNr = rs.wasNull() ? null : medium;
				int artProbe = rs.getInt(2);
				Integer artProbeNr = rs.wasNull() ? null : artProbe;
				Integer zeitraumNr = rs.getInt(3);
				Date zrStart = rs.getTimestamp(4);
				long mst = rs.getLong(5);
				Long mstNr = rs.wasNull() ? null : mst;
				int parameter = rs.getInt(6);
				Integer parameterNr = rs.wasNull() ? null : parameter;

				Object[] key = makeKey(mstNr, mediumNr, parameterNr, artProbeNr,
						zeitraumNr, zrStart);

				// A cell missing from the basic results gets a new entry, so the limit set still
				// has a place to live.
				AnalysisResultEntry entry = (AnalysisResultEntry) analysisResults.get(key);
				if (entry == null) {
					entry = new AnalysisResultEntry();
					analysisResults.put(key, entry);
				}
				if (entry.bgSet == null) {
					entry.bgSet = new TreeSet<>();
				}
				// Column 7 is BESTIMMUNGS_GRENZE, the first column after the six key columns.
				entry.bgSet.add(rs.getDouble(7 + 0));
					}
			return null;
		}, query.getBindings().toArray());
			}

	/**
	 * Zusatzabfrage der Mengen der Nachweisgrenzen je Auswertungszelle.
	 */
	private void prefetchNgSets() throws DataAccessException {
			// Same construction and reading as prefetchBgSets, applied to NACHWEIS_GRENZE and
			// filling ngSet.
			final ViewQueryBuilder viewQueryBuilder = ViewQueryBuilder.of();
			String baseQuery = null;
			final Integer[] periods = GewSlZeitraum.getParentPeriods(ctx.getPeriods());
			if (periods.length > 1) {
				final String queryAlias = "SELECTION";
				viewQueryBuilder.append("with").append(' ').append(queryAlias).append(" as ");
				viewQueryBuilder.append('(');
				appendBasicAnalysisQuery(viewQueryBuilder);
				viewQueryBuilder.append(')');
				baseQuery = queryAlias;
			}
			final String glue = " union all ";
			for (int zrNr : periods) {
				final String dateColumn = makeDateColumnModifier(zrNr, "DATUM", false);

				viewQueryBuilder.append("select").append(' ');

				// Dimensionsschlüssel
				viewQueryBuilder.append("MEDIUM_NR").append(',');
				viewQueryBuilder.append("MESSTYP_NR").append(',');
				viewQueryBuilder.append(zrNr).append(' ').append("ZEITRAUM_NR").append(',');
				viewQueryBuilder.append(dateColumn).append("DATUM").append(',');
				viewQueryBuilder.append("MST_NR").append(',');
				viewQueryBuilder.append("PARAMETER_NR").append(',');
				viewQueryBuilder.append("NACHWEIS_GRENZE").append(' ');

				viewQueryBuilder.append("from");
				if (baseQuery == null) {
					viewQueryBuilder.append('(');
					appendBasicAnalysisQuery(viewQueryBuilder);
					viewQueryBuilder.append(')');
				} else {
					viewQueryBuilder.append(' ').append(baseQuery).append(' ');
				}
				viewQueryBuilder.append("group by").append(' ');
				if (ctx.isCube()) {
					viewQueryBuilder.append("cube");
				} else {
					if (zrNr == 1) {
						viewQueryBuilder.append("grouping").append(' ').append("sets").append('(').append("()").append(',');
					}
				}
				viewQueryBuilder.append('(');
								viewQueryBuilder.append("MEDIUM_NR").append(',');
								viewQueryBuilder.append("MESSTYP_NR").append(',');
				if (zrNr != 1) {
					viewQueryBuilder.append(dateColumn).append(',');
				}
								viewQueryBuilder.append("MST_NR").append(',');
								viewQueryBuilder.append("PARAMETER_NR").append(',');
								viewQueryBuilder.append("NACHWEIS_GRENZE");
				viewQueryBuilder.append(')');
				if (!ctx.isCube() && zrNr == 1) {
					viewQueryBuilder.append(')');
				}
							viewQueryBuilder.append("having").append(' ');
							viewQueryBuilder.append("NACHWEIS_GRENZE").append(' ').append("is not null");
							viewQueryBuilder.append(" and ").append("PARAMETER_NR").append(' ').append("is not null");
				if (zrNr != 1) {
					// Werte außerhalb eines Zeitraums ausschließen
								viewQueryBuilder.append(" and ").append(dateColumn).append("is not null");
				}
				viewQueryBuilder.append(glue);
			}
			viewQueryBuilder.setLength(viewQueryBuilder.length() - glue.length());

			final ViewQuery query = viewQueryBuilder.toViewQuery();
		new JdbcTemplate(viewContext.getDataSource()).query(query.getSQL(), (rs) -> {
				while (rs.next()) {
					int medium = rs.getInt(1);
					Integer mediumNr = rs.wasNull() ? null : medium;
					int artProbe = rs.getInt(2);
					Integer artProbeNr = rs.wasNull() ? null : artProbe;
					Integer zeitraumNr = rs.getInt(3);
					Date zrStart = rs.getTimestamp(4);
					long mst = rs.getLong(5);
					Long mstNr = rs.wasNull() ? null : mst;
					int parameter = rs.getInt(6);
					Integer parameterNr = rs.wasNull() ? null : parameter;

					Object[] key = makeKey(mstNr, mediumNr, parameterNr, artProbeNr,
							zeitraumNr, zrStart);

					AnalysisResultEntry entry = (AnalysisResultEntry) analysisResults.get(key);
					if (entry == null) {
						entry = new AnalysisResultEntry();
						analysisResults.put(key, entry);
					}
					if (entry.ngSet == null) {
						entry.ngSet = new TreeSet<>();
					}
							entry.ngSet.add(rs.getDouble(7 + 0));
					}
				return null;
			}, query.getBindings().toArray());
	}

	/**
	 * Liefert den Ergebniseintrag zum Schlüssel, bei Bedarf nach vorherigem Laden der Daten.
	 * Fehlt der Eintrag, wird {@link #EMPTY_ANALYSIS_RESULT} geliefert.
	 */
	private AnalysisResultEntry seekAnalysisResultEntry(Long mstNr,
														Integer mediumNr, Integer parameterNr, Integer artProbeNr,
														Integer zeitraumNr, Date zrStart) {
		// The first lookup after initAnalysis triggers the prefetch; later lookups read the cache
		// only.
		if (!prefetched) {
			prefetchBasicAnalysisData();
		}

		// Auf den übergeordneten Zeitraum abbilden
		zeitraumNr = GewSlZeitraum.ensureParentPeriod(zeitraumNr);

		// On FAQHYD systems a sample kind of 0 is looked up as null; the period key passed in was
		// mapped through ensureParentPeriod so it can match the parent-period literals the queries
		// wrote.
		Integer maskedArtProbeNr = XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD
				&& Integer.valueOf(0).equals(artProbeNr) ? null : artProbeNr;
		final Object[] compositeKey = makeKey(mstNr, mediumNr, parameterNr, maskedArtProbeNr, zeitraumNr,
												zrStart);
		AnalysisResultEntry entry = (AnalysisResultEntry) analysisResults.get(compositeKey);
		// A missing cell yields the shared placeholder; callers detect it with equals, which for
		// this class is identity.
		return entry == null ? EMPTY_ANALYSIS_RESULT : entry;
	}

	@Override
	public Range<Date> getRange(Long mstNr, Integer mediumNr, Integer parameterNr,
								Integer artProbeNr, Integer zeitraumNr, Date zrStart) {
		final AnalysisResultEntry entry = seekAnalysisResultEntry(mstNr, mediumNr,
																				parameterNr, artProbeNr, zeitraumNr, zrStart);
		// Yields the closed range from first to last measurement date, or null when either bound
		// is missing, as for the placeholder.
		return entry.start != null && entry.end != null ? Range.closed(entry.start, entry.end) : null;
	}

	@Override
	public Collection<? extends Number> getKeys(KeySubject subject) throws Exception {
		// A non-null maxSubperiod lets the keys come from the cache; otherwise a separate distinct
		// query runs.
		final Integer maxSubperiod = GewSlZeitraum.getMaxLasting(ctx.getPeriods());

		// Wenn möglich, dann Zugriff aufs Caching
		if (maxSubperiod != null) {
			// Sicherstellen das Bestand da ist
			if (!prefetched) {
				prefetchBasicAnalysisData();
			}
			Set keyTuples = analysisResults.keySet();
			Set<Number> subjectKeys = Sets.newHashSetWithExpectedSize(keyTuples.size());
			Class<? extends Number> requiredType = subject.getRequiredType();
			for (Object entry : keyTuples) {
				// Only array keys carry key positions; anything else in the key set is skipped.
				if (!(entry instanceof Object[])) {
					continue;
				}
				Object[] keys = (Object[]) entry;
				Object zrNr = getZeitraumNrFromKey(keys);
				// Keys are taken from cells of one period only; the result is a set, so each key
				// appears once however many cells carry it.
				if (!Objects.equals(maxSubperiod, zrNr)) {
								continue;
							}
				Number key;
							switch (subject) {
								case MESSSTELLE:
						key = requiredType.cast(getMstNrFromKey(keys));
									break;
								case MEDIUM:
						key = requiredType.cast(getMediumNrFromKey(keys));
									break;
								case PARAMETER:
						key = requiredType.cast(getParameterNrFromKey(keys));
									break;
								case PROBENART:
						key = requiredType.cast(getArtProbeNrFromKey(keys));
									break;
								default:
									throw new IllegalArgumentException("unexpected subject type encountered: " + subject);
								}
				// Null keys from subtotal rows or missing values are left out.
				if (key != null)
					subjectKeys.add(key);
							}
			return subjectKeys;
						}
		// Alternative ohne Caching
		final StringBuilder sqlBuilder = new StringBuilder();
		// This path reads the raw context query, without dimension conversion or MW_KNZ_NR
		// substitution; PROBENART maps to MESSTYP_NR.
		sqlBuilder.append("select").append(' ');
		sqlBuilder.append("distinct").append(' ');
		switch (subject) {
			case MESSSTELLE:
				sqlBuilder.append("MST_NR");
				break;
			case MEDIUM:
				sqlBuilder.append("MEDIUM_NR");
				break;
			case PARAMETER:
				sqlBuilder.append("PARAMETER_NR");
				break;
			case PROBENART:
				sqlBuilder.append("MESSTYP_NR");
				break;
				}
		// The context query is appended as text and the result converted to the subject's required
		// type by SqlExecutor.
		sqlBuilder.append(' ').append("from").append('(').append(ctx.getQuery())
																									.append(')');

		return SqlExecutor.selectList(viewContext.getDataSource(), sqlBuilder.toString(), subject.getRequiredType());
			}

	@Override
	public SortedSet<Double> getBg(Long mstNr, Integer mediumNr, Integer parameterNr,
									Integer artProbeNr, Integer zeitraumNr, Date zrStart) {
		final AnalysisResultEntry entry = seekAnalysisResultEntry(mstNr, mediumNr,
																				parameterNr, artProbeNr, zeitraumNr, zrStart);
		// The shared immutable empty set answers missing cells.
		if (EMPTY_ANALYSIS_RESULT.equals(entry))
			return EMPTY_SORTED_SET;
			// With fewer than three distinct limits the set follows from minBG and maxBG without a
			// query: nBG 1 gives {minBG}, nBG 2 gives {minBG, maxBG}.
			if (entry.nBG < 3) {
			final SortedSet<Double> result = new TreeSet<>();
					if (entry.nBG > 0)
				result.add(entry.minBG);
					if (entry.nBG > 1)
				result.add(entry.maxBG);
				return result;
			}
			// One prefetch fills limit sets for all cells; if this cell still has none, an empty
			// set is stored so the query is not repeated for it.
			if (entry.bgSet == null) {
				prefetchBgSets();
				if (entry.bgSet == null)
					entry.bgSet = new TreeSet<>();
			}
			return entry.bgSet;
	}

	@Override
	public SortedSet<Double> getNg(Long mstNr, Integer mediumNr, Integer parameterNr,
									Integer artProbeNr, Integer zeitraumNr, Date zrStart) {
		final AnalysisResultEntry entry = seekAnalysisResultEntry(mstNr, mediumNr,
																				parameterNr, artProbeNr, zeitraumNr, zrStart);
		if (EMPTY_ANALYSIS_RESULT.equals(entry))
			return EMPTY_SORTED_SET;
			// Same scheme as getBg, using nNG, minNG, maxNG and prefetchNgSets.
			if (entry.nNG < 3) {
			final SortedSet<Double> result = new TreeSet<>();
				if (entry.nNG > 0)
				result.add(entry.minNG);
				if (entry.nNG > 1)
				result.add(entry.maxNG);
				return result;
			}
			// One prefetch fills all cells; an empty set stored here stops repeated queries for
			// this cell.
			if (entry.ngSet == null) {
				prefetchNgSets();
				if (entry.ngSet == null)
					entry.ngSet = new TreeSet<>();
			}
				return entry.ngSet;
	}

	@Override
	public Object getStatistic(Long mstNr, Integer mediumNr, Integer parameterNr,
								Integer artProbeNr, Integer zeitraumNr, Date zrStart, Integer statistic) {
		final AnalysisResultEntry entry = seekAnalysisResultEntry(mstNr, mediumNr,
					parameterNr, artProbeNr, zeitraumNr, zrStart);
		// Missing cells answer null for every statistic key.
		if (EMPTY_ANALYSIS_RESULT.equals(entry))
			return null;
		switch (statistic) {
			// Key 0 is refused explicitly instead of being treated as a user-defined key.
			case 0:
				throw new UnsupportedOperationException("Unsupported statistic key " + statistic + " encountered.");
			case 1:
				return entry.count;
			case 2:
				return entry.min;
			case 3:
				return entry.max;
			case 4:
				return entry.avg;
			case 6:
				// Fields of statistics not requested at initAnalysis keep their default 0.0 or
				// null.
				return entry.trend;
			case 7:
				return entry.stddev;
			case 8:
				return entry.variance;
			case 9:
				return entry.tavg;
			case 10:
				return entry.sum;
			case 11:
				return entry.dateMin;
			case 12:
				return entry.dateMax;
			case 20:
				return entry.nominalWholePeriod;
			case 21:
				return entry.actualWholePeriod;
			case 22:
				return entry.sumOverCount;
			case 24:
				return entry.minOverMin;
			case 26:
				return entry.maxOverMax;
			case 28:
				return entry.avgOverMin;
			case 29:
				return entry.avgOverMax;
			case 30:
				return entry.avgOverAvg;
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
				{
					// The slot comes from initAnalysis; -1 means the key was not requested and its
					// value was never computed.
					int index = percentileResults.get(statistic);
			if (index == -1) {
				throw new IllegalArgumentException("Requested statistic key " + statistic
													+ " does not conform to initialization!");
			}
					return entry.percentile[index];
				}
			case 100:
				return entry.ltbg;
			case 101:
				// Values at or above the limit: count 10 with ltbg 4 gives 6.
				return entry.count - entry.ltbg;
			case 102:
				return entry.ltng;
			case 103:
				return entry.count - entry.ltng;
			case 104:
				// Share in percent: count 10 with ltbg 4 gives 60.0; count 0 returns 0.0 instead
				// of dividing by zero.
				return entry.count > 0 ? (entry.count - entry.ltbg) * 100.0 / entry.count : 0.0;
			case 150:
			case 151:
			case 152:
			case 153:
			case 154:
			case 155:
			case 156:
			case 157:
			case 158:
			case 159:
			case 160:
			case 161:
			case 162:
			case 163:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
				{
					int index = ubapercentileResults.get(statistic);
					if (index == -1)
						throw new IllegalArgumentException("Requested statistic key " + statistic
															+ " does not conform to initialization!");
					// The value may be a Double, null for too few values, or a
					// UbaPercentilException carrying the status.
					return entry.ubapercentile[index];
				}
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 179:
			case 180:
			case 181:
			case 182:
			case 183:
			case 184:
			case 185:
			case 186:
			case 187:
			case 188:
			{
				int index = lipercentileResults.get(statistic);
				if (index == -1)
					throw new IllegalArgumentException("Requested statistic key " + statistic
														+ " does not conform to initialization!");
				return entry.lipercentile[index];
			}
			// Alle übrigen Schlüssel beziehen sich auf benutzerdefinierte Statistiken.
			default:
				// Any other key is looked up among the user-defined statistics registered at
				// initAnalysis.
				int index = userDefinedStatisticResults.get(statistic);
				if (index == -1) {
					throw new IllegalArgumentException("Requested statistic key " + statistic
														+ " does not conform to initialization!");
				}
				return entry.userDefinedStatistics[index];
		}
	}

	/**
	 * Erzeuge einen SQL-Ausdruck, der den übergebenen Datumswert unabhängig von den
	 * Sitzungseinstellungen als Oracle-Datum darstellt.
	 * 
	 * @param date
	 *             Java-Datum
	 * @return String
	 */
	private static String toSQLDate(Date date) {
		// Uses the default time zone's calendar; the time of day is dropped.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
			final StringBuilder sb = new StringBuilder(32);
		sb.append("TO_DATE").append('(');
		sb.append('\'');
		sb.append(cal.get(Calendar.YEAR));
		sb.append('-');
		// Calendar months count from 0, hence the +1; parts are not zero-padded, e.g. 5 March 2020
		// becomes TO_DATE('2020-3-5','yyyy-mm-dd').
		sb.append(cal.get(Calendar.MONTH) + 1);
		sb.append('-');
		sb.append(cal.get(Calendar.DAY_OF_MONTH));
		sb.append('\'');
		sb.append(',');
		sb.append('\'');
		sb.append("yyyy-mm-dd");
		sb.append('\'');
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Mutable holder for one cell's results, filled by the prefetch readers; fields stay 0, 0.0 or
	 * null when their statistic was not requested or the cell had no values.
	 */
	private static final class AnalysisResultEntry {
		/** Beginn der Zeitreihe */
		Date start;
		/** Ende der Zeitreihe */
		Date end;
		/** Anzahl der Werte der Periode. */
		int size;
		/** Minimum */
		double min;
		/** Zeitpunkt des Minimums */
		Date dateMin;
		/** Maximum */
		double max;
		/** Zeitpunkt des Maximums */
		Date dateMax;
		/** Durchschnitt */
		double avg;
		/** Beginn und Ende des erwarteten Auswertungszeitraums */
		Range<Date> nominalWholePeriod;
		/** Beginn und Ende des tatsächlich beobachteten Auswertungszeitraums */
		Range<Date> actualWholePeriod;
		/** Summe über Anzahlen */
		int sumOverCount;
		/** Minimum über Minima */
		double minOverMin;
		/** Maximum über Maxima */
		double maxOverMax;
		/** Durchschnitt über Minima */
		double avgOverMin;
		/** Durchschnitt über Maxima */
		double avgOverMax;
		/** Durchschnitt über Durchschnitte */
		double avgOverAvg;
		/** Summe */
		double sum;
		/** Zeitgewogener Mittelwert */
		double tavg;
		/** Standardabweichung */
		double stddev;
		/** Varianz */
		double variance;
		/** Anzahl der Messwerte ungleich NULL */
		int count;
		/**
		 * Anzahl der Messwerte kleiner Bestimmungsgrenze, einschließlich derer kleiner Nachweisgrenze
		 */
		int ltbg;
		/**
		 * Anzahl der Messwerte kleiner Nachweisgrenze
		 */
		int ltng;

		/** Anzahl der Bestimmungsgrenzen */
		int nBG;
		/** Kleinste und größte Bestimmungsgrenze */
		double minBG, maxBG;
		/** Bei Bedarf nachgeladene Bestimmungsgrenzen */
		SortedSet<Double> bgSet;

		/** Anzahl der Nachweisgrenzen */
		int nNG;
		/** Kleinste und größte Nachweisgrenze */
		double minNG, maxNG;
		/** Bei Bedarf nachgeladene Nachweisgrenzen */
		SortedSet<Double> ngSet;

		/** Trend */
		double trend;
		/** Percentiles */
		Double[] percentile;

		/** UBA percentile
		 * Store as object such that error codes can be represented
		 */
		Object[] ubapercentile;
		
		/** ILGM percentile */
		Double[] lipercentile;
		/**
		 * Ergebnisse der benutzerdefinierten Statistiken
		 */
		Object[] userDefinedStatistics;

		/**
		 * Package-private no-argument constructor; every field starts at its default and is
		 * assigned by the readers.
		 */
		AnalysisResultEntry() {}

		@Override
		public String toString() {
			 // Lists start, end, counts, min, max, avg, the statistics-over-statistics and the BG
			 // figures; the remaining fields are not included.
			 return MoreObjects.toStringHelper(this)
					 .add("start", start)
					 .add("end", end)
					 .add("size", size)
					 .add("min", min)
					 .add("max", max)
					 .add("avg", avg)
					 .add("nominalWholePeriod", nominalWholePeriod)
					 .add("actualWholePeriod", actualWholePeriod)
					 .add("sumOverCount", sumOverCount)
					 .add("minOverMin", minOverMin)
					 .add("maxOverMax", maxOverMax)
					 .add("avgOverMin", avgOverMin)
					 .add("avgOverMax", avgOverMax)
					 .add("avgOverAvg", avgOverAvg)
					 .add("count", count)
					 .add("ltng", ltng)
					 .add("ltbg", ltbg)
					 .add("nBG", nBG)
					 .add("minBG", minBG)
					 .add("maxBG", maxBG)
					 .toString();
		}
	}

	/**
	 * Liefert -1 für nicht vorhandene Schlüssel.
	 */
	static class MyTIntIntHashMap extends IntIntHashMap {

		/**
		 * Slots are assigned from list sizes starting at 0, so -1 can never clash with a real
		 * slot.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public int get(int k) {
			// getIfAbsent returns the sentinel instead of the library's default 0, which would be
			// a valid slot.
			return this.getIfAbsent(k, -1);
		}
	}
}
