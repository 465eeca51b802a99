/*
 * Turns the form selection into a query condition and a list of stations. getCondition limits
 * measurements to the chosen year and to the series keys of parameter, default dimension,
 * measurement type and medium. It also applies an optional origin and the stations matched by
 * createSelectorMessstellenQuery. getSelectorMessstellen runs that station subquery on its own to
 * decide which stations get form rows. Loading a stored value refreshes the display names of
 * station, station folder and network from their numbers.
 */
package garvenor.dt.ui;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.function.Predicate;

import garvenor.et.util.GewMesswertUtility;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public final class GewMesswertMengeFormSelectorDesc extends StructSelectorDesc {

   private static final long serialVersionUID = 1L;

   public GewMesswertMengeFormSelectorDesc() {
      selectValue = new GewMesswertMengeFormSelectorValue();
   }

   public void parseParams(String params) {
   }

   /**
    * A null value is rejected; otherwise the superclass result is overridden to true whenever
    * validateSelectValue reports true.
    */
   @Override
   public boolean loadSelectValue(String value) {
      boolean res = false;
      if (value != null) {
         res = super.loadSelectValue(value);
         if (validateSelectValue()) {
            res = true;
         }
      }
      return res;
   }

   /**
    * Enabled only when the day pattern is switched on and at least one station criterion is both
    * enabled and filled.
    */
   public boolean isEnabled() {
      boolean ret = false;
      if (selectValue instanceof GewMesswertMengeFormSelectorValue) {
         GewMesswertMengeFormSelectorValue sv = (GewMesswertMengeFormSelectorValue)selectValue;
         if (sv.datePatternEnabled) {
            if (          sv.mstEnabled      && sv.mst      != null
                  || sv.mstMappeEnabled      && sv.mstMappeNr      != null
                  || sv.messnetzEnabled      && sv.messnetzNr      != null
                  || sv.zaehlnummerEnabled   && sv.zaehlnummer   != null) {
               ret = true;
            }
         }
      }
      return ret;
   }

   @Override
   public void setEnabled(boolean enabled) {
      if (selectValue instanceof GewMesswertMengeFormSelectorValue) {
         GewMesswertMengeFormSelectorValue selectorValue = (GewMesswertMengeFormSelectorValue)selectValue;
         selectorValue.datePatternEnabled = enabled;
         selectorValue.mstEnabled      = enabled;
         selectorValue.mstMappeEnabled   = enabled;
         selectorValue.messnetzEnabled   = enabled;
         selectorValue.zaehlnummerEnabled= enabled;
      }
   }

   public boolean isOr() {
      return true;
   }

   @Override
   public Condition getCondition() {
      StringBuilder sql = new StringBuilder();
      GewMesswertMengeFormSelectorValue selectorValue = (GewMesswertMengeFormSelectorValue)selectValue;
      GewMesswertMengeFormSelectorValue defaultSelectValue = new GewMesswertMengeFormSelectorValue();
      defaultSelectValue.initFrom(selectorValue);
      selectorValue = defaultSelectValue;
      int year = selectorValue.year;
      boolean wantHydrologicalYear = selectorValue.wantHydrologicalYear;
      Calendar cal = Calendar.getInstance();
      int initialYear = wantHydrologicalYear ? year - 1 : year;
      int initialMonth = wantHydrologicalYear ? Calendar.NOVEMBER : Calendar.JANUARY;
      cal.clear();
      cal.set(initialYear, initialMonth, 1);
      // The range is half-open: for year 2020 it runs from 1 January 2020 up to but excluding 1
      // January 2021, or for a hydrological year from 1 November 2019 up to but excluding 1
      // November 2020.
      Date startDateInclusive = cal.getTime();
      cal.roll(Calendar.YEAR, true);
      Date endDateExclusive = cal.getTime();
      SqlTools.appendSqlAndIfNotEmpty(sql).append("M.DATUM>=").append(SqlTools.toSQLDate(startDateInclusive));
      sql.append(" and ").append("M.DATUM<").append(SqlTools.toSQLDate(endDateExclusive));
      Integer parameterNr = selectorValue.parameterKeyList;
      Integer mediumNr = selectorValue.mediumKeyList;
      // The dimension is the default for parameter and medium, looked up the same way as when the
      // form model creates series, so the condition matches the series that injection creates.
      ViewModel defaultDimensionViewModel = GewMesswertUtility.createDefaultDimensionViewModel(getViewContext(), true);
      Integer dimensionNr = GewMesswertUtility.getDimension(defaultDimensionViewModel, parameterNr, mediumNr);
      if (dimensionNr == null) {
         throw new IllegalArgumentException("Default Dimension für eingestellten Parameter und Medium ist nicht vorhanden.");
      }
      Integer messtypNr = selectorValue.messtypKeyList;
      SqlTools.appendSqlAndIfNotEmpty(sql).append("K.MESSTYP_NR=").append(messtypNr);
      sql.append(" and ").append("K.PARAMETER_NR=").append(parameterNr);
      sql.append(" and ").append("K.DIMENSION_NR=").append(dimensionNr);
      sql.append(" and ").append("K.MEDIUM_NR=").append(mediumNr);
      Integer herkunftNr = selectorValue.herkunftKeyList;
      if (herkunftNr != null) {
         SqlTools.appendSqlAndIfNotEmpty(sql).append("M.MW_HERKUNFT_NR="+herkunftNr);
      }
      // The station subquery goes into the same buffer inside the IN list;
      // createSelectorMessstellenQuery measures its own start position, so the conditions already
      // written don't count as its content.
      SqlTools.appendSqlAndIfNotEmpty(sql).append("K.MST_NR in (");
      createSelectorMessstellenQuery(sql);
      sql.append(')');
      return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
   }

   /**
    * Each enabled and filled criterion adds a select of MST_NR, and from the second one on they
    * are joined with INTERSECT, so only stations meeting every criterion remain. Because the
    * predicate compares against the length on entry, the method can fill an empty buffer or
    * continue one that already holds SQL.
    */
   private StringBuilder createSelectorMessstellenQuery(StringBuilder buf) {
      Objects.requireNonNull(buf);
      GewMesswertMengeFormSelectorValue selectorValue = (GewMesswertMengeFormSelectorValue)selectValue;
      int initialLength = buf.length();
      Predicate<StringBuilder> modified = (buffer) -> buffer.length() > initialLength;
      if (selectorValue.mstEnabled && selectorValue.mstNr != null) {
         SqlTools.appendSqlIntersectConditionally(buf, modified).append("select MST_NR from GEW_MST where MST_NR=").append(selectorValue.mstNr);
      }
      if (selectorValue.mstMappeEnabled && selectorValue.mstMappeNr != null) {
         SqlTools.appendSqlIntersectConditionally(buf, modified).
            append("select MST_NR from GEW_ZT_MST_MAPPE_MST where BDO_NR=").append(selectorValue.mstMappeNr);
      }
      if (selectorValue.messnetzEnabled && selectorValue.messnetzNr != null) {
         SqlTools.appendSqlIntersectConditionally(buf, modified).
            append("select MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR=").append(selectorValue.messnetzNr);
      }
      // The count number is matched with LIKE against aliases of kind 0, so wildcard characters in
      // the entered value take effect.
      if (selectorValue.zaehlnummerEnabled && selectorValue.zaehlnummer != null) {
         // quotes are doubled so the value stays inside the SQL string literal
         SqlTools.appendSqlIntersectConditionally(buf, modified).
            append("select MST_NR from GEW_MST_ALIAS where ALIAS_NR=0 and ALIAS like '").append(String.valueOf(selectorValue.zaehlnummer).replace("'", "''")).append('\'');
      }
      return buf;
   }

   /**
    * Returns null rather than an empty collection when no criterion is set, the query fails or no
    * station is found; the form model treats null and empty alike.
    */
   Collection<Long> getSelectorMessstellen() {
      StringBuilder buf = createSelectorMessstellenQuery(new StringBuilder());
      Collection<Long> messstellen = null;
      if (buf.length() > 0) {
         messstellen = loadLongSet(buf.toString());
      }
      return messstellen == null || messstellen.isEmpty() ? null : messstellen;
   }

   /**
    * A failed query is reported through Global.err and yields null instead of an exception.
    */
   private Collection<Long> loadLongSet(String sql) {
      try {
         return (Collection<Long>)SqlExecutor.selectList(getViewContext(), sql, Long.class);
      }
      catch (SQLException exc) {
         Global.err(getViewContext(), "can't exceute query: "+sql, exc);
         return null;
      }
   }

   /**
    * The checks run in order and stop at the first one that returns true, so later display names
    * are then not refreshed.
    */
   private boolean validateSelectValue() {
      if (validateMst()) {
         return true;
      }
      if (validateMstMappe()) {
         return true;
      }
      return validateMessnetz();
   }

   /**
    * Each validate method reloads its display name from the matching number when that number is
    * set, and reports true when the name is still null afterwards.
    */
   private boolean validateMst() {
      GewMesswertMengeFormSelectorValue selectorValue = (GewMesswertMengeFormSelectorValue)selectValue;
      if (selectorValue.mstNr != null) {
         selectorValue.mst = MesswertSelectorDescs.queryMstNameOf(this, selectorValue.mstNr);
      }
      return selectorValue.mst == null;
   }

   private boolean validateMstMappe() {
      GewMesswertMengeFormSelectorValue selectorValue = (GewMesswertMengeFormSelectorValue)selectValue;
      if (selectorValue.mstMappeNr != null) {
         selectorValue.mstMappe = MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.mstMappeNr);
      }
      return selectorValue.mstMappe == null;
   }

   private boolean validateMessnetz() {
      GewMesswertMengeFormSelectorValue selectorValue = (GewMesswertMengeFormSelectorValue)selectValue;
      if (selectorValue.messnetzNr != null) {
         selectorValue.messnetz = MesswertSelectorDescs.queryMessnetzNameOf(this, selectorValue.messnetzNr);
      }
      return selectorValue.messnetz == null;
   }
}
