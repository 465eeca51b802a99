/*
 * Checks an edited cell value against the value currently in the model; an unchanged value is
 * returned as is, while a real change sets the row's check result to VALUE_CHANGED, writes a fixed
 * reason text, blanks the short reason and passes the row's MW_NR to
 * Utils.clearOldResultsForMesswert. Every path returns the given value, so the edit itself is
 * always accepted.
 */
package gew.cp.utils;

import gew.cp.test.ResultType;

import java.text.NumberFormat;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;

public final class InvalidateOutlierResultChecker implements LegacyValueChecker {

	private static final Logger LOGGER = LoggerFactory.getLogger(InvalidateOutlierResultChecker.class);

	/**
	 * Column indexes are looked up on the first call; -1 means not yet resolved, and later calls
	 * assume the same column layout.
	 */
	private int colCheckResult = -1;
	private int colReason = -1;
	private int colReasonShort = -1;
	private int colMwNr = -1;

	@Override
	public Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int column) throws Exception {
		if (colCheckResult < 0) {
			colCheckResult = model.findColumn("CHECK_RESULT_NR");
			colReason = model.findColumn("REASON");
			colReasonShort = model.findColumn("REASON_KURZ");
			colMwNr = model.findColumn("MW_NR");
		}

		Object oldValue = model.getValueAt(row, column);
		// Text is parsed with the default locale's number format, so text equal to the stored
		// Double counts as unchanged; a parse failure falls through to the plain equality checks
		// below.
		if (oldValue instanceof Double && value != null) {
			try {
				NumberFormat formatter = NumberFormat.getNumberInstance();
				Number valueNumber = formatter.parse(value.toString());
				if (((Double) oldValue).equals(valueNumber.doubleValue())) {
					return value;
				}
			} catch (ParseException exc) {
				LOGGER.trace("Could parse value to number.", exc);
			}
		}
		if (oldValue instanceof Integer && value != null) {
			try {
				NumberFormat formatter = NumberFormat.getNumberInstance();
				Number number = formatter.parse(value.toString());
				// intValue truncates, so "3.7" against a stored 3 also counts as unchanged.
				if (((Integer) oldValue).equals(number.intValue())) {
					return value;
				}
			} catch (ParseException exc) {
				LOGGER.trace("Could parse value to number.", exc);
			}
		}

		if (value == null && oldValue == null) {
			return value;
		}
		if (value != null && value.equals(oldValue)) {
			return value;
		}

		LOGGER.trace("Value changed to {} from {}.", value, oldValue);
		Long mwNr = (Long) model.getValueAt(row, colMwNr);
		model.setValueAt(ResultType.VALUE_CHANGED.value, row, colCheckResult);
		model.setValueAt("-- Änderungen am Datensatz vorgenommen --", row, colReason);
		model.setValueAt("", row, colReasonShort);

		Utils.clearOldResultsForMesswert(ctx.getDataSource(), mwNr, true,
				"-- Änderungen am Datensatz vorgenommen --");

		return value;
	}

	/**
	 * Takes no parameters; the given string is ignored.
	 */
	@Override
	public void setParams(String params) {

	}
}
