/*
 * Loads measured values for a set of stations over a date range into a view model, then computes
 * each station's mean value and its first and last dates. On GEQUA systems select builds a layered
 * SQL query. That query adds the values of fictive stations, computed in SQL from formulas over
 * other stations' values, to the stored values, and can smooth the result with a moving average.
 * On other systems select only refreshes the model with a station and date filter. select also
 * installs an MST_NR selector and loads the station list. computeStatistic and getStatistic then
 * use that selector to narrow the model to one station and cache the results in a map that the
 * getters read, so select must run first.
 */
package gew.ausw.fracht;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ofw.importPackage.raltanor.AbflussFormelInterpreter;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.query.ForwardingViewQuery;
import xcnf.core.view.query.ViewQuery;

final class RaltanorAusw {
  /**
   * One output column of the derivation query: the station number and, for fictive stations, the
   * SQL rendering of its formula. term stays null for real stations.
   */
  private static final class Gauge {
    Long   station;
    String term;

    Gauge() {}
  }

  /**
   * Bit flags for wantStationType; REAL|FICTIVE, which is 3, requests both kinds.
   */
  private static final int REAL    = 1;
  private static final int FICTIVE = 2;

  private static final String RALTANOR_VIEW = "OFW_RALTANOR_WERTE";

  /**
   * Model over RALTANOR_VIEW rebuilt by select and narrowed per station by the selector.
   */
  private SimpleFilterModel              myMwModel;
  /**
   * Index of the MST_NR selector added in select.
   */
  private int                            mySelectIndex;
  /**
   * Stations matching the selection condition; computeStatistic walks its rows.
   */
  private ViewModel                      myMstModel;
  /**
   * Station number to computed Mst, filled by computeStatistic and getStatistic.
   */
  private final Map<Object,Mst>          myHt = new HashMap<>();
  /**
   * Sample kind number used to look up MESS_DAUER for the moving average.
   */
  private final Integer                  artProbeNr;

  public RaltanorAusw(Integer artProbeNr) {
    this.artProbeNr = artProbeNr;
  }

  /**
   * Collects station numbers. With REAL, each row whose ECHT is TRUE adds its own MST_NR. With
   * FICTIVE, every other row that has a formula adds the formal parameters the interpreter reports
   * for it, so fictive rows yield the stations their formulas refer to, not themselves. Throws if
   * any of the three columns is missing.
   */
  private static Set<Long> splitIntoStations(ViewModel viewModel, int wantStationType) throws Exception {
    final int mstNrIndex  = viewModel.findColumn("MST_NR");
    final int formulaIndex = viewModel.findColumn("ABFLUSS_FORMEL");
    final int echtIndex   = viewModel.findColumn("ECHT");

    if (mstNrIndex == -1 || formulaIndex == -1 || echtIndex == -1)
      throw new IllegalArgumentException("Incompatible view model encountered.");

    Set<Long> stations = new HashSet<>();
    AbflussFormelInterpreter afi = new AbflussFormelInterpreter();
    int rows = viewModel.getRowCount();

    for (int i=0; i<rows; i++) {
      Object echt   = viewModel.getValueAt(i, echtIndex);

      // Comparing with Boolean.TRUE makes null or false count as not real.
      if (Boolean.TRUE.equals(echt)) {
        if ((wantStationType & REAL) == REAL)
          stations.add((Long)viewModel.getValueAt(i,mstNrIndex));
        continue;
      }
      if ((wantStationType & FICTIVE) != FICTIVE)
        continue;
      String formula = (String)viewModel.getValueAt(i,formulaIndex);
      if (formula == null)
        continue;
      afi.parseFormel(formula);
      long[] involvedStations = afi.getFormalParams();
      // The set merges stations that appear in several formulas.
      for (long station : involvedStations)
        stations.add(station);
    }

    return stations;
  }

  /**
   * Builds one Gauge per matching row, in row order. Real rows need ECHT exactly TRUE and fictive
   * rows exactly FALSE, so a null ECHT is skipped for both. Fictive rows without a formula are
   * dropped, and the rest get their formula rendered as SQL by the interpreter.
   */
  private static List<Gauge> deriveGauges(ViewModel viewModel, int wantStationType) throws Exception {
    final int mstNrIndex  = viewModel.findColumn("MST_NR");
    final int formulaIndex = viewModel.findColumn("ABFLUSS_FORMEL");
    final int echtIndex   = viewModel.findColumn("ECHT");

    if (mstNrIndex == -1 || formulaIndex == -1 || echtIndex == -1)
      throw new IllegalArgumentException("Incompatible view model encountered.");

    AbflussFormelInterpreter afi = new AbflussFormelInterpreter();

    int rows = viewModel.getRowCount();
    // The row count is an upper bound on the result size.
    ArrayList<Gauge> gauges = new ArrayList<>(rows);

    for (int i=0; i<rows; i++) {
      Object station = viewModel.getValueAt(i,mstNrIndex);
      Object echt   = viewModel.getValueAt(i, echtIndex);

      if (Boolean.TRUE.equals(echt) && (wantStationType & REAL) == REAL ||
          Boolean.FALSE.equals(echt) && (wantStationType & FICTIVE) == FICTIVE) {
        Gauge gauge = new Gauge();
        gauge.station = (Long)station;
        if (!Boolean.TRUE.equals(echt)) {
          String formula = (String)viewModel.getValueAt(i,formulaIndex);
          if (formula == null)
            continue;
          afi.parseFormel(formula);
          gauge.term = afi.toSQL();
        }
        gauges.add(gauge);
      }
    }

    return gauges;
  }

  /**
   * Turns base rows (mst_nr, datum, messwert) into one row per truncated date, with a column qN
   * per station N that holds the mean of that station's values on that date. Example: stations {5,
   * 7} give SELECT
   * TRUNC(datum)datum,AVG(DECODE(mst_nr,5,messwert))q5,AVG(DECODE(mst_nr,7,messwert))q7
   * FROM(...)GROUP BY TRUNC(datum). The set's iteration order only fixes the column order.
   */
  private static ViewQuery buildPivotQuery(ViewQuery base, Set<Long> involvedGaugeStations) {
    return new ForwardingViewQuery(base) {
      @Override
      public String getSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT TRUNC(datum)datum");
        for (Long involvedGaugeStation : involvedGaugeStations)
          sql.append(",AVG(DECODE(mst_nr,").append(involvedGaugeStation).append(",messwert))q").append(involvedGaugeStation);
        sql.append(" FROM(").append(super.getSQL()).append(")GROUP BY TRUNC(datum)");
        return sql.toString();
      }
    };
  }

  /**
   * Selects datum and one column per gauge from the pivot rows, each aliased qN after the gauge's
   * station. Example: gauge 9 with term T appends ",T q9", while a gauge without a term appends
   * ",q9" and passes that column through.
   */
  private static ViewQuery buildGaugeDerivationQuery(ViewQuery base, List<Gauge> gauges) {
    return new ForwardingViewQuery(base) {
      @Override
      public String getSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT datum");
        for (Gauge gauge : gauges) {
          sql.append(',');
          if (gauge.term != null)
            sql.append(gauge.term).append(' ');
          sql.append('q').append(gauge.station);
        }
        sql.append(" FROM (").append(super.getSQL()).append(')');
        return sql.toString();
      }
    };
  }

  /**
   * Turns the wide rows back into (MST_NR, DATUM, MESSWERT) by cross joining with numberrowset(n)
   * and letting its column_value x pick gauge x for each copy of a row. The tags 1..n written here
   * must match the values numberrowset yields. Example with gauges 9 and 11: DECODE(x,1,9,2,11)
   * MST_NR and DECODE(x,1,q9,2,q11) MESSWERT.
   */
  private static ViewQuery buildUnpivotQuery(ViewQuery base, List<Gauge> gauges) {
    return new ForwardingViewQuery(base) {
      @Override
      public String getSQL() {
        final StringBuilder sql  = new StringBuilder();
        sql.append("SELECT ");
        final int nbGauges = gauges.size();
        // DECODE takes x plus two arguments per gauge, so 126 gauges use 253 arguments. Larger
        // counts switch to CASE, and 16383 or more throw when getSQL runs, not when the query is
        // built.
        if (nbGauges < 127) {
          int tag = 1;
          sql.append("DECODE(x");
          for(Gauge gauge : gauges)
            sql.append(',').append(tag++).append(',').append(gauge.station);
          sql.append(") ").append("MST_NR,DATUM,");
          tag = 1;
          sql.append("DECODE(x");
          for(Gauge gauge : gauges)
            sql.append(',').append(tag++).append(",q").append(gauge.station);
          sql.append(") MESSWERT FROM (").append(super.getSQL()).append("),");
        } else
        if (nbGauges < 16383) {
          int tag = 1;
          sql.append("(CASE x");
          for(Gauge gauge : gauges)
            sql.append(" WHEN ").append(tag++).append(" THEN ").append(gauge.station);
          sql.append(" END) MST_NR,DATUM,");
          tag = 1;
          sql.append("(CASE x");
          for(Gauge gauge : gauges)
            sql.append(" WHEN ").append(tag++).append(" THEN q").append(gauge.station);
          sql.append(" END) MESSWERT FROM (").append(super.getSQL()).append("),");
        } else
          throw new IllegalArgumentException("Number of gauges exceeds limit.");
        sql.append("(SELECT column_value x FROM TABLE(numberrowset(").append(nbGauges).append(")))");
        return sql.toString();
      }
    };
  }

  /**
   * Replaces each value by the mean of that station's values from its own date up to
   * intervalDuration-1 days later. Example: 7 yields INTERVAL '6' DAY FOLLOWING. Above 100, DAY(3)
   * is used so that a three-digit day count fits the interval's precision.
   */
  private static ViewQuery buildMovingAverageQuery(ViewQuery base, int intervalDuration) {
    return new ForwardingViewQuery(base) {
      @Override
      public String getSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT mst_nr,datum,AVG(messwert)OVER(PARTITION BY mst_nr ORDER BY datum RANGE BETWEEN CURRENT ROW AND INTERVAL '");
        sql.append(intervalDuration-1).append("' ");
        sql.append("DAY").append(intervalDuration>100?"(3)":"").append(" FOLLOWING)messwert");
        sql.append(" FROM (");
        sql.append(base.getSQL()).append(')');
        return sql.toString();
      }
    };
  }

  /**
   * Rebuilds myMwModel, mySelectIndex and myMstModel. stationConditionTerm is an SQL condition
   * spliced into the generated queries, and both dates are formatted through the DATUM column's
   * storeValue.
   */
  private ViewModel select(ViewContext ctx, String stationConditionTerm, Date startDate, Date endDate) throws Exception {

    // Generated without data to obtain the columns and a model whose query or filter is set below.
    myMwModel = (SimpleFilterModel)ViewModelGenerator.generator(ctx)
        .viewName(RALTANOR_VIEW)
        .noData()
        .generateViewModel();

    int datumIndex = myMwModel.findColumn("DATUM");
    AbstractColumnDesc columnDesc = myMwModel.getColumnDesc(datumIndex);
    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
      /* Messwerte aller Messst. im Messzeitraum */
      ViewModel baseGaugeValueViewModel = ViewModelGenerator.generator(ctx).viewName(RALTANOR_VIEW).noData()
          .andWhere("DATUM BETWEEN " +columnDesc.storeValue(startDate) +" AND " +columnDesc.storeValue(endDate))
          .generateViewModel();

      // Filtered by date only, not by station, so the pivot can read stations that formulas refer
      // to outside the selection.
      ViewQuery baseQuery = baseGaugeValueViewModel.getSelectQuery(null, false);

      /* fiktive Messst. der Auswahl */
      ViewModel gaugeStationViewModel = ViewModelGenerator.generator(ctx).viewName("OFW_RALTANOR_MST").
          andWhere("ECHT<>1").
          andWhere(stationConditionTerm).
          generateViewModel();

      /* an den Formeln der fiktiven Messst. beteiligte Messst. */
      Set<Long> fictiveStations = splitIntoStations(gaugeStationViewModel, FICTIVE);

      /* ohne fiktive Messst. nur die realen Werte */
      final Optional<ViewQuery> fictiveQuery;
      // Empty when no selected fictive station has a formula with parameters; then only stored
      // values are read.
      if (fictiveStations.isEmpty()) {
        fictiveQuery = Optional.empty();
      } else {
        /* fiktive Messst. mit ihren Formel-Termen */
        List<Gauge> fictiveGauges = deriveGauges(gaugeStationViewModel, FICTIVE);
        // Pivot the referenced stations by date, evaluate each formula as a column, then unpivot
        // back to one row per station and date.
        ViewQuery pivotQuery = buildPivotQuery(baseQuery, fictiveStations);
        ViewQuery gaugeDerivationQuery = buildGaugeDerivationQuery(pivotQuery, fictiveGauges);
        ViewQuery unpivotQuery = buildUnpivotQuery(gaugeDerivationQuery, fictiveGauges);
        fictiveQuery = Optional.of(unpivotQuery);
      }

      /* Messwerte der ausgewaehlten Messst. im Messzeitraum */
      ViewModel realGaugeValueViewModel = ViewModelGenerator.generator(ctx).viewName(RALTANOR_VIEW)
          .andWhere("DATUM BETWEEN " +columnDesc.storeValue(startDate) +" AND " +columnDesc.storeValue(endDate)).andWhere(stationConditionTerm).
          noData().generateViewModel();
      // Stored values of the selected stations themselves, restricted to the date range.
      ViewQuery realQuery = realGaugeValueViewModel.getSelectQuery(null, false);

      // Unions fictive and stored rows and drops null values. Bindings are concatenated fictive
      // first, matching the order of the SQL so the placeholders line up.
      ViewQuery query = new ViewQuery() {
        @Override
        public String getSQL() {
          StringBuilder sql = new StringBuilder();
          sql.append("SELECT mst_nr,datum,messwert FROM (");
          if (fictiveQuery.isPresent())
            sql.append(fictiveQuery.get().getSQL()).append(" UNION ALL ");
          sql.append(realQuery.getSQL()).append(')');
          sql.append(" WHERE messwert IS NOT NULL");
          return sql.toString();
        }
        @Override
        public List<Object> getBindings() {
          return fictiveQuery.isEmpty() ? realQuery.getBindings() :
            Stream.concat(fictiveQuery.get().getBindings().stream(), realQuery.getBindings().stream()).collect(Collectors.toList());
        }
      };

      // MESS_DAUER is used only when exactly one sample kind row matches.
      ViewModel artProbeViewModel = ViewModelGenerator.generator(ctx).viewName("GEW_SL_ART_PROBE").andWhere("ART_NR="+artProbeNr).generateViewModel();
      int messDauerIdx = artProbeViewModel.findColumn("MESS_DAUER");
      Integer intervalDuration = null;
      if (artProbeViewModel.getRowCount() == 1)
        intervalDuration = (Integer)artProbeViewModel.getValueAt(0, messDauerIdx);
      // A duration of 1 or less, or none, leaves the values unsmoothed.
      if (intervalDuration != null && intervalDuration.intValue() > 1)
        query = buildMovingAverageQuery(query, intervalDuration);

      // The replaced query takes effect only with the following refresh, which loads the data.
      myMwModel.getDbi().setQuery(query, true);
      myMwModel.refresh(null);
    } else {
      // Date bounds are inclusive and joined to stationConditionTerm with "and", so the term must
      // not be empty here.
      StringBuilder buf = new StringBuilder();
      buf.append(stationConditionTerm);
      buf.append(" and M.DATUM >= ").append(columnDesc.storeValue(startDate));
      buf.append(" and M.DATUM <= ").append(columnDesc.storeValue(endDate));
      myMwModel.refresh(buf.toString());
    }
    int mstNrIndex = myMwModel.findColumn("MST_NR");
    // The stored index lets computeStatistic and getStatistic switch the selector to one station.
    mySelectIndex = myMwModel.addSelector(mstNrIndex, 6, null);

    // Station list that computeStatistic iterates.
    myMstModel = ViewModelGenerator.generator(ctx)
        .viewName("GEW_MST_NR")
        .andWhere(stationConditionTerm)
        .generateViewModel();

    return myMwModel;
  }

  /**
   * select messwerte fuer alle messstellen einer messstellenmappe
   */
  public ViewModel select(ViewContext ctx, Long bdoNr,
                                  Date startDate, Date endDate) throws Exception {
    return select(ctx, "MST_NR in (select MST_NR from GEW_ZT_MST_MAPPE_MST where BDO_NR="+bdoNr+")", startDate, endDate);
  }

  /**
   * select messwerte fuer alle messstellen einer messstellenliste
   */
  public ViewModel select(ViewContext ctx, List<Long> mstList,
                                  Date startDate, Date endDate) throws Exception {
    StringBuilder stationConditionTerm = new StringBuilder();
    SqlTools.appendInCondition(stationConditionTerm, "MST_NR", mstList);
    return select(ctx, stationConditionTerm.toString(), startDate, endDate);
  }

  /**
   * For each station of myMstModel, narrows myMwModel to that station, records the base row
   * indices of its visible rows and computes their mean. This overwrites any cached entry and
   * needs a prior select.
   */
  public void computeStatistic() {
    int mstNrIndex = myMstModel.findColumn("MST_NR");
    int rows = myMstModel.getRowCount();
    for(int i=0; i<rows; i++) {
      Object mstNr = myMstModel.getValueAt(i, mstNrIndex);
      myMwModel.enableSelector(mySelectIndex, mstNr);
      myMwModel.evaluate(-1, -1);
      Mst m=new Mst();
      m.values=makeList();
      compute(m);
      myHt.put(mstNr, m);
    }
  }

  /**
   * Returns null for a station with no cached entry; the date getters below behave the same way.
   */
  public List<Integer> getMw(Long mstNr) {
    Mst m= (Mst)myHt.get(mstNr);
    return m==null?null:m.values;
  }

  public Date getStartDate(Long mstNr) {
    Mst m= (Mst)myHt.get(mstNr);
    return m==null?null:m.startDate;
  }

  public Date getEndDate(Long mstNr) {
    Mst m= (Mst)myHt.get(mstNr);
    return m==null?null:m.endDate;
  }

  /**
   * Maps each visible row to its base model index, so the values stay readable after the selector
   * changes.
   */
  private List<Integer> makeList() {
    List<Integer> l = new ArrayList<Integer>();
    int rows = myMwModel.getRowCount();
    for (int i=0; i<rows; i++)
      l.add(Integer.valueOf(myMwModel.getBaseRow(i)));
    return l;
  }

  /**
   * Mean of MESSWERT over the listed rows, with startDate and endDate taken from the first and
   * last of them. These are the range ends only if the rows come in date order. Example: values
   * 2.0, 4.0 and 9.0 give 15.0 / 3 = 5.0. With no rows all three fields stay null. Each MESSWERT
   * is expected to be non-null.
   */
  private void compute(Mst mst) {

    int size = mst.values.size();
    if (size==0) return;

    double result = 0d;
    ViewModel baseModel = myMwModel.getBaseModel();

    for (int i=0; i<size; i++) {
      Integer index = (Integer)mst.values.get(i);
      Double value = (Double)ViewModels.getValueAt(baseModel, index.intValue(),
          "MESSWERT", Double.class);
      if (i==0) mst.startDate = (Date)ViewModels.getValueAt(baseModel,
          index.intValue(), "DATUM", Date.class);
      if (i==size-1) mst.endDate = (Date)ViewModels.getValueAt(baseModel,
          index.intValue(), "DATUM", Date.class);

      result += value.doubleValue();
      }
    result = result/size;
    mst.statistic = result;
}

  /**
   * Computes and caches on the first request for a station, which leaves the selector set to that
   * station. It returns null when that station has no rows.
   */
  public Double getStatistic(Long mstNr) {
    Mst m = (Mst)myHt.get(mstNr);
    if (m == null) {
      myMwModel.enableSelector(mySelectIndex, mstNr);
      myMwModel.evaluate(mySelectIndex, -1);
      m = new Mst();
      m.values = (List<Integer>)makeList();
      compute(m);
      myHt.put(mstNr, m);
      }
    return m.statistic;
  }

  /**
   * Cache entry per station: base row indices, mean, and the first and last dates.
   */
  private static class Mst {
    public List<Integer> values;
    public Double statistic;
    public Date startDate, endDate;
  }
}
