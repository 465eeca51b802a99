/*
 * Defines the built-in key list of series types, each key one bit so types can be combined into an
 * int mask. Each int constant and its Integer O_ twin share a value, e.g. PARAMETER 0x0008 and
 * O_PARAMETER 1 << 3. The PARAMETER row's label is read from XCNFSettings when an instance is
 * built: Parameter-Reihe under FISGEW, Messgrößen-Reihe otherwise.
 */
package ofw.keyListClassPackage;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * Listenklasse fuer die Auswahl Reihentypen
 * 
 * 
 */
public final class GewSlReiheTyp extends BuildinKeylist {

	// konstanten *****************************************

	// bits entsprechend dem Eintrag in der Keyliste
	public static final int KENNGROESSE = 0x0001;
	public static final int ZEITRAUM = 0x0002;
	public static final int MESSSTELLE = 0x0004;
	public static final int PARAMETER = 0x0008;

	// Objekte (int-kodiert) --------

	public static final Integer O_KENNGROESSE  = Integer.valueOf( 1 << 0 );
	public static final Integer O_ZEITRAUM     = Integer.valueOf( 1 << 1 );
	public static final Integer O_MESSSTELLE   = Integer.valueOf( 1 << 2 );
	public static final Integer O_PARAMETER    = Integer.valueOf( 1 << 3 );

	// daten fuer die keylist ---------------------------------

	private final Object[][] data = {
			{ O_KENNGROESSE, "Kenngrößen-Reihe", 0, true },
			{ O_ZEITRAUM, "Zeitraum-Reihe", 1, true },
			{ O_MESSSTELLE,	"Messstellen-Reihe", 2, true },
			{ O_PARAMETER,
					(XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW)
							? "Parameter-Reihe" : "Messgrößen-Reihe",
					3,
					true } };

	public GewSlReiheTyp() {

		// Key at row index 0, label at 1, validity flag at 3. Index 2 holds the sort position, and
		// all four rows are marked valid.
		myKeyIndex = 0;
		myValueIndex = 1;
		myValidIndex = 3;

		keylistData = data;

		keylistColumnDescs = new AbstractColumnDesc[] {
				new ColumnDescInteger( "NR" ),
				new ColumnDescString( "KURZNAME" ),
				new ColumnDescInteger( "SORTIERUNG" ),
				new ColumnDescBoolean( "GUELTIG" ) };
	}
}
