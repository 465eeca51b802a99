/*
 * Turns a PosSelectorValue into a SQL condition on POS.RW3, HW3, RW4 and HW4. Each coordinate with
 * its distance becomes a range test, and the tests are joined with AND. The value object exists
 * only after parseParams. Until then isEnabled returns false and setEnabled does nothing.
 */
package gew;

import java.math.BigDecimal;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

public final class PosSelectorDesc extends StructSelectorDesc {

	private static final long serialVersionUID = 1L;

	public PosSelectorDesc() {
		this.selectValue = null;
	}

	public void parseParams(final String params) {
		// The parameter string is ignored, and each call replaces the current value with an empty
		// one.
		this.selectValue = new PosSelectorValue();
	}

	@Override
	public boolean loadSelectValue(final String value) {
		// A null stored value returns false without calling the base load, which leaves the
		// current selector value untouched.
		boolean res = false;
		// Hauptmapping laden
		if (value != null) {
			res = super.loadSelectValue(value);
		}
		return res;
	}

	/**
	 * Check ob das Selektor-Objekt sinnvoll gefüllt ist.
	 * 
	 * @return boolean
	 */
	public boolean isEnabled() {
		// Only the eight flags are checked, not whether the coordinate or distance text is set, so
		// one flag alone makes the selector count as enabled.
		PosSelectorValue selectorValue = (PosSelectorValue) this.selectValue;
		if (selectorValue == null) return false;

		if (PosSelectorDesc.isPos3Enabled(selectorValue)) 
			return true;

		if (PosSelectorDesc.isPos4Enabled(selectorValue)) 
			return true;

		return false;
	}

	private final static boolean isPos3Enabled(final PosSelectorValue selectorValue) {
		return selectorValue.rw3Enabled 
				|| selectorValue.rw3AbstandEnabled 
				|| selectorValue.hw3Enabled 
				|| selectorValue.hw3AbstandEnabled;
	}

	private final static boolean isPos4Enabled(final PosSelectorValue selectorValue) {
		return selectorValue.rw4Enabled 
				|| selectorValue.rw4AbstandEnabled 
				|| selectorValue.hw4Enabled
				|| selectorValue.hw4AbstandEnabled;
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		PosSelectorValue selectorValue = (PosSelectorValue) this.selectValue;
		if (selectorValue == null) return;

		selectorValue.rw3Enabled = enabled;
		selectorValue.rw3AbstandEnabled = enabled;
		selectorValue.hw3Enabled = enabled;
		selectorValue.hw3AbstandEnabled = enabled;
		selectorValue.rw4Enabled = enabled;
		selectorValue.rw4AbstandEnabled = enabled;
		selectorValue.hw4Enabled = enabled;
		selectorValue.hw4AbstandEnabled = enabled;
	}

	@Override
	public Condition getCondition() {
		StringBuilder sql = new StringBuilder();
		PosSelectorValue selectorValue = (PosSelectorValue) this.selectValue;
		
		PosSelectorDesc.addWhereCondition(sql, "RW3", selectorValue.rw3Enabled, selectorValue.rw3AbstandEnabled, selectorValue.rw3, selectorValue.rw3Abstand);

		PosSelectorDesc.addWhereCondition(sql, "HW3", selectorValue.hw3Enabled, selectorValue.hw3AbstandEnabled, selectorValue.hw3, selectorValue.hw3Abstand);
		
		PosSelectorDesc.addWhereCondition(sql, "RW4", selectorValue.rw4Enabled, selectorValue.rw4AbstandEnabled, selectorValue.rw4, selectorValue.rw4Abstand);

		PosSelectorDesc.addWhereCondition(sql, "HW4", selectorValue.hw4Enabled, selectorValue.hw4AbstandEnabled, selectorValue.hw4, selectorValue.hw4Abstand);

		// If no coordinate qualifies, VoidCondition is returned instead of an empty SQL string.
		return sql.length() == 0 ? VoidCondition.get() : new SimpleCondition(sql.toString());
	}

	private final static void addWhereCondition(final StringBuilder whereTerm, final String posName, final boolean posEnabled, final boolean abstandEnabled, final String pos, final String abstand) {
		// A coordinate contributes only when both of its flags are on and both texts are set;
		// otherwise it is skipped silently. Example: RW4 with "3500000,5" and distance "100"
		// appends ABS(POS.RW4 - 3500000.5) < 100.
		if (posEnabled && abstandEnabled && (pos != null) && (abstand != null)) {
			if (whereTerm.length() > 0) SqlTools.appendSqlAnd(whereTerm);
			whereTerm.append("ABS(POS.").append(posName).append(" - ").append(toNumberLiteral(pos)).append(") < ").append(toNumberLiteral(abstand));
		}
	}

	private final static String toNumberLiteral(final String number) {
		try {
			// Trims the text, turns a decimal comma into a point and reprints it through
			// BigDecimal, so only parsed numbers reach the SQL text. For example, "1E3" becomes
			// "1000". Text that does not parse raises an IllegalArgumentException that names it.
			return new BigDecimal(number.trim().replace(',', '.')).toPlainString();
		} catch (NumberFormatException exc) {
			throw new IllegalArgumentException("invalid number " + number, exc);
		}
	}

}
