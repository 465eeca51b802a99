/*
 * Built-in key list of three row kinds, each given as a row number, a sort position and a short
 * name. The constructor maps the key and value indices to the number and name columns.
 */
package gew.ausw.fracht;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class OfwSlAuswZeileFracht extends BuildinKeylist {

	private static final int FL_GEWAESSER = 1;
	private static final int MST_MAPPE = 2;
	private static final int PAR_LISTE = 3;

	/**
	 * Each row is {key, sort order, short name}, and the key uses the constants above.
	 */
	private static final Object[][] DATA = {
			{ FL_GEWAESSER, 0, "Fließgewässer"},
			{ MST_MAPPE, 2, "Mst-Mappe"},
			{ PAR_LISTE, 3, "Parameter-Liste"}
		};

	public OfwSlAuswZeileFracht() {
		myKeyIndex = 0;
		myValueIndex = 2;
		myValidIndex = -1;
		// Cloned so the list gets its own outer array instead of sharing the static one.
		keylistData = (Object[][]) DATA.clone();
		keylistColumnDescs = new AbstractColumnDesc[] {
				new ColumnDescInteger("ZEILE_NR"),
				new ColumnDescInteger("SORTIERUNG"),
				new ColumnDescString("KURZNAME")
			};
	}
}
