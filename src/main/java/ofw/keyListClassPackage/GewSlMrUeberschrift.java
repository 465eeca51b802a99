/*
 * Defines the built-in key list of column headings for the measurement-series list. Each key is a
 * single bit, so chosen columns can be combined into one int mask. Each int constant and its
 * Integer O_ twin hold the same bit, e.g. GEWAESSER 0x0001 and O_GEWAESSER 1 << 0. The constructor
 * hands this instance's row table and four matching column descriptions to the inherited keylist
 * fields.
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
 * Listenklasse  fuer Spaltenbelegung Messreihe-Liste
 */
public final class GewSlMrUeberschrift extends BuildinKeylist {


// konstanten *****************************************

    // bits entsprechend dem Eintrag in der Keyliste
    public static final int GEWAESSER = 0x0001;
    public static final int MST_NR = 0x0002;
    public static final int MST_NAME = 0x0004;
    public static final int GCODE = 0x0008;
    public static final int ZN = 0x0010;
    public static final int PNST_NR = 0x0020;
    public static final int PNST = 0x0040;

    // keys int-coded ---------

    public static final Integer O_GEWAESSER = 1 << 0;
    public static final Integer O_MST_NR = 1 << 1;
    public static final Integer O_MST_NAME = 1 << 2;
    public static final Integer O_GCODE = 1 << 3;
    public static final Integer O_ZN = 1 << 4;
    public static final Integer O_PNST_NR = 1 << 5;
    public static final Integer O_PNST = 1 << 6;

    // daten fuer die liste ---------------------------------

    private final Object[][] data = {

            { O_GEWAESSER, "Gewässer", 0, true },
            { O_MST_NR, "Mst.-Nr.", 1, true },
            { O_MST_NAME, "Mst.-Name", 2, true },
            { O_PNST_NR, "Probestelle-Nr.", 3, (XCNFSettings.getInstance ().getSystemType () == Global.SystemType.FISGEW) ? false : true },
            { O_PNST, "Probestelle", 4, (XCNFSettings.getInstance ().getSystemType () == Global.SystemType.FISGEW) ? false : true },
            { O_GCODE, "GCODE", 5, (XCNFSettings.getInstance ().getSystemType () == Global.SystemType.GEQUA) ? true : false },
            { O_ZN, "Zählnummer (neu)", 6, (XCNFSettings.getInstance ().getSystemType () == Global.SystemType.FISGEW) ? true : false }
    };


    public GewSlMrUeberschrift() {

        // Row layout: key at index 0, heading text at 1, sort position at 2, validity flag at 3.
        // Row order differs from the sort column only in naming: Probestelle-Nr. comes fourth with
        // sort 3, ahead of GCODE with sort 5.
        myKeyIndex = 0;
        myValueIndex = 1;
        myValidIndex = 3;

        // data is an instance field, so its validity flags are read from XCNFSettings each time an
        // instance is built. Under FISGEW the two Probestelle rows are invalid and Zählnummer
        // (neu) is valid. Under GEQUA, GCODE becomes valid as well.
        keylistData = data;

        // One description per row entry, in row order.
        keylistColumnDescs = new AbstractColumnDesc[] { new ColumnDescInteger ( "NR" ),
                new ColumnDescString ( "KURZNAME" ),
                new ColumnDescInteger ( "SORTIERUNG" ),
                new ColumnDescBoolean ( "GUELTIG" ) };
    }
}
// end of class
