/*
 * Supplies a two-row key list of key, sort position and display text, which the constructor wires
 * into the inherited BuildinKeylist fields.
 */
package ofw.keyListClassPackage;

import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class GewSlAuswZeile extends BuildinKeylist {
    public static final int MST = 1; // Mst-Mappe
    public static final int PARAMETER = 2; // Parameter-Liste

    /**
     * The sort positions 0 and 2 leave a gap, but MST still comes before PARAMETER. Ordered by
     * sort position, a new row given 1 would sit between them.
     */
    private final Object[][] data = {
        {MST,            0, "Mst-Mappe"},
        {PARAMETER,      2,"Parameter-Liste"}       
    };

public GewSlAuswZeile() {
    super();
    myKeyIndex = 0;
    myValueIndex = 2;
    myValidIndex = -1;
    keylistData = data;
    keylistColumnDescs = new AbstractColumnDesc[] {
        new ColumnDescInteger("ZEILE_NR"),
        new ColumnDescInteger("SORTIERUNG"),
        new ColumnDescString("KURZNAME")
    };
    
}   
}
