/*
 * Built-in key list of three date display formats, each row holding a format number, a sort
 * position and a pattern label.
 */
package gew.ausw;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class OfwSlZeitraum extends BuildinKeylist {

	public static final int TAG_MONAT_JAHR = 1;
	public static final int MONAT_JAHR = 2;
	public static final int JAHR = 3;

	public OfwSlZeitraum() {
		super(
				OfwSlZeitraum.class.getSimpleName(),
				new Object[][] {
						{TAG_MONAT_JAHR, 0, "<Tag>.<Monat>.<Jahr>"},
						{MONAT_JAHR, 1, "<Monat>.<Jahr>"},
						{JAHR, 2, "<Jahr>"}
				},
				new AbstractColumnDesc[] {
						new ColumnDescInteger("FORMAT_NR"),
						new ColumnDescInteger("SORTIERUNG"),
						new ColumnDescString("KURZNAME")
				}
		);
		// Keys come from FORMAT_NR at column 0 and displayed values from KURZNAME at column 2; the
		// validity index is set to -1, which names no column.
		myKeyIndex = 0;
		myValueIndex = 2;
		myValidIndex = -1;
	}

}
