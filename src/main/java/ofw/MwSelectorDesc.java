/*
 * Holds the filter settings for measurement-value tables in a shared MwSelectorValue and turns the
 * enabled ones into an SQL where clause. loadSelectValue lets the superclass load the value, then
 * refreshes the display names of the station map, parameter list, network and OWK from their
 * numbers. getCondition appends one term per enabled filter in a fixed order, separating terms
 * through SqlTools.appendSqlAndIfNotEmpty. isEnabled and setEnabled read and write the per-filter
 * flags on that same value object.
 */
package ofw;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

/**
 * Enthält die Auswahlparameter für Messwerttabellen
 * sowie die Abfragelogik für SQL.
 */
public final class MwSelectorDesc extends StructSelectorDesc {
  private static final long serialVersionUID = 1L;

  /**
   * Creates the MwSelectorValue that every other method casts selectValue to, so the cast never
   * meets another value type unless a caller replaces it.
   */
  public MwSelectorDesc() {
    selectValue = new MwSelectorValue(getViewContext());
  }

  public void parseParams(String params) {
  }

  @Override
  public boolean loadSelectValue(String value) {
    boolean res = false;
    // A null value skips the superclass load and the name refresh and yields false.
    if (value != null) {
      res = super.loadSelectValue(value);
      // The checks short-circuit in this order, so once one name is null the later names are not
      // refreshed; true is returned when any checked name is null, otherwise the superclass
      // result.
      if (validateMstMappe())
        return true;
      if (validateParListe())
        return true;
      if (validateMessnetz())
        return true;
      if (validateOwk())
        return true;
    }
    return res;
  }

  /**
   * Refreshes the map name only when one is already set, looking it up by mstMappeNr; returns true
   * when the name is null afterwards, which includes a name that was null on entry.
   */
  public boolean validateMstMappe() {
    MwSelectorValue selectorValue = (MwSelectorValue) selectValue;
    if (selectorValue.mstMappe != null) {
      selectorValue.mstMappe =
          MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.mstMappeNr);
    }
    return selectorValue.mstMappe == null;
  }

  /**
   * Same pattern as validateMstMappe, using parListeNr for the lookup.
   */
  public boolean validateParListe() {
    MwSelectorValue selectorValue = (MwSelectorValue) selectValue;
    if (selectorValue.parListe != null) {
      selectorValue.parListe =
          MesswertSelectorDescs.queryBdoNameOf(this, selectorValue.parListeNr);
    }
    return selectorValue.parListe == null;
  }

  /**
   * Same pattern, with its own lookup of the network name by messnetzNr.
   */
  public boolean validateMessnetz() {
    MwSelectorValue selectorValue = (MwSelectorValue) selectValue;
    if (selectorValue.messnetz != null) {
      selectorValue.messnetz =
          MesswertSelectorDescs.queryMessnetzNameOf(this, selectorValue.messnetzNr);
    }
    return selectorValue.messnetz == null;
  }

  /**
   * Same pattern, with its own lookup of the OWK name by owkNr.
   */
  public boolean validateOwk() {
    MwSelectorValue selVal = (MwSelectorValue) selectValue;
    if (selVal.owk != null)
      selVal.owk = MesswertSelectorDescs.queryOwkNameOf(this, selVal.owkNr);
    return selVal.owk == null;
  }

  /**
   * Date and interval filters count only when both flag and value are set, the other filters count
   * by flag alone; a missing value object counts as disabled.
   */
  public boolean isEnabled() {
    MwSelectorValue sv = (MwSelectorValue) selectValue;
    if (sv == null)
      return false;
    if (
        sv.mstMappeEnabled ||
        sv.parListeEnabled ||
        sv.datumVonEnabled && sv.datumVon != null ||
        sv.datumBisEnabled && sv.datumBis != null ||
        sv.intervallVonEnabled && sv.intervallVon != null ||
        sv.intervallBisEnabled && sv.intervallBis != null ||
        sv.messnetzEnabled ||
        sv.owkEnabled ||
        sv.parGruppeEnabled ||
        sv.probenMappeEnabled ||
        sv.zaehlNummerEnabled
      )
    {
      return true;
    }
    return false;
  }

  /**
   * Switches all eleven filter flags together and does nothing when no value object exists.
   */
  @Override
  public void setEnabled(boolean enabled) {
    MwSelectorValue sv = (MwSelectorValue) selectValue;
    if (sv == null)
      return;
    sv.mstMappeEnabled = enabled;
    sv.parListeEnabled = enabled;
    sv.datumVonEnabled = enabled;
    sv.datumBisEnabled = enabled;
    sv.intervallVonEnabled = enabled;
    sv.intervallBisEnabled = enabled;
    sv.messnetzEnabled = enabled;
    sv.owkEnabled = enabled;
    sv.parGruppeEnabled = enabled;
    sv.probenMappeEnabled = enabled;
    sv.zaehlNummerEnabled = enabled;
  }

  @Override
  public Condition getCondition() {
    StringBuilder sql = new StringBuilder();
    MwSelectorValue value = (MwSelectorValue)selectValue;
    // First possible term, appended with no separator because sql is still empty here; parGruppeNr
    // 5 gives "M.PARAMETER_NR in (select distinct ZT.PARAMETER_NR from GEW_ZT_PGRUPPE_PARAMETER ZT
    // where ZT.PGRUPPE_NR=5)".
    if (value.parGruppeEnabled && value.parGruppe != null) {
      (sql.append("M.PARAMETER_NR in ")).append("(select distinct ZT.PARAMETER_NR from GEW_ZT_PGRUPPE_PARAMETER ZT")
          .append(" where ZT.PGRUPPE_NR=")
          .append(value.parGruppeNr).append(')');
    }
    if (value.parListeEnabled && value.parListe != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
      .append("M.PARAMETER_NR in ")
      .append("(select distinct ZT.PARAMETER_NR from GEW_ZT_PARLISTE_PAR ZT")
          .append(" where ZT.BDO_NR=")
          .append(value.parListeNr).append(')');
    }
    // The station column is qualified through the view model instead of a fixed table alias.
    if (value.mstMappeEnabled && value.mstMappe != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
      .append(ViewModels.qualifiedColumnNameOf(getViewModel(), "MST_NR"))
      .append(" in (select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT")
          .append(" where ZT.BDO_NR=")
          .append(value.mstMappeNr).append(')');
    }
    // The inherited dateCd renders the date into its stored SQL form.
    if (value.datumVonEnabled && value.datumVon != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
      .append("P.DATUM>=").append(dateCd.storeValue(value.datumVon));
    }
    if (value.datumBisEnabled && value.datumBis != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
      .append("P.DATUM<=").append(dateCd.storeValue(value.datumBis));
    }
    // Matches a day of year in any year: "15.03." yields month "03" and day "15", keeping rows
    // after March or in March from the 15th on. Two-digit padding lets the string comparison agree
    // with to_char output.
    if (value.intervallVonEnabled && value.intervallVon != null) {
      try {
        TemporalAccessor tempAccessor =
            DateTimeFormatter.ofPattern("dd.MM.").parse(value.intervallVon);
        int day = tempAccessor.get(ChronoField.DAY_OF_MONTH);
        String dayStr = Utilities.formatToAtLeastTwoDigits(day);
        int month = tempAccessor.get(ChronoField.MONTH_OF_YEAR);
        String monthStr = Utilities.formatToAtLeastTwoDigits(month);
        SqlTools.appendSqlAndIfNotEmpty(sql)
        .append("(to_char(P.DATUM,'MM')>'").append(monthStr)
          .append("' or to_char(P.DATUM,'MM')='").append(monthStr)
          .append("' and to_char(P.DATUM,'DD')>='").append(dayStr).append("')");
      }
      catch (DateTimeParseException exc) {
        // Input not matching "dd.MM." is reported with the offending text.
        throw new IllegalArgumentException("invalid format " + value.intervallVon, exc);
      }
    }
    // Mirror of the lower bound: "30.09." keeps rows before September or in September up to the
    // 30th.
    if (value.intervallBisEnabled && value.intervallBis != null) {
      try {
        TemporalAccessor tempAccessor =
            DateTimeFormatter.ofPattern("dd.MM.").parse(value.intervallBis);
        int day = tempAccessor.get(ChronoField.DAY_OF_MONTH);
        String dayStr = Utilities.formatToAtLeastTwoDigits(day);
        int month = tempAccessor.get(ChronoField.MONTH_OF_YEAR);
        String monthStr = Utilities.formatToAtLeastTwoDigits(month);
        SqlTools.appendSqlAndIfNotEmpty(sql)
        .append("(to_char(P.DATUM,'MM')<'").append(monthStr)
          .append("' or to_char(P.DATUM,'MM')='").append(monthStr)
          .append("' and to_char(P.DATUM,'DD')<='").append(dayStr).append("')");
      }
      catch (DateTimeParseException exc) {
        throw new IllegalArgumentException("invalid format " + value.intervallBis, exc);
      }
    }
    if (value.messnetzEnabled && value.messnetz != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
      .append(ViewModels.qualifiedColumnNameOf(getViewModel(), "MST_NR"))
      .append(" in (select distinct MST_NR from GEW_ZT_MESSNETZ_MST")
            .append(" where MESSNETZ_NR=")
            .append(value.messnetzNr).append(')');
    }
    // An owkNr starting with "(" is taken as a ready list: "(3,4)" gives "OWK_NR in (3,4)", while
    // "7" gives "OWK_NR = 7".
    if (value.owkEnabled && value.owk != null) {
      String owk = value.owkNr.startsWith("(")
                   ? " in " + value.owkNr
                   : " = " + value.owkNr;
      SqlTools.appendSqlAndIfNotEmpty(sql)
        .append(ViewModels.qualifiedColumnNameOf(getViewModel(), "MST_NR"))
            .append(" in (select distinct MST_NR from GEW_ZT_OWK_MST")
                  .append(" where OWK_NR")
                  .append(owk)
                  .append(')');
    }
    // Unlike the other filters, this one tests the number probenMappeNr rather than a display
    // name.
    if (value.probenMappeEnabled && value.probenMappeNr != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
      .append("P.PROB_NR in ")
      .append("(select ZT.PROB_NR from GEW_ZT_PROBE_MAPPE_PROBE ZT")
          .append(" where ZT.BDO_NR=")
          .append(value.probenMappeNr).append(')');
    }
    // Restricts to stations with an alias of alias_nr 0 whose ALIAS matches the counting number.
    if (value.zaehlNummerEnabled && value.zaehlNummer != null) {
      SqlTools.appendSqlAndIfNotEmpty(sql)
        .append(ViewModels.qualifiedColumnNameOf(getViewModel(), "MST_NR"))
            .append(" in (select distinct MST_NR from GEW_MST_ALIAS")
            .append(" where alias_nr=0 and ")
            .append(getWhereZN(value.zaehlNummer)).append(')');
    }
    // With no enabled filter the result is a VoidCondition rather than an empty SimpleCondition.
    return sql.length() == 0
      ? VoidCondition.get()
      : new SimpleCondition(sql.toString());
  }

  /**
   * Builds a temporary string column on ALIAS carrying zn as its select value, so the matching
   * rules are those of ColumnDescString.getWhereTerm.
   */
  private static String getWhereZN(String zn) {
    AbstractColumnDesc cd = new ColumnDescString();
    cd.dbColumn = "ALIAS";
    cd.selectValue = zn;
    return cd.getWhereTerm();
  }
}
