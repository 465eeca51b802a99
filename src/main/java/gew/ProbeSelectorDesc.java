/*
 * Turns a ProbeSelectorValue into a SQL condition on samples. Mst-Mappe and Messnetz restrict
 * MST_NR through subqueries, the Datum bounds compare P.DATUM, and the Periode bounds compare the
 * month and day of P.DATUM in any year. The parts are joined with AND, and with nothing active
 * VoidCondition is returned. After loading, loadSelectValue refreshes the stored Mst-Mappe and
 * Messnetz names from the database.
 */
package gew;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public final class ProbeSelectorDesc extends StructSelectorDesc {

	private static final long serialVersionUID = 1L;

	public void parseParams(final String params) {
		// The parameter string is ignored, and each call starts from an empty value.
		this.selectValue = new ProbeSelectorValue();
	}

	@Override
	public boolean loadSelectValue(String value) {

		boolean res = false;
		if (value != null) {
			// The result is true if the base load returns true or if either name check below does.
			// Both checks run whenever a value was given.
			res = super.loadSelectValue(value);
			if (this.validateMstMappe())
				res = true;
			
			if (this.validateMessnetz())
				res = true;

		}
		return res;
	}
	
	private boolean validateMstMappe() {
		ProbeSelectorValue probeSelectorValue = (ProbeSelectorValue) this.selectValue;

		// A set name is replaced by the current name looked up for mstMappeNr. The method returns
		// true whenever the name ends up null, which includes a name that was never set.
		if (probeSelectorValue.mstMappe != null) 
			probeSelectorValue.mstMappe = MesswertSelectorDescs.queryBdoNameOf(this, probeSelectorValue.mstMappeNr);
		
		return probeSelectorValue.mstMappe == null;
	}
	
	private boolean validateMessnetz() {
		ProbeSelectorValue probeSelectorValue = (ProbeSelectorValue) this.selectValue;
		
		if (probeSelectorValue.messnetz != null) 
			probeSelectorValue.messnetz = MesswertSelectorDescs.queryMessnetzNameOf(this, probeSelectorValue.messnetzNr);
		
		return probeSelectorValue.messnetz == null;
	}

	public boolean isEnabled() {
		// Check ob das Selektor-Objekt sinnvoll gefüllt ist
		ProbeSelectorValue selectorValue = (ProbeSelectorValue) this.selectValue;
		if (selectorValue == null) return false;

		// Mst-Mappe and Messnetz count on their flag alone, while the other four also need a
		// value.
		if (selectorValue.mstMappeEnabled) return true;
		if (selectorValue.messnetzEnabled) return true;
		if (selectorValue.datumVonEnabled && selectorValue.datumVon != null) return true;
		if (selectorValue.datumBisEnabled && selectorValue.datumBis != null) return true;
		if (selectorValue.intervallVonEnabled && selectorValue.intervallVon != null) return true;
		if (selectorValue.intervallBisEnabled && selectorValue.intervallBis != null) return true;
		return false;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		ProbeSelectorValue value = (ProbeSelectorValue) this.selectValue;
		if (value == null) return;

		value.mstMappeEnabled = enabled;
		value.messnetzEnabled = enabled;
		value.datumVonEnabled = enabled;
		value.datumBisEnabled = enabled;
		value.intervallVonEnabled = enabled;
		value.intervallBisEnabled = enabled;
	}

	@Override
	public Condition getCondition() {

		StringBuilder sql = new StringBuilder();
		ProbeSelectorValue value = (ProbeSelectorValue) this.selectValue;

		// The numbers are long fields appended directly into the subquery. The column name is
		// qualified for the current view model.
		if (value.mstMappeEnabled && (value.mstMappe != null)) 
			sql.append(ViewModels.qualifiedColumnNameOf(this.getViewModel(), "MST_NR")).append(" in (select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT where ZT.BDO_NR=").append(value.mstMappeNr).append(')');
		
		if (value.messnetzEnabled && (value.messnetz != null)) 
			SqlTools.appendSqlAndIfNotEmpty(sql).append(ViewModels.qualifiedColumnNameOf(this.getViewModel(), "MST_NR")).append(" in (select MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR=").append(value.messnetzNr).append(')');
		
		// dateCd.storeValue supplies the SQL form of the date. Both bounds are inclusive.
		if (value.datumVonEnabled && (value.datumVon != null)) 
			SqlTools.appendSqlAndIfNotEmpty(sql).append("P.DATUM").append(">=").append(this.dateCd.storeValue(value.datumVon));
		
		if (value.datumBisEnabled && (value.datumBis != null)) 
			SqlTools.appendSqlAndIfNotEmpty(sql).append("P.DATUM").append("<=").append(this.dateCd.storeValue(value.datumBis));
		
		if (value.intervallVonEnabled && (value.intervallVon != null)) {
			try {
				// intervallVon enthält den Tag/Monat-String ("dd.MM."). SQL-mäßig wird dann gesucht, ob Datum>=MonatTag
				TemporalAccessor tempAccessor = DateTimeFormatter.ofPattern("dd.MM.").parse(value.intervallVon);
				// Example: "15.03." gives month 03 and day 15, so a row matches if its month is
				// after 03, or if its month is 03 and its day is 15 or later. The comparison is
				// done as text against the two-digit output of to_char.
				int day = tempAccessor.get(ChronoField.DAY_OF_MONTH);
				String dayStr = Utilities.formatToAtLeastTwoDigits(day);
				int month = tempAccessor.get(ChronoField.MONTH_OF_YEAR);
				String monthStr = Utilities.formatToAtLeastTwoDigits(month);
				SqlTools.appendSqlAndIfNotEmpty(sql)
						.append("(to_char(P.DATUM,'MM')>'").append(monthStr)
							.append("' or to_char(P.DATUM,'MM')='").append(monthStr)
							.append("' and to_char(P.DATUM,'DD')>='").append(dayStr)
		    			.append("')");
			} catch (DateTimeParseException exc) {
				// A period text that is not in dd.MM. form stops condition building with an
				// IllegalArgumentException.
				throw new IllegalArgumentException("invalid format " + value.intervallVon, exc);
			}
		}
		if (value.intervallBisEnabled && (value.intervallBis != null)) {
			try {
				// intervallBis enthält den Tag/Monat-String ("dd.MM."). SQL-mäßig wird dann gesucht, ob Datum<=MonatTag
				TemporalAccessor tempAccessor = DateTimeFormatter.ofPattern("dd.MM.").parse(value.intervallBis);
				int day = tempAccessor.get(ChronoField.DAY_OF_MONTH);
				String dayStr = Utilities.formatToAtLeastTwoDigits(day);
				int month = tempAccessor.get(ChronoField.MONTH_OF_YEAR);
				String monthStr = Utilities.formatToAtLeastTwoDigits(month);
				// Mirror of the lower bound using < and <=. For example, "31.08." keeps dates up
				// to 31 August of any year.
				SqlTools.appendSqlAndIfNotEmpty(sql)
						.append("(to_char(P.DATUM,'MM')<'").append(monthStr)
							.append("' or to_char(P.DATUM,'MM')='").append(monthStr)
							.append("' and to_char(P.DATUM,'DD')<='").append(dayStr)
						.append("')");
			} catch (DateTimeParseException exc) {
				throw new IllegalArgumentException("invalid format " + value.intervallBis, exc);
			}
		}
		return (sql.length() == 0) ? VoidCondition.get() : new SimpleCondition(sql.toString());
	}
	
}
