/*
 * Defines a two-row built-in key list: EINZEL (1) Einzeldaten and AGG (2) Aggreg. Daten, with no
 * sort or validity column.
 */
package ofw.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * Listenklasse fuer Listen
 */
public final class OfwSlUbaExport extends BuildinKeylist {

	public static final int EINZEL = 1;
	public static final int AGG = 2;

	private static final Object[][] DATA = { { EINZEL, "Einzeldaten" },
			{ AGG, "Aggreg. Daten" } };

	public OfwSlUbaExport() {
		myKeyIndex = 0;
		myValueIndex = 1;
		// Rows hold only key and text, so there is no validity column for this index to name.
		myValidIndex = -1;
		// clone copies only the outer array; both row arrays stay shared with DATA.
		keylistData = DATA.clone();
		keylistColumnDescs = new AbstractColumnDesc[] {
				new ColumnDescInteger( "NR" ),
				new ColumnDescString( "KURZNAME" ) };
	}
}
