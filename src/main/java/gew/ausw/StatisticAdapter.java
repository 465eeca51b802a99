/*
 * Wraps a statistic value together with the column description used to format it. When no
 * description is given, a default is chosen from the value's type: Doubles and null get the
 * three-digit double format, Integers get an integer description and Strings a string description.
 * The boolean constructor selects the plain double format for Doubles that must not be rounded.
 * makeCd builds standalone double descriptions for exports from a format number and a digit count.
 */
package gew.ausw;

import com.google.common.base.Strings;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescDoubleFormat;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.value.ValueAdapter;

public final class StatisticAdapter implements ValueAdapter {
	private static final AbstractColumnDesc INTEGER_COLUMN_DESC = new ColumnDescInteger();
	private static final AbstractColumnDesc DOUBLE_COLUMN_DESC = new ColumnDescDoubleFormat();
	private static final AbstractColumnDesc DOUBLE_3_COLUMN_DESC = new ColumnDescDoubleFormat();
	private static final AbstractColumnDesc STRING_COLUMN_DESC = new ColumnDescString();
	static {
		DOUBLE_COLUMN_DESC.parseParams();
		DOUBLE_3_COLUMN_DESC.typeParams = "3";
		DOUBLE_3_COLUMN_DESC.parseParams();
	}

	private Object value;
	private AbstractColumnDesc columnDesc;


	public StatisticAdapter(final Object value) {
		this(value, null);
	}

	/**
	 * With roundValue true, or for any non-Double value, null is passed on, so the constructor
	 * below picks the type default, which for Doubles is the three-digit format.
	 */
	public StatisticAdapter(final Object value, final boolean roundValue) {
		this(value, value instanceof Double && !roundValue ? DOUBLE_COLUMN_DESC : null);
	}

	public StatisticAdapter(final Object value, final AbstractColumnDesc columnDesc) {
		// A null value is treated like a Double and gets the three-digit default.
		if(value == null || value instanceof Double) {
			this.columnDesc = columnDesc != null ? columnDesc : DOUBLE_3_COLUMN_DESC;
		} else if(value instanceof Integer) {
			this.columnDesc = columnDesc != null ? columnDesc : INTEGER_COLUMN_DESC;
		} else if(value instanceof String) {
			this.columnDesc = columnDesc != null ? columnDesc : STRING_COLUMN_DESC;
		}
		this.value = value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}

	/**
	 * Hilfsmethode zur Erzeugung einer AbstractColumnDesc zum Formattieren
	 * von Double-Exporten
	 * 
	 * @param formatNr welcher Formatter
	 * @param anzahl wie viele Nachkommastellen?
	 * @return mittels formatNr spezifizierte AbstractColumnDesc, wenn formatNr nicht 1, 2, 3 -> null
	 */
	public static AbstractColumnDesc makeCd(final Integer formatNr, final Integer anzahl) {
		// A null formatNr means format 1 and a null anzahl means 3 digits; format numbers other
		// than 1, 2 or 3 return null.
		final int formatType = formatNr != null ? formatNr.intValue() : 1;
		final int anz = anzahl != null ? anzahl.intValue() : 3;

		switch (formatType) {
		case 1:
			final ColumnDescDoubleFormat cd = new ColumnDescDoubleFormat();
			cd.typeParams = Integer.toString(anz);
			cd.parseParams();
			return cd;
		case 2:
			return createColumnDescDouble("#", anz);
		case 3:
			return createColumnDescDouble("0", anz);
		default:
			return null;
		}
	}

	private static AbstractColumnDesc createColumnDescDouble(String decimalPlaceFormat, int anz) {
		final AbstractColumnDesc cd = new ColumnDescDouble();
		// Builds "0." followed by anz copies of the character; for example, ("#", 2) gives "0.##"
		// and ("0", 2) gives "0.00".
		cd.typeParams = "0." + Strings.repeat(decimalPlaceFormat, anz);
		cd.parseParams();
		return cd;
	}
}
